package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Enlists the command types for communication with nameserver process.
 */
public enum CommandType {
	
	/**
	 * Operation command for closing the nameserver.
	 */
	STOP_NAMESERVER(0),	
	
	/**
	 * Operation command for testing the responsive nameserver.
	 */
	PING_NAMESERVER(1),	
	
	/**
	 * Operation command to request a list of the open connections from the nameserver.
	 */
	NAMESERVER_PRINT_CONNECTIONS(2),
	
	/**
	 * Request for information about the connection, e.g. used medium.
	 */
	GET_CONNECTION_INFO(3);
	
	/**
	 * Fixed at construction; unlike ChannelLifetime there is no setter, and no lookup by id.
	 */
	private int _id;
	
	CommandType(int id)
	{
		_id = id;
	}
	
	/**
	 * @return the id of the command type
	 */
	public int getId() {
    	return _id;
	}
}
