package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseTimeStamp;
import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionEvents;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableIntegerArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SplineData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.motionModel.IJointMotionWithDestination;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;
import com.quatelor.roboticsAPI.motionModel.RelativeLIN;
import com.quatelor.roboticsAPI.motionModel.RelativeSplineMotionCP;
import com.quatelor.roboticsAPI.motionModel.Spline;
import com.quatelor.roboticsAPI.motionModel.SplineJP;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the interface to the standard module with symbolic name SplineMotion. It is a
 * subclass of the generic Module class. It adds specific inputs, outpus and parameters.
 *
 */
public class SplineMotionModule extends Module implements OverrideMappingHelper, IMotionOverlay, IMotionModule
{
    /**
     * Constant for module name.
     */
    public static final String MODULE_NAME = "SplineMotion";
    /**
     * Instance name of this module.
     */
    public static final String MODULE_INSTANCENAME = "SplineMotion";
    /**
     * LOGGER
     */
    private static final Logger LOG = LoggerFactory.getLogger(SplineMotionModule.class);
    /**
     * Copy-on-write lets listeners be added or removed while an event is being dispatched.
     * Iteration runs over a snapshot, so a listener added during dispatch is first notified on the
     * next event.
     */
    private List<ISegmentInfoListener> _segmentInfoListener = new CopyOnWriteArrayList<>();
    /**
     * The ID of the currently planned Spline motion.
     */
    private long _currentlyPlannedMotionID;
    /**
     * Parameter for setting number of motions in buffer
     */
    private Parameter<Integer> _queueLengthParameter;
    private final InPort _axCmdT1mIn;
    private final InPort _axSpeedMsrIn;
    private final InPort _overrideCmdIn;
    private final InPort _stopMotionRequestIn;

    private final OutPort _loadOut;
    private final OutPort _axCmdOut;
    private final OutPort _cartPosCmdOut;
    private final OutPort _toolOut;
    private final OutPort _motionFinishedOut;
    private final OutPort _ipoStoppedOut;
    private final OutPort _overrideActOut;
    private final OutPort _sActOut;
    private final OutPort _tActOut;
    private final OutPort _activeIpoIdOut;
    private final OutPort _stopMotionRequestOut;
    private final OutPort _pathTriggersOut;

    private final InPort _baseFrmIn;
    private final InPort _cartPosFrmMsrIn;
    private final InPort _cartPosFrmCmdT1In;
    private final InPort _cartNullSpaceCmdT1m;
    private final InPort _cartNullSpaceMsr;

