package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Represents one side of a connection. 
 * Cannot be instantiated, because actual behavior depends on the connection type.
 * 
 */
public abstract class ConnectionData {
	
	/**
	 * Fixed at construction and never null.
	 */
	private final String _name;
	
	/**
	 * Subclasses supply the per-side behavior; an IOException from initialize is wrapped by
	 * Connection.initialize as IllegalStateException.
	 */
	protected ConnectionData(String name) {
		if(name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
		_name = name;
	}
	
    /**
     * @return The name of the connection.
     */
	public String getName()
	{
	    return _name;
	}
	
    /**
     * Tries to receive a message with a given timeout.
     * 
     * @param timeout The time to wait for a message.
     * @param timeUnit The unit of the timeout.
     * @return The received message or {@code null} if no message could be received in the given time.
     */
	protected abstract Message tryReceive(int timeout, TimeUnit timeUnit);

	/**
	 * Send the given message synchronously over this connection.
	 * @param message The message to send
	 */
	protected abstract void send(Message message);

    /**
     * Disconnects from the other channels and disposes other resources.
     */
	protected abstract void dispose();

    /**
     * Initializes the connection.
     * 
     * @exception IOException If it fails to initialize the connection.
     */
	protected abstract void initialize() throws IOException;
	
    /**
     * @return The type of this connection.
     */
	protected abstract ConnectionType getConnectionType();
	
	/**
     * @return True if this connection is initialized by {@link ConnectionData#initialize}.
     */
    protected abstract boolean isInitialized();
}
