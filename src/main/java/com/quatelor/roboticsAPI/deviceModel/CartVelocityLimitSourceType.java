/*
 * Names the three Cartesian velocity limit sources, each tied to the message ID string used in
 * realtime messages.
 */
package com.quatelor.roboticsAPI.deviceModel;

public enum CartVelocityLimitSourceType
{
	OPERATIONMODE("VELOCITYCHANNEL_OPMODE"),
	DEVICE("VELOCITYCHANNEL_DEVICESPECIFIC"),
	SAFETY("VELOCITYCHANNEL_SAFETY");
	
	private final String _realtimeMessageID;
	
	private CartVelocityLimitSourceType(final String realTimeMessageID)
	{
		_realtimeMessageID = realTimeMessageID;
	}
	
	public String getRealtimeMessageID()
	{
		return _realtimeMessageID;
	}
}
