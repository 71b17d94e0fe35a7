package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.CartVelocityLimitSourceType;
import com.quatelor.roboticsAPI.deviceModel.CartesianVelocityLimitInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * This service provides methods for the following functionalities regarding Cartesian velocity limitation strategies:
 *  - to set / deactivate the standalone device-specific velocity limit on top of the assigned velocity limit for the robot tool/workpiece
 *  - to get all the specified Cartesian velocity limits in the controller, and the resulting aggregated Cartesian velocity limit.  
 * 
 * This service is only applicable to robots with "SunriseController".
 *
 */
public class SunriseCartVelocityLimitHandler
{
	// Definitions
	// =======================================================================================================================================================================
	// Definitions - Enhanced Velocity Controller related
	// =======================================================================================================================================================================
	
	// SSR request IDs to request/send device observer commands to the controller
	public static final String DEVOBSCMD_SETDEVICESPECIFICLIMIT_REQUESTID =
			"SetDeviceSpecificCartVelLimit";
	public static final String DEVOBSCMD_GETCARTVELLIMITS_REQUESTID =
			"GetCartVelLimits";
	
	// Ssr Name that communicates with the Sunrise controller about the "Device Observer Commands" and their responses
	public static final String SSR_REQUESTID_DEVICE_OBSERVER_COMMAND = "DevObsCmd";

	/**
	 * The name of the Safety signal out region group where the device specific velocity limit function's output variable resides. 
	 */
	public static final String DEVICESPECIFIC_VELOCITY_GROUPNAME =
			"SAMDeviceSpecific";
	/**
	 * The name of the Outputs signal out region group where the device specific velocity limit function's output variable resides.
	 */
	public static final String DEVICESPECIFIC_VELOCITY_OUT_SIGNALNAME =
			"CARTVELOCITYLIMIT_K1_OUT";
	
	/** Instance ID of the safety signal observer that is used as device observer in Sunrise,
	 * in the form SafetySignalObs@<robotName>
	 */
	private final String _safetySignalObsInstanceName;
	
	public static final String SAFETYSIGNALOBS_ID_AGGREGATEDVELLIMIT =
			"AGGREGATED_VELOCITYLIMIT";
	
	/**
	 * Bit length of the digital signals.
	 */
	public final static int DEVICESPECIFIC_VELOCITY_SIGNALSIZE =
			32;
	
	// Enumeration of the interpretation-supported EVC state responses
	/**
	 * Message IDs that are the response codes of {@link #DEVOBSCMD_SETDEVICESPECIFICLIMIT_REQUESTID}.
	 *
	 */
	public enum EVCStateMessageEnum {

		/** The Enhanced Velocity Controller feature is not installed to the Controller */
		EVC_NOT_INSTALLED(1, "Missing prerequsite for this functionality: The Enhanced Velocity Controller feature is not installed to the Controller!"),
		/** the lock attempt on the corresponding memory area has been failed */
		LOCK_FAIL(2,"Setting the Device Cartesian velocity limit has been failed (due to unsuccessful lock attempt of the corresponding memory area in Sunrise)!"),
		/** the access to the memory area (for setting the actual velocity limit) has been failed */
		SET_FAIL(3,"Setting the Device Cartesian velocity limit has been failed (due to unsuccessful memory access in Sunrise)!"),
		/**
		 * OK is the only code that checkResponse accepts; every other code becomes an
		 * IllegalStateException carrying its text.
		 */
		OK(4,"SetDeviceSpecificCartVelLimitIsOK");
		
		private final int _realtimeMessageID;
		private final String _exceptionString;
		/**
		 * Factory method for creating enums from their corresponding IDs
		 * @param realTimeID the ID of the input enumeration that shall be used
		 * @return the corresponding enumeration value
		 */
		public static EVCStateMessageEnum fromRealtimeMessageID(final int realTimeID) {
			// get all the enum values
			EVCStateMessageEnum[] evcStateMessageEnums = EVCStateMessageEnum.values();
			
			// iterate through the values and return the matching one when found
			for(int i = 0; i < evcStateMessageEnums.length; ++i) {
				// Linear search over all values; an ID with no matching constant throws
				// IllegalArgumentException.
				if(evcStateMessageEnums[i].compare(realTimeID)) {
					return evcStateMessageEnums[i];
				}
			}
			
			// if iteration was unsuccessful, throw exception as the illegal ID was passed
			throw new IllegalArgumentException("There is no enum for the passed realTimeID parameter!");
		}
	
