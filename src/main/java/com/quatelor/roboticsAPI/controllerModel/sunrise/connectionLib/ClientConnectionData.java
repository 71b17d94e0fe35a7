package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.concurrent.TimeUnit;

/**
 * Represents a connection between two parties.
 * 
 */ 
class ClientConnectionData extends ConnectionData {
	private Channel _innerChannel;
	private final NameserverProxy _nameserver;
	
    /**
     * Initializes a new instance.
     *
     * @param nameserver The nameserver which registered the connection.
     * @param name The name of the connection.
     * 
     */
	public ClientConnectionData(NameserverProxy nameserver, String name) {
        super(name);
        
		if(nameserver == null)
        {
            throw new IllegalArgumentException("nameserver is null");
        }
		_nameserver = nameserver;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void dispose(){
		// Does nothing before initialize; the nameserver is told about the close before the
		// channel itself is disposed.
		if(_innerChannel != null)
		{
			_nameserver.closeClientChannel(this);
			_innerChannel.dispose();
			_innerChannel = null;
		}
	}
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initialize(){
		// Only the first call creates a channel; if its initialize throws, the channel stays set
		// and later calls do not try again.
		if(_innerChannel == null)
		{
			_innerChannel = _nameserver.createClientChannel(this);
			_innerChannel.initialize();
		}
	}
	
	 /**
     * {@inheritDoc}
     */
    @Override
	protected boolean isInitialized() {
		if(_innerChannel != null && _innerChannel.isInitialized()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * {@inheritDoc}
     * <p>
     * <strong>Please note:</strong> This method sends the message synchronously over the specified connection.
     * If the connection was not initialized, the message is not sent.
	 */
	@Override
	protected void send(Message message) {
		// Before initialize the message is dropped without an error.
		if(_innerChannel != null)
		{
			_innerChannel.send(message);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Message tryReceive(int timeout, TimeUnit timeUnit) {
		// Before initialize this returns null, the same result as a timeout.
		if(_innerChannel != null){
			return _innerChannel.tryReceive(timeout, timeUnit);
		}
		else{
			return null;
		}
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	protected ConnectionType getConnectionType() {
		return ConnectionType.CLIENT;
	}
}
