package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.concurrent.TimeUnit;

/**
 * Defines a channel over which a {@link Connection} can be established.
 * It is an abstract class to allow other classes to inherit from Channel.
 * 
 */
abstract class Channel {

	/**
	 * Set by CommunicationMedium.createChannel(NameserverProxy) right after construction; null
	 * until setNameserverProxy is called.
	 */
	private NameserverProxy _proxy;
	
	/**
	 * In AfLocalChannel a channel is used either as client (setServerAddress, then initialize) or
	 * as server (openClientPort, getAddress, then acceptClient); send and tryReceive need the
	 * connected end either way.
	 */
	protected final void setNameserverProxy(NameserverProxy proxy) {
		_proxy = proxy;
	}
	
	protected final NameserverProxy getNameserverProxy() {
		return _proxy;
	}
	
    /**
     * @return The medium that can be used with this channel.
     */
    protected abstract CommunicationMedium getMedium();
	
    /**
     * Sets the address of the server. Makes the channel ready for connection
     * 
     * @param address The address of the server. The type of address is determined by the type of the channel
     */
    protected abstract void setServerAddress(String address);

    /**
     * Tries to receive a message with a given timeout.
     * 
     * @param timeout The time to wait for a message.
     * @param timeUnit The unit of the timeout.
     * @return The received message or {@code null} if no message could be received in the given time.
     */
	protected abstract Message tryReceive(int timeout, TimeUnit timeUnit);
	
	/**
	 * Sends the given message over this connection.
	 * @param message The message to send
	 */
	protected abstract void send(Message message);
	
	/**
	 * Releases all resources for this channels.
	 */
	protected abstract void dispose();

	/**
	 * Initializes the channel.
	 */
	protected abstract void initialize();

    /**
     * Open client-side socket on the server.
     * 
     * @throws IllegalStateException if there's already a connection open.
     */
	protected abstract void openClientPort();

	/**
	 * Gets address of the client-side port.
	 * If a Channel has underlying medium which does not have a notion of
     * address, the function should return an empty string.
	 * 
	 * @return the address of the client-side port.
	 */
	protected abstract String getAddress();
	
	/**
	 * Accept incoming client and fully establish connection for sending and
	 * receiving messages.
	 */
    protected abstract void acceptClient();

    /**
     * @return True if this channel is initialized by {@link Channel#initialize}.
     */
    protected abstract boolean isInitialized();
}