    /**
     * Creates a new instance of the module class for the given robot and motion.
     * 
     * @param device
     * @param commandParams
     * @param motion
     * @param baseFrame
     */
    public SplineMotionModule(final Robot device, final SunriseMappingToken info, final ParameterSet commandParams,
            final IMotion motion, final AbstractFrame baseFrame)
    {
        super(MODULE_NAME);

        setInstanceName(MODULE_INSTANCENAME);

        /*
         * Fill parameters
         */
        if (CommonUtil.isNullOrEmpty(device.getName()))
        {
            throw new IllegalArgumentException("deviceName is null or empty");
        }
        addParameter("DeviceName", device.getName());

        // The queue name is the simple class name of the running application, so modules from the
        // same application share one queue name.
        addParameter("QueueName", device.getController().getContext().getApplicationClass().getSimpleName());
        // The queue length defaults to 5 motions. setQueueLength changes this parameter and does
        // not check the value.
        this._queueLengthParameter = addParameter("QueueLength", 5);
        // The MotionID parameter starts as a BLOB built from 0. getMotionID reads it back through
        // longValue.
        addParameter("MotionID", SerializableBLOB.createFromLongInteger(0L));

        // Only Spline and SplineJP are accepted. This check runs before any port is created, so an
        // unsupported motion fails before ports exist.
        if (motion instanceof Spline)
        {
            // Parameters for the spline type are added before the ports are created, so the final
            // port fields are assigned after configuration.
            configureSpline((Spline) motion, device, info, commandParams, baseFrame);
        }
        else if (motion instanceof SplineJP)
        {
            configureSplineJP((SplineJP) motion, device, info, commandParams);
        }
        else
        {
            throw new IllegalArgumentException("Unable to create a SplineMotionModule for the motion of type "
                    + motion.getClass().getCanonicalName());
        }

        /*
         * Set output ports.
         */
        this._loadOut = addOutPort("Load");

        this._axCmdOut = addOutPort("AxCmd");
        // Until the first AXIS_ACT or BCO-invalid message arrives, the axis command output holds a
        // JointPosition sized to the robot's joint count.
        final JointPosition defaultJp = new JointPosition(device.getJointCount());
        this._axCmdOut.setValue(defaultJp);

        this._cartPosCmdOut = addOutPort("CartPosCmd");

        this._toolOut = addOutPort("Tool");
        this._motionFinishedOut = addOutPort("MotionFinished");
        this._overrideActOut = addOutPort("OverrideAct");
        this._sActOut = addOutPort("S");
        this._tActOut = addOutPort("T");
        this._activeIpoIdOut = addOutPort("ActiveIpoID");
        this._ipoStoppedOut = addOutPort("IpoStopped");
        this._stopMotionRequestOut = addOutPort("StopMotionRequestOut");
        this._pathTriggersOut = addOutPort("PathTriggers");

        /*
         * Set input port
         */
        this._axCmdT1mIn = addInPort("AxisQCmdT1m");
        this._axSpeedMsrIn = addInPort("AxisQSpeedMsr");
        this._overrideCmdIn = addInPort("OverrideCmd");
        this._stopMotionRequestIn = addInPort("StopMotionRequest");

        this._baseFrmIn = addInPort("Base");
        this._cartPosFrmMsrIn = addInPort("CartPosFrmMsr");
        this._cartPosFrmCmdT1In = addInPort("CartPosFrmCmdT1m");
        this._cartNullSpaceCmdT1m = addInPort("CartNullSpaceCmdT1m");
        this._cartNullSpaceMsr = addInPort("CartNullSpaceMsr");
    }

    /**
     * returns queue length
     *
     * @return queue length
     */
    public int getQueueLength()
    {
        return this._queueLengthParameter.getValue();
    }

    /**
     * sets queue length
     *
     * @param queueLength
     *            queue length
     */
    public void setQueueLength(final int queueLength)
    {
        this._queueLengthParameter.setValue(queueLength);
    }

    /**
     * Retrieves the ID of the currently planned motion.
     * 
     * @return the ID of the currently planned motion. If no motion was planned ID will be 0.
     */
    public long getCurrentlyPlannedMotionID()
    {
        return this._currentlyPlannedMotionID;
    }

