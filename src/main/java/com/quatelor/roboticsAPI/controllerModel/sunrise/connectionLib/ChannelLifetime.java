package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Defines the lifetime a {@link Channel}, e.g. the behavior of closing the channel
 */
public enum ChannelLifetime {
	
	/**
	 * Oneshot lifetime: means that the channel is closed immediately after first transferred message has been received.
	 */
	ONESHOOT(0),	
	
	/**
	 * Resident lifetime: means that the channel lives as long as its endpoints does.
	 */
	RESIDENT(1),	
	
	/**
	 * Invalid Value for the lifetime.
	 */
    INVALID_LIFETIME_VALUE(2);

	/**
	 * Mutable through the public setId, which changes fromId results for every user of the
	 * constant.
	 */
	private int _id;
	
	ChannelLifetime(int id)
	{
		setId(id);
	}
	
	/**
	 * @return the id of the channel lifetime
	 */
	public int getId() {
    	return _id;
    }
	
	/**
	 * sets the id of the channel lifetime
	 * @param id
	 */
    public void setId(int id) {
    	_id = id;
    }
	
	/**
	 * Cached once because values() returns a new array on every call.
	 */
	private static ChannelLifetime[] _types = ChannelLifetime.values();
	
	/**
	 * @param id of the channel
	 * @return the channel lifetime to its assigned id
	 */
	public static ChannelLifetime fromId(int id)
	{
		for(ChannelLifetime type: _types)
		{
			if(type._id == id)
			{
				return type;
			}
		}
		// Unknown ids map to INVALID_LIFETIME_VALUE instead of throwing.
		return ChannelLifetime.INVALID_LIFETIME_VALUE;
	}
}