		/**
		 * The unique ID of the corresponding message that will be sent back if the Sunrise Controller accepts
		 * the device specific value limit value coming from the Robot Application
		 * @return the real time message ID 
		 */
		public int getRealtimeMessageID() {
			return _realtimeMessageID;
		}
		
		/**
		 * The exception string that is adequate if the input limit value should not be set by the Controller
		 * @return the exception string to the given case
		 */
		public String getExceptionString() {
			return _exceptionString;
		}
	
		/**
		 * Private constructor of the Sunrise controller output states incoming via real time messages
		 * @param stateID the unique value of the enums
		 * @param exceptionString the String mapped to the given case, that is put into the
		 * IllegalStateException if that state comes from the controller as an answer
		 */
		private EVCStateMessageEnum(final int stateID, final String exceptionString) {
			_realtimeMessageID = stateID;
			_exceptionString = exceptionString;
		}
	
		/**
		 * Comparator of enums based on their ID
		 * @param id real time ID that will be compared to the enums stored ID
		 * @return true if they are the same, false otherwise
		 */
		private boolean compare(final int id) {
			if(_realtimeMessageID == id) return true;
			
			return false;
		}
		
	}
	
	// Definitions - human readable exception strings
	// =======================================================================================================================================================================	
	private static final String EXCEPTIONMESSAGE_NOT_SUNRISE_CONTROLLER = 
			"This function is supported only for robots with a \"SunriseController\" controller type!";

	private static final String EXCEPTIONMESSAGE_VEL_LIMIT_VALUE = 
			"The device velocity limit shall be a positive integer value!";
	
	
	// Member variables
	// =======================================================================================================================================================================
	/** The controller the motion data will be applied to in RobotApplications (assigned to the device which launches the functions) */
	private final Controller _controller;
	/** The name of the device */
	private final String _robotName;
	
	
	// Constructor methods
	// =======================================================================================================================================================================			

	/**
	 * @param controller
	 * @param robotName
	 */
	public SunriseCartVelocityLimitHandler(Controller controller, String robotName) {
		super();
		_robotName = robotName;
		_controller = controller;
		// Initialize the ID of the device observer here
		_safetySignalObsInstanceName = String.format("%s@%s", "SafetySignalObs", _robotName);
	}

	/**
	 * Sets the device-specific Cartesian velocity limit; only values above zero are accepted,
	 * since -1 is reserved for deactivation.
	 */
	public void setDeviceCartesianVelocityLimit(int cartesianVelocityLimit){

		if (cartesianVelocityLimit <= 0) {
			throw new IllegalArgumentException(EXCEPTIONMESSAGE_VEL_LIMIT_VALUE);
		}
		
		performSetDeviceSpecificCartesianVelocityLimit(cartesianVelocityLimit);
	};

	/**
	 * Deactivates the device-specific limit by sending the reserved value -1.
	 */
	public void deactivateDeviceCartesianVelocityLimit(){
		// -1 = deactivation
		performSetDeviceSpecificCartesianVelocityLimit(-1);
	};