    /**
     * Sets the ID of the currently planned motion.
     * 
     * @param id
     *            Currently planned motion ID.
     */
    public void setCurrentlyPlannedMotionID(final long id)
    {
        this._currentlyPlannedMotionID = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module#onFinished()
     */
    @Override
    protected void onFinished()
    {
        // When the module finishes, any tracked planning ID is cleared, whichever
        // PLANNING_FINISHED messages arrived.
        this._currentlyPlannedMotionID = 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRComponent#onCompoundEvent(com.quatelor.roboticsAPI.controllerModel
     * .sunrise.connectionLib.Message)
     */
    @Override
    public void onCompoundEvent(final Message msg)
    {
        // The base class processes the message first, then this module reads it. The returned
        // event is not used here.
        super.onCompoundEvent(msg);
        checkModuleEvent(msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRComponent#onSPRStateChanged
     * (com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState)
     */
    @Override
    public void onSPRStateChanged(final SPRState newState)
    {
        // The superclass handles the new state first.
        super.onSPRStateChanged(newState);
        if (newState.equals(SPRState.ACTIVE))
        {
            // Each time the module becomes active, Reset is set to 0 and IsFirstMotion to 0.
            removeResetFlags();
            LOG.debug("Removed reset flag for {}.", getSPR());
        }
    }

    /*
     * Feedback outputs.
     */
    public OutPort getLoadOut()
    {
        return this._loadOut;
    }

    /**
     * Returns actual axis command.
     */
    @Override
    public OutPort getAxCmdOut()
    {
        return this._axCmdOut;
    }

    /**
     * Returns actual cartesian pose command.
     */
    public OutPort getCartPosCmdOut()
    {
        return this._cartPosCmdOut;
    }

    /**
     * Returns activ tool frame.
     */
    public OutPort getToolOut()
    {
        return this._toolOut;
    }

    /**
     * Returns value indicating finished motion.
     */
    public OutPort getMotionFinishedOut()
    {
        return this._motionFinishedOut;
    }

    /**
     * Returns actual override value.
     */
    @Override
    public OutPort getOverrideActOut()
    {
        return this._overrideActOut;
    }

    /**
     * Returns actual path parameter s.
     */
    public OutPort getSActOut()
    {
        return this._sActOut;
    }

    /**
     * Returns actual path parameter t.
     */
    public OutPort getTActOut()
    {
        return this._tActOut;
    }

    /**
     * Returns actual ipo id.
     */
    public OutPort getActiveIpoIdOut()
    {
        return this._activeIpoIdOut;
    }

    /**
     * Returns value indicating stopped interpolation.
     */
    public OutPort getIpoStoppedOut()
    {
        return this._ipoStoppedOut;
    }

    /**
     * Returns stop motion request output.
     */
    public OutPort getStopMotionRequestOut()
    {
        return this._stopMotionRequestOut;
    }

    /*
     * Feedforward inputs
     */

    public InPort getBaseIn()
    {
        return this._baseFrmIn;
    }

    public InPort getCartPosFrmCmdT1mIn()
    {
        return this._cartPosFrmCmdT1In;
    }

    public InPort getCartPosFrmMsrIn()
    {
        return this._cartPosFrmMsrIn;
    }

    /**
     * Returns cartesian null space command.
     */
    public InPort getCartNullSpaceCmdT1mIn()
    {
        return this._cartNullSpaceCmdT1m;
    }

    /**
     * Returns measured cartesian null space.
     */
    public InPort getCartNullSpaceMsrIn()
    {
        return this._cartNullSpaceMsr;
    }

    /**
     * Returns path triggers output.
     */
    public OutPort getPathTriggersOut()
    {
        return this._pathTriggersOut;
    }

    /*
     * Feedback inputs
     */

    /**
     * Returns the commanded axes position in t-1.
     */
    public InPort getAxCmdT1mIn()
    {
        return this._axCmdT1mIn;
    }

    /**
     * Returns measured axis speed.
     */
    public InPort getAxSpeedMsrIn()
    {
        return this._axSpeedMsrIn;
    }

    /**
     * Returns override command.
     */
    @Override
    public InPort getOverrideCmdIn()
    {
        return this._overrideCmdIn;
    }

    /**
     * Returns stop motion request input.
     */
    public InPort getStopMotionRequestIn()
    {
        return this._stopMotionRequestIn;
    }

    /**
     * Return motion ID.
     * 
     * @return motion id
     */
    public long getMotionID()
    {
        return ((SerializableBLOB) getParameter("MotionID").getValue())
                .longValue();
    }

    /*
     * Module specific.
     */

    /*
     * Event handling
     */
    /**
     * Check if event contained in message corresponds to SplineMotionModule. Checking is done in the following order:
     * <ul>
     * <li>First check which motion event type has been received. See {@link MotionEvents.MotionInfoParams}.</li>
     * <li>If a error event has been received, then obtain and log detailed information about error.</li>
     * <li>If a info event has been received, then obtain information about relevant data and send and log it.</li>
     * <li>If the motion cause an error in the BCO queue, then a MOTION_BCO_INVALID message is received.</li>
     * <li>Free up the corresponding motion id in order to plan further motion.</li>
     * </ul>
     *
     * @param message
     *            controller message
     *
     * @return the detected motion event, or NO_EVENT if the message does not correspond to this module
     */
    public MotionEvents.MotionEvent checkModuleEvent(final Message message)
    {
        MotionEvents.MotionEvent event = MotionEvents.MotionEvent.NO_EVENT;

        final String instanceName = message.getParamString(0);

        // Messages for other instances are ignored and return NO_EVENT. Parameter 0 carries the
        // instance name and parameter 1 the event type.
        if (getInstanceName().equals(instanceName))
        {
            // The info check runs first. Any result other than NO_EVENT makes the error check
            // return at once, so a message is classified as either info or error, never both.
            event = checkMotionInfoEvent(event, message);
            event = checkMotionErrorEvent(event, message);

            // The axis update runs for every message addressed to this instance, whatever the
            // event type, including NO_EVENT and MOTION_ERROR.
            final SerializableDoubleArray jointsValues = (SerializableDoubleArray) message
                    .getParam(MotionEvents.MotionInfoParams.AXIS_ACT.name());
            if (jointsValues != null)
            {
                this._axCmdOut.setValue(new JointPosition(jointsValues.getValue()));
            }
        }
        return event;
    }

    /**
     * Adds a new listener for segment information.
     *
     * @param listener
     */
    public void add(final ISegmentInfoListener listener)
    {
        if (listener == null)
        {
            return;
        }
        this._segmentInfoListener.add(listener);
    }

    /**
     * Removes a existing listener for segment information.
     *
     * @param listener
     */
    public void remove(final ISegmentInfoListener listener)
    {
        if (listener == null)
        {
            return;
        }
        this._segmentInfoListener.remove(listener);
    }

    /**
     * Checks if event represents any error event kind. If Yes, the detailed information about error is logged.
     *
     * @param event
     *            event already detected; checking is skipped unless it is NO_EVENT.
     *
     * @param message
     *            Message given as given by the <code>onAsyncEvent</code> method.
     *
     * @return MOTION_ERROR if the message is an error event, <code>event</code> otherwise
     */
    private MotionEvents.MotionEvent checkMotionErrorEvent(final MotionEvents.MotionEvent event, final Message message)
    {
        if (event != MotionEvents.MotionEvent.NO_EVENT)
        {
            return event;
        }
        MotionEvents.MotionEvent retEvent = event;
        final String eventType = message.getParamString(1);
        if (MotionEvents.MotionEvent.MOTION_ERROR.name().equals(eventType))
        {
            final List<String> errorMsgs = new ArrayList<String>();
            // Indices 0 and 1 hold the instance name and the event type, so the scan for ERROR_MSG
            // entries starts at 2. ERROR_MSG entries that are not strings are skipped.
            for (int i = 2; i < message.getParamCount(); i++)
            {
                final ISerializableType param = message.getParam(i);
                final String paramName = param.getParameterName();
                if ("ERROR_MSG".equals(paramName))
                {
                    if (param instanceof SerializableString)
                    {
                        errorMsgs.add(((SerializableString) param).getValue());
                    }
                }
            }
            // When there are several error messages, they are joined with "; ". When there are
            // none, an empty list is passed to stringJoin.
            final String errorMsg = CommonUtil.stringJoin(errorMsgs, "; ");
            LOG.debug("Errors occurred in motion: {}. Message: {}", getSPR(), errorMsg);

            retEvent = MotionEvents.MotionEvent.MOTION_ERROR;
        }
        return retEvent;
    }

    /**
     * Checks the kind of motion information event. Possible event types are MOTION_INFO and MOTION_BCO_INVALID.
     *
     * @param event
     *            event already detected; checking is skipped unless it is NO_EVENT.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     *
     * @return MOTION_INFO or MOTION_BCO_INVALID if the message is an info event, <code>event</code> otherwise
     */
    private MotionEvents.MotionEvent checkMotionInfoEvent(final MotionEvents.MotionEvent event, final Message message)
    {
        if (event != MotionEvents.MotionEvent.NO_EVENT)
        {
            return event;
        }
        MotionEvents.MotionEvent retEvent = event;
        final String eventType = message.getParamString(1);
        if (MotionEvents.MotionEvent.MOTION_INFO.name().equals(eventType))
        {
            retEvent = MotionEvents.MotionEvent.MOTION_INFO;

            checkPlanningInfo(message);
            checkSegmentInfo(message);
            // Runs after the segment listeners are notified. If the BCO-invalid flag is present,
            // the event becomes MOTION_BCO_INVALID instead of MOTION_INFO.
            retEvent = checkMotionBCOinvalid(message, retEvent);
        }
        return retEvent;
    }

    /**
     * Check if motion info message contains segment information. If Yes, then these parameters are handled in next sub
     * level.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkSegmentInfo(final Message message)
    {
        checkSegmentStart(message);
        checkSegmentEnd(message);
    }

    /**
     * If motion info message contains segment start information. Then the given segment info listener is notified of
     * this event.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkSegmentStart(final Message message)
    {
        // handle segment start
        ISerializableType param = message.getParam(MotionEvents.MotionInfoParams.SEGMENT_START.name());
        if (param == null)
        {
            return;
        }
        // The timestamp is fetched only after SEGMENT_START is known to be present, so a message
        // without segment data and without a SunriseTimeStamp is accepted.
        SunriseTimeStamp timeStamp = getTimeStamp(message);
        // notify listeners of this event
        for (ISegmentInfoListener listener : this._segmentInfoListener)
        {
            listener.segmentStart(timeStamp);
        }
    }

    /**
     * If motion info message contains segment end information. Then the given segment info listener is notified of this
     * event.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkSegmentEnd(final Message message)
    {
        // handle segment end
        ISerializableType param = message.getParam(MotionEvents.MotionInfoParams.SEGMENT_END.name());
        if (param == null)
        {
            return;
        }
        // The timestamp is read once and shared by all listeners. If both segment start and end
        // are in one message, listeners see the start first, then the end, with the same
        // timestamp.
        SunriseTimeStamp timeStamp = getTimeStamp(message);
        // notify listeners of this event
        for (ISegmentInfoListener listener : this._segmentInfoListener)
        {
            listener.segmentEnd(timeStamp);
        }
    }

    /**
     * Reads the timestamp contained in the given message.
     * 
     * @param message
     * @return the timestamp of the message
     */
    private SunriseTimeStamp getTimeStamp(final Message message)
    {
        // get timestamp
        final SerializableIntegerArray timeStampValues = (SerializableIntegerArray) message
                .getParam(MotionEvents.MotionInfoParams.TIMESTAMP.name());
        if (timeStampValues == null)
        {
            throw new IllegalStateException("No timestamp available.");
        }
        int[] time = timeStampValues.getValue();
        // convert to SunriseTimeStamp
        return new SunriseTimeStamp(time[0], time[1]);
    }

    /**
     * Checks if the motion message contains information about BCO invalid problems. Needed for handling these problems.
     *
     * @param message
     *            Message that is given by an asynchronous event.
     *
     * @param event
     *            Event to use for method.
     *
     * @return return <code>MotionEvents.MotionEvent.MOTION_BCO_INVALID</code>if it was a BCO invalid event,
     *         <code>event</code> otherwise.
     */
    private MotionEvents.MotionEvent checkMotionBCOinvalid(final Message message, final MotionEvents.MotionEvent event)
    {
        MotionEvents.MotionEvent retEvent = event;
        final ISerializableType motionBCOinvalid = message
                .getParam(MotionEvents.MotionEvent.MOTION_BCO_INVALID.name());

        if (motionBCOinvalid != null)
        {
            final SerializableDoubleArray joints = (SerializableDoubleArray) message.getParam("AXIS_REF");
            if (joints == null)
            {
                throw new IllegalArgumentException("MOTION_BCO_INVALID: missing AXIS_REF");
            }
            // The axis command output is reset to the reference axes the controller reports. If
            // AXIS_ACT is also in the message, checkModuleEvent overwrites this value afterwards.
            this._axCmdOut.setValue(new JointPosition(joints.getValue()));

            retEvent = MotionEvents.MotionEvent.MOTION_BCO_INVALID;

            LOG.debug("MOTION_BCO_INVALID received, AXIS_REF: {}", Arrays.toString(joints.getValue()));

        }
        return retEvent;
    }

    /**
     * Checks if the given message has information about planning. If yes, then the test, if planning has started,
     * finished or was invalid is done in next level.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkPlanningInfo(Message message)
    {
        // Order matters when one message has several flags. A start followed by a finish with the
        // same ID ends at 0. A finish for the previous ID, read after the new start, does not
        // clear the new ID.
        checkPlanningStarted(message);
        checkPlanningFinished(message);
        checkPlanningInvalid(message);
    }

    /**
     * Checks if the given message has information about started planning process, and if yes sets the motion id that is
     * currently planned.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkPlanningStarted(Message message)
    {

        SerializableBLOB planningStartedBlob = (SerializableBLOB) message
                .getParam(MotionEvents.MotionInfoParams.PLANNING_STARTED.name());

        if (planningStartedBlob != null)
        {
            FastByteBuffer streamWrapper = FastByteBuffer.wrap(planningStartedBlob.getValue());
            // The motion ID is read from the first eight bytes of the BLOB. This is the same
            // layout checkPlanningFinished and checkPlanningInvalid use when they compare IDs.
            long motionId = streamWrapper.getLong(0);
            // A newer PLANNING_STARTED overwrites any earlier ID, so only one planned motion is
            // tracked at a time.
            setCurrentlyPlannedMotionID(motionId);
        }
    }

    /**
     * Checks if the given message has information about finished planning, and if yes sets the motion id that is
     * currently planned to zero.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkPlanningFinished(Message message)
    {
        SerializableBLOB planningFinishedBlob = (SerializableBLOB) message
                .getParam(MotionEvents.MotionInfoParams.PLANNING_FINISHED.name());
        if (planningFinishedBlob != null)
        {
            long id = FastByteBuffer.wrap(planningFinishedBlob.getValue()).getLong(0);

            // Only the ID currently tracked is cleared. A finish report for an older or different
            // motion leaves the newer planning ID untouched.
            if (id == getCurrentlyPlannedMotionID())
            {
                setCurrentlyPlannedMotionID(0);
            }
        }
    }

    /**
     * Checks if the given message has information about invalid planning, and if yes sets the motion id that is
     * currently planned to zero.
     *
     * @param message
     *            message that is passed through the subroutine. Needed for checking event kind.
     */
    private void checkPlanningInvalid(Message message)
    {
        SerializableBLOB planningInvalidBlob = (SerializableBLOB) message
                .getParam(MotionEvents.MotionInfoParams.PLANNING_INVALID.name());

        if (planningInvalidBlob != null)
        {
            long id = FastByteBuffer.wrap(planningInvalidBlob.getValue()).getLong(0);

            // Same rule as for a finished plan: an invalid report only clears the ID if it matches
            // the motion currently being planned.
            if (id == getCurrentlyPlannedMotionID())
            {
                setCurrentlyPlannedMotionID(0);
            }
        }
    }

    /**
     * Internal interface for notifying segment information.
     * 
     */
    public interface ISegmentInfoListener
    {
        /**
         * The time of the execution of this segment is reached.
         *
         * @param timeStamp
         *            actual time marks the start of this segment
         */
        void segmentStart(SunriseTimeStamp timeStamp);

        /**
         * The time of the end of this segment.
         *
         * @param timeStamp
         */
        void segmentEnd(SunriseTimeStamp timeStamp);
    }

    public void addResetParameter(boolean reset)
    {
        // The flag is sent as an integer: 1 for true, 0 for false.
        addParameter("Reset", reset ? 1 : 0);
    }

    public void addPathTriggerDFEParameter(String parameterValue, String dfeName)
    {
        // add new trigger
        List<String> triggers = null;
        final Parameter<?> parameter = tryGetParameter("PathTrigger");
        if (parameter == null)
        {
            triggers = new ArrayList<String>();
        }
        else
        {
            // prevent CCE
            if (parameter.getValue() instanceof List)
            {
                // The stored list is changed in place, so the trigger is added without registering
                // the parameter again. The cast is unchecked: the elements are assumed to be
                // strings.
                triggers = (List) parameter.getValue();
            }
            else
            {
                throw new IllegalStateException("Found already existing module parameter with wrong type.");
            }
        }

        triggers.add(parameterValue);

        // The parameter is registered only on the first call. Later calls just extend the existing
        // list.
        if (parameter == null)
        {
            addParameter("PathTrigger", triggers);
        }

        // add associated DFE
        addOutPort(dfeName);
    }

    public boolean hasSameDataAs(Object obj)
    {
        // Equality here is identity only. Two modules built from the same motion never count as
        // having the same data.
        if (this == obj)
        {
            return true;
        }
        return false;
    }

    private void configureSpline(Spline spline, Robot device, SunriseMappingToken info, ParameterSet commandParams,
            AbstractFrame baseFrame)
    {
        // The check runs before SplineData is built, so a rejected spline adds no Data parameter.
        checkReferenceFrameOnlyForLinRel(spline);
        SplineData data = new SplineData(spline, info, device, commandParams, baseFrame);
        addParameter("Data", data);

        addParameter("JointVelocity", data.getJointVelocity());
        addParameter("Tool", data.getToolOffset());
    }

    private void checkReferenceFrameOnlyForLinRel(Spline spline)
    {
        for (SplineMotion<?> motion : spline.getMotions())
        {
            // An explicit reference frame is only allowed on a RelativeLIN. Any other relative CP
            // segment with a reference frame fails the whole spline.
            if ((motion instanceof RelativeSplineMotionCP)
                    && ((RelativeSplineMotionCP) motion).getReferenceFrame() != null)
            {
                if (!(motion instanceof RelativeLIN))
                {
                    throw new IllegalStateException(
                            "Unable to handle explicit reference frame: Not implemented");
                }
            }
        }
    }

    private void configureSplineJP(SplineJP spline, Robot device, SunriseMappingToken info, ParameterSet commandParams)
    {
        // Every destination must have exactly as many axes as the robot. For example, a 6-axis
        // destination on a 7-joint robot is rejected.
        checkSplineJPJointCountMatchesRobot(spline, device);
        // A joint spline uses the world root frame as its base, whatever base frame is passed to
        // the constructor.
        SplineData data = new SplineData(spline, info, device, commandParams, World.Current.getRootFrame());

        addParameter("Data", data);
        addParameter("JointVelocity", data.getJointVelocity());
        addParameter("Tool", data.getToolOffset());
    }

    private void checkSplineJPJointCountMatchesRobot(SplineJP spline, Robot device)
    {
        for (SplineMotion<?> motion : spline.getMotions())
        {
            if (motion instanceof IJointMotionWithDestination)
            {
                JointPosition destination = ((IJointMotionWithDestination) motion).getDestination();
                // Only segments that implement IJointMotionWithDestination are checked. Other
                // segments in the joint spline are not checked.
                if (device.getJointCount() != destination.getAxisCount())
                {
                    throw new IllegalArgumentException(
                            "Illegal number of joint positions. Should be " + device.getJointCount()
                                    + " positions");
                }
            }
        }
    }

    /*
     * Resets parameters.
     */
    protected void removeResetFlags()
    {
        // addParameter is called again under the same names, so this relies on it replacing an
        // existing value. The same applies to IsFirstMotion.
        addResetParameter(false);

        addParameter("IsFirstMotion", 0);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getName() + "[" + getInstanceName() + "]" + "\r\n");
        // The MOTION ID is formatted from the MotionID parameter, not from the currently planned
        // motion ID.
        builder.append("MOTION ID: " + SPRUtilities.sprIdToString(getMotionID()) + "\n");
        builder.append(getParameterList());
        return builder.toString();
    }

}
