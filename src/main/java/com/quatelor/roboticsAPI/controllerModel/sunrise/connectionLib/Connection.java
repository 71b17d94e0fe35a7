package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Denotes a connection between two parties.
 * Each connection can have only one owner. If you try to receive data from
 * multiple threads on one connection object this leads to undefined behavior.
 */
public final class Connection {
	private static final Logger LOG = LoggerFactory.getLogger(Connection.class);
	
	/**
	 * Fixed at construction; every method delegates to it.
	 */
	private final ConnectionData _connectionData;
	
    /**
     * Initializes a new instance.
     * 
     * @param connectionType Type of the connection to create, either {@link ConnectionType#SERVER} or {@link ConnectionType#CLIENT}
     * @param nameserver The nameserver which will contain the connection
     * @param name The name of the connection
     * 
     * <p>
     * Throws an <code>IllegalArgumentException</code> if name, nameserver or connectionType are <code>null</code>.
     */
	public Connection(ConnectionType connectionType, String name, NameserverProxy nameserver) {
		if(name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
		if(nameserver == null)
        {
            throw new IllegalArgumentException("nameserver is null");
        }
		if(connectionType == null)
        {
            throw new IllegalArgumentException("connectionType is null");
        }
		
		// The connection type decides which side of the connection is built.
		_connectionData = connectionType.createConnectionData(nameserver, name);
	}
	
	/**
	 * Initializes a new instance.
	 * 
	 * @param connectionData The connection data, which assigned to the connection or to a nameserver.
	 * 
	 * @throws IllegalArgumentException If connectionData, its name or its connection type are <code>null</code>.
	 */
	public Connection(ConnectionData connectionData) {
		if(connectionData == null) {
			throw new IllegalArgumentException("connectionData is null");
		}
		if(connectionData.getName() == null) {
			throw new IllegalArgumentException("name is null");
		}
		if(connectionData.getConnectionType() == null) {
			throw new IllegalArgumentException("connectionType is null");
		}
		
		_connectionData = connectionData;
	}

    /**
     * Sets up the connection resources. Makes the connection ready for use.
     */
    public void initialize() {
    	// Any failure, checked or unchecked, is rethrown as IllegalStateException naming the
    	// connection, with the original as cause.
    	try {
    		_connectionData.initialize();
    	} catch (Exception ex) {
    		throw new IllegalStateException(String.format("Could not initialize connection '%s'.", getName()), ex);
    	}
	}
	
	/**
     * Real disconnect and release resources. Connection is not operable after
     * this call.
     */
	public void dispose() {
		// Failures are logged as warnings and not rethrown, so this method does not throw for a
		// failed dispose.
		try {
			_connectionData.dispose();
		} catch(Exception ex){
			LOG.warn(String.format("Could not dispose connection '%s'. ", getName()), ex);
		}
	}
	
    /**
     * Receives the next message from this connection. This method will block until a message arrives from where data could be obtained.
     * 
     * <p>
     * <strong>Please note:</strong> This method receives the data synchronously from the specified connection.
     * 
     * @return The next message from this connection.
     */
	public Message receive() {
		// Passes a timeout of 0 to the channel; a client connection that is not initialized still
		// returns null.
		return _connectionData.tryReceive(0, TimeUnit.MILLISECONDS);
	}
	
	/**
     * Receives the next message from this connection with specified timeout. This method will block at most given timeout until a message arrives from where data could be obtained.
     * 
     * <p>
     * <strong>Please note:</strong> This method receives the data synchronously from the specified connection.
     * 
     * @param timeout The timeout duration to wait for a message.
     * @param timeUnit The unit of the duration.
     * @return The next message from this connection or {@code null} if no message could be received in the given time.
     * @throws IllegalArgumentException If timeUnit is {@code null}.
     */
	public Message tryReceive(int timeout, TimeUnit timeUnit) {
        // Only the unit is checked; the timeout value, including negatives, is passed on
        // unchanged.
        if (timeUnit == null) {
            throw new IllegalArgumentException("timeUnit is null");            
        }
        return _connectionData.tryReceive(timeout, timeUnit);
	}

    /**
     * Sends a message over this connection.
     * 
     * <p>
     * <strong>Please note:</strong> This method sends the message synchronously over the specified connection.
     * 
     * @param message The message which should be sent over this connection.
     */
	public void send(Message message) {
		// A client connection that is not initialized drops the message without an error.
		_connectionData.send(message);
	}
	
    /**
     * Returns the name of this connection.
     */
	@Override
	public String toString() {
		return _connectionData.getName();
	}
	
    /**
     * @return The name of this connection.
     */
	public String getName() {
		return _connectionData.getName();
	}
	
    /**
     * @return The connection type. Either server or client.
     */
	public ConnectionType getConnectionType() {
		return _connectionData.getConnectionType();
	}
    /**
     * @return True if this connection is initialized by {@link Connection#initialize}.
     */
    public boolean isInitialized() {
        return _connectionData.isInitialized();
    }
}
