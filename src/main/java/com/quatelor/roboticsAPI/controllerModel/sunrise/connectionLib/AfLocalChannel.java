/*
 * Carries `Message` objects over AfLocal sockets through the native calls in
 * `AfLocalNativeMethods`, with sockets held as int handles and -1 meaning not open. On the server
 * side, `openClientPort` opens a listening socket and `acceptClient` swaps it for one connected
 * client socket. On the client side, `setServerAddress` must precede `initialize`, which opens and
 * connects a socket to that address. `send` and `tryReceive` both need the client socket and share
 * one fixed-size buffer, encoding or decoding through its `FastByteBuffer` wrapper. `dispose`
 * closes the client socket.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.concurrent.TimeUnit;

/**
 * Channel over AfLocal.
 */
public final class AfLocalChannel extends Channel {
    /**
     * Set when connected in client mode
     */
    private String                      _address;
    /**
     * Connected socket used for sending and receiving; it comes from either `acceptClient` or
     * `initialize`.
     */
    private int                         _clientSocket = -1;
    /**
     * Listening socket, open only between `openClientPort` and `acceptClient`.
     */
    private int                         _serverSocket = -1;
    
	/**
	 * Raw array handed to the native send and receive calls, sized to the largest allowed message
	 * and reused for every message in both directions.
	 */
	private final byte[]                _messageBuffer = new byte[Message.MAX_SUNRISE_LENGTH];
	/**
	 * Wrapper over the message array, used by `Message.toByteBuffer` and `Message.fromByteBuffer`
	 * to encode and decode.
	 */
	private final FastByteBuffer        _wrappedMessageBuffer = FastByteBuffer.wrap(_messageBuffer);
	/**
	 * Last timeout applied to the socket. Starting at -1 makes the first `tryReceive` with a
	 * non-negative timeout set it on the socket.
	 */
	private int                         _currentTimeoutMillis = -1;

	@Override
	protected CommunicationMedium getMedium(){
		return CommunicationMedium.AFLOCAL;
	}
	
	@Override
	protected boolean isInitialized() {
		if (_clientSocket > 0){
			return true;
		}else{
			return false;
		}
	}

