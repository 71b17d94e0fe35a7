package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISprIdMapping;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFuture;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISunriseConnectionLost;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;

/**
 * Connection to one Sunrise robot controller. It covers identity queries, SPR and SSR dispatch,
 * and registration of message visitors and connection lost listeners.
 */
public interface ISunriseConnection {

	boolean isConnected();

	/**
	 * @return the ip that is used to connect to the sunrise, if not connected
	 *         null
	 */
	String getRemoteIP();

	/**
	 * @return the response timeout in milliseconds
	 */
	int getResponseTimeout();

	/**
	 * 
	 * @return instanceID of the application on the robot controller
	 */
	long getInstanceId();

	/**
	 * @return robot controller version
	 */
	String getRemoteSystemVersion();

	/**
	 * Assigns an unique ID to a new SPR which will be built by means of a
	 * FluentSPR builder
	 * 
	 * @return the new SPR id
	 */
	long createNewSPRId();

	/**
	 * Assigns an unique ID to a new SSR which will be built by means of a
	 * SSR builder
	 * 
	 * @return the new SSR id
	 */
	long createNewSSRId();

	/**
	 * Sends SPR to the sunrise
	 * 
	 * @param spr
	 * @param sprMapping
	 */
	void sendSPR(SPR spr, ISprIdMapping sprMapping);

	/**
	 * Will send an update request for the SPR id to the robot controller.
	 * 
	 * @param sprID to be updated
	 */
	void updateSPR(long sprID);

	/**
	 * Will send a cancel request for the sprRuntime to the robot controller.
	 * 
	 *
	 * @param sprRuntime to be cancelled
	 */
	void cancelSPR(SPRRuntime sprRuntime);

	/**
	 * Sends an SSR whose result is delivered through the given future.
	 */
	void sendSSR(SSRFuture ssr);

	/**
	 * Visitors receive incoming messages and mark one as handled through its context.
	 */
	void addMessageVisitor(IMessageVisitor messageVisitor);

	void removeMessageVisitor(IMessageVisitor messageVisitor);

	void addConnectionLostListener(ISunriseConnectionLost listener);

	void removeConnectionLostListener(ISunriseConnectionLost listener);

	void dispose();
}