	/**
	 * Queries all Cartesian velocity limits and the aggregated limit from the controller; fails
	 * with IllegalArgumentException on non-Sunrise controllers.
	 */
	public CartesianVelocityLimitInfo getCartesianVelocityLimitInfo(){
		CartesianVelocityLimitInfo velocityLimits = null;
		
		// Construct SSR request
		SSR channelInfoRequestSsr = SSRFactory.createSSR(
                SSR_REQUESTID_DEVICE_OBSERVER_COMMAND,
                _robotName,
                _safetySignalObsInstanceName,
                DEVOBSCMD_GETCARTVELLIMITS_REQUESTID );
		
		// Send the SSR request
		Message response = sendDeviceSpecificCartesianVelocityLimitSsrRequest(channelInfoRequestSsr);
		
		// Parse the return message
		Map<CartVelocityLimitSourceType, Integer> velocityLimitChannelMap = createDefaultVelocityLimitChannelMap();
		for (Map.Entry<CartVelocityLimitSourceType, Integer> currentVelocityLimitEntry: velocityLimitChannelMap.entrySet()){
			// Every source type is read from the response by its message ID, so each one must
			// appear in the reply.
			String currentChannelIDInMessage =  currentVelocityLimitEntry.getKey().getRealtimeMessageID();
			currentVelocityLimitEntry.setValue(response.getParamInt(currentChannelIDInMessage));
		}
		
		int aggregatedVelocityLimit = response.getParamInt(SAFETYSIGNALOBS_ID_AGGREGATEDVELLIMIT) ;
		
		velocityLimits = new CartesianVelocityLimitInfo(velocityLimitChannelMap,aggregatedVelocityLimit);
		return velocityLimits;
	};
	
	
	/**
	 * Every source type starts at -1 so the map has one entry per type before the response values
	 * replace them.
	 */
	private static Map<CartVelocityLimitSourceType, Integer> createDefaultVelocityLimitChannelMap(){

		Map<CartVelocityLimitSourceType, Integer> mapToReturn = new HashMap<CartVelocityLimitSourceType, Integer>();
		for (CartVelocityLimitSourceType currentEnum : CartVelocityLimitSourceType.values()){
			mapToReturn.put(currentEnum, -1);
		}		
		
		return mapToReturn;
	}
	
	
	/**
	 * Sets the device specific cartesian velocity limit. If the cartesian velocity limit value is -1,
	 * the corresponding function will be deactivated. If the value if positive integer, the device specific
	 * limit for cartesian velocity limit will be set to the signal value.
	 * @param cartesianVelocityLimit (in mm/s)
	 */
	private void performSetDeviceSpecificCartesianVelocityLimit(int cartesianVelocityLimit) {
		
		// Construct SSR request for setting the device specific cartesian velocity limit
		SSR channelInfoRequestSsr = SSRFactory.createSSR(
                SSR_REQUESTID_DEVICE_OBSERVER_COMMAND,
                _robotName,
                _safetySignalObsInstanceName,
                DEVOBSCMD_SETDEVICESPECIFICLIMIT_REQUESTID,
                Integer.valueOf ( cartesianVelocityLimit)  );
		
		Message response = sendDeviceSpecificCartesianVelocityLimitSsrRequest(channelInfoRequestSsr);
		
		checkResponse(response);
	}
	
	/**
	 * Checks the response of the controller for incoming "Device Observer Commands" 
	 * @param response
	 */
	private void checkResponse(Message response)
	{
		// The set command's result code is read under the request ID name and must be one of the
		// EVCStateMessageEnum IDs.
		EVCStateMessageEnum responseEnum = EVCStateMessageEnum.fromRealtimeMessageID(response.getParamInt(
				DEVOBSCMD_SETDEVICESPECIFICLIMIT_REQUESTID));
		if (responseEnum != EVCStateMessageEnum.OK ) {
			throw new IllegalStateException(
							responseEnum.getExceptionString());
		}
	}

	/**
	 * Sends the input SSR request to the controller for incoming "Device Observer Commands"
	 * @param requestSsr
	 * @throws IllegalArgumentException
	 * @return the response of the controller in the format of a message
	 */
	private Message sendDeviceSpecificCartesianVelocityLimitSsrRequest(SSR requestSsr) {

		Message ssrResponseMessage = null;
		
		// Only SunriseController offers sendSynchronousSSR; any other controller type is rejected.
		if (_controller instanceof SunriseController) {
			
			SunriseController sunriseController = (SunriseController) _controller;
			
			// Send the SSR request to the controller
			ssrResponseMessage = sunriseController.sendSynchronousSSR(requestSsr);
		}
		else
		{
			throw new IllegalArgumentException (EXCEPTIONMESSAGE_NOT_SUNRISE_CONTROLLER);
		}
		
		return ssrResponseMessage;
	}

}
