package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Enlists the possible communication mediums used to create a channel between two {@link Connection}s. <br>
 * The constant {@link CommunicationMedium#ALL_MEDIA} stands for all different media at once.
 */
public enum CommunicationMedium {
	
	/**
	 * This value means that no medium is used.
	 */
	NO_MEDIUM(0),	
	
	/**
	 * Identifier for the AfLocal Medium.
	 */
	AFLOCAL(1),	
	
	/**
	 * Identifier for the Tcp/Ip Medium.
	 */
	TCPIP(2),
	
	/**
	 * Stands for all (supported) media at once. This constant should only be used internally.<br>
	 * A normal user should not need it, use instead the specific connection medium.
	 */
	ALL_MEDIA(4095);

	private int _id;
	
	CommunicationMedium(int id)
	{
		_id = id;
	}
	
	/**
	 * @return the communication medium id.
	 */
	public int getId() {
    	return _id;
    }
	
	/**
	 * Cached once because values() returns a new array on every call.
	 */
	private static CommunicationMedium[] _types = CommunicationMedium.values();
	
	/**
	 * @param id The id of the communication medium.
	 * @return The CommunicationMedium according to the given id.
	 */
	public static CommunicationMedium fromId(int id)
	{
		for(CommunicationMedium type: _types)
		{
			if(type._id == id)
			{
				return type;
			}
		}
		// Unknown ids map to NO_MEDIUM, which createChannel then rejects with
		// IllegalArgumentException.
		return CommunicationMedium.NO_MEDIUM;
	}
	
    /**
     * Creates a channel end based on the enum element itself and assigns the given nameserver proxy to it.
     * @param proxy the nameserver proxy
     * @return the corresponding channel end
     */
    public Channel createChannel(NameserverProxy proxy){
    	
    	// The proxy is set before the channel is returned, so callers always get a channel with
    	// its proxy.
    	Channel channel = createChannel();
    	channel.setNameserverProxy(proxy);
    	return channel;
    }
    
    /**
     * Creates a channel end based on the enum element itself.
     * @return the corresponding channel end
     */
	private Channel createChannel(){
    	// Only TCPIP and AFLOCAL build a channel; NO_MEDIUM and ALL_MEDIA throw
    	// IllegalArgumentException.
    	if(this == CommunicationMedium.TCPIP){
    		return new TcpChannel();
    	} else if(this == CommunicationMedium.AFLOCAL) {
    	    return new AfLocalChannel();
    	} else{
    		throw new IllegalArgumentException("Cannot create channel for unsupported communication medium: " + this);
    	}
    }
}