    /**
     * {@inheritDoc}
     * <p>
     * Throws a {@code IllegalStateException} if the port could not be opened
     * @throws IllegalStateException if the port could not be opened.
     */
	@Override
    protected void openClientPort() {
        if (_serverSocket > 0) {
            throw new IllegalStateException("Already opened a client port");
        }
        
        // The native call returns a socket handle, or a negative code that ends up in the
        // exception message.
        _serverSocket = AfLocalNativeMethods.openServerSocket();
        
        if (_serverSocket < 0) {
            throw new IllegalStateException("Could not open server socket: "+_serverSocket);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Throws a {@code IllegalStateException} if the specified message could not be sent.
     * @throws IllegalStateException if the specified message could not be sent.
     */
    @Override
    protected void send(Message message) {
        if (_clientSocket < 0) {
            throw new IllegalStateException("channel is not connected");
        }
        
        // The message is encoded first, and the size limit is checked against the length the
        // encoding reports.
        int length = message.toByteBuffer(_wrappedMessageBuffer);
        if (length > Message.MAX_SUNRISE_LENGTH) {
            throw new IllegalArgumentException("Message is too big: "+length+". Max length is "+Message.MAX_SUNRISE_LENGTH);
        }
        
        // Only the first `length` bytes of the shared array are sent.
        int retVal = AfLocalNativeMethods.sendMessageOverSocket(_clientSocket, _messageBuffer, length);     
        if (retVal < 0) {
            throw new IllegalStateException("Could not send message: " + retVal);
        }
    }

    @Override
    protected void setServerAddress(String address) {
        _address = address;        
    }

    /**
     * {@inheritDoc}
     * <p>
     * Throws a {@code IllegalStateException} if an error occurred when receiving the specified message.
     * 
     * @throws IllegalStateException If an error occurred when receiving the specified message.
     */
    @Override
    protected Message tryReceive(int timeout, TimeUnit timeUnit) {
        if (_clientSocket < 0) {
            throw new IllegalStateException("channel is not connected");
        }
        
        // For example, a timeout of 2 in `TimeUnit.SECONDS` becomes 2000 milliseconds.
        int timeoutMillis = (int)timeUnit.toMillis(timeout);
        
        // Set timeout if has changed
        if (_currentTimeoutMillis != timeoutMillis) {
            // Caching the value skips a native call when successive receives use the same timeout.
            _currentTimeoutMillis = timeoutMillis;
            
            int retVal = AfLocalNativeMethods.setSocketTimeout(_clientSocket, _currentTimeoutMillis);
            if (retVal < 0) {
                throw new IllegalStateException("Could not set socket timeout: "+retVal);
            }
        }

        // The native result is checked below: 0 means the timeout passed with no message, and a
        // negative value is an error.
        int retVal = AfLocalNativeMethods.receiveMessageFromSocket(_clientSocket,  _messageBuffer);
        
        if (retVal == 0) {
            // Timeout is reached
            return null;
        } else if (retVal < 0) {
            throw new IllegalStateException("Could not receive message: "+retVal);
        }
        
        // Decoding reads from the same array the native receive just filled.
        return Message.fromByteBuffer(_wrappedMessageBuffer);
    }

    @Override
    protected void acceptClient() {
        if (_serverSocket < 0) {
            throw new IllegalStateException("No client port is opened.");
        }
        
        _clientSocket = AfLocalNativeMethods.acceptClient(_serverSocket);
        
        // The listening socket is closed whether or not the accept succeeded. A later client
        // therefore needs a new `openClientPort` call.
        AfLocalNativeMethods.closeSocket(_serverSocket);
        _serverSocket = -1;
        
        // This check runs after the cleanup, so a failed accept leaves both handles negative.
        if (_clientSocket < 0) {
            throw new IllegalStateException("Could not accept client socket");
        }
    }
    
    @Override
    protected void dispose() {
        if (_clientSocket < 0) {
            throw new IllegalStateException("channel is not connected");
        }
        
        // Resetting the handle makes a later `send`, `tryReceive` or `dispose` fail with "channel
        // is not connected".
        AfLocalNativeMethods.closeSocket(_clientSocket);
        _clientSocket = -1;
        
        try {
            // Pauses half a second. If the thread is interrupted, the pause ends early and the
            // interrupt flag is set again for the caller.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Operation is cancelled
            Thread.currentThread().interrupt();
        }
    }
    
    @Override
    protected String getAddress() {
        // The connected socket's address takes precedence over the listening socket's. With
        // neither open, the result is an empty string.
        if (_clientSocket >= 0) {
            return AfLocalNativeMethods.getSocketAddress(_clientSocket);
        } else if (_serverSocket >= 0) {
            return AfLocalNativeMethods.getSocketAddress(_serverSocket);
        }
        return "";
    }

    @Override
    protected void initialize() {
        // Does nothing when a client socket already exists, whether it came from `acceptClient` or
        // an earlier `initialize`.
        if (_clientSocket < 0) {
            if (_address == null) {
                throw new IllegalStateException("Cannot create the channel in client mode because the host is not set (setServerAddress was not called)");
            }
  
            _clientSocket = AfLocalNativeMethods.openClientSocket();
            if (_clientSocket < 0) {
                throw new IllegalStateException("Could not open client socket: "+_clientSocket);
            }
            
            int retVal = AfLocalNativeMethods.connectSocket(_clientSocket, _address);     
            if (retVal < 0) {
                // After a failed connect the socket is closed and its handle reset, so calling
                // `initialize` again starts from a fresh socket.
                AfLocalNativeMethods.closeSocket(_clientSocket);
                _clientSocket = -1;
                throw new IllegalStateException("Could not connect client to server: "+retVal);
            }
        }
    }
}
