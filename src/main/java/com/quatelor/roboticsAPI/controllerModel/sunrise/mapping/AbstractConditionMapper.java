/*
 * Maps a condition carried by a mapping token onto the token's current SPR, choosing stop, trigger
 * or event handling from the token's condition-type tag. Stop conditions become SPR stop
 * conditions. Trigger and event conditions are registered with the SPR's one
 * ConditionEvaluatorModule, which is looked up or created. A runtime-created hook then attaches a
 * state listener that drops the condition's on-enable notification once the SPR turns ACTIVE.
 * Trigger conditions also get their action wired in: data recorder modules fed from the
 * "condition_<id>" output, a callback observer on the motion container, or a nested mapping run
 * through the mapper table.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.device.IControllerDevice;
import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.conditionModel.AbstractComplexCondition;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IFallingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.conditionModel.MotionCondition;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.conditionModel.SetIoAction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseTriggerConditionObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.DataRecorderTriggerActionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.sensorModel.StartRecordingAction;
import com.quatelor.roboticsAPI.sensorModel.StopRecordingAction;

/**
 * Abstract mapper class which is used to map {@link ICondition} objects to a
 * {@link SPR}.<br>
 * <br>
 * Supported types: {@link ICondition} <b>with parameters</b>:
 * <ul>
 * <li>{@code Object conditionType} which is an instance of
 * {@link ConditionTypes},</li>
 * <li>{@code Object triggerAction} which is an instance of
 * {@link ITriggerAction},</li>
 * <li>{@code Object conditionEvaluator} which is an instance of
 * {@link SunriseConditionObserver}.</li>
 * </ul>
 *
 */
public abstract class AbstractConditionMapper extends SunriseMapper implements IConditionMapper
{
    /**
     * Name for the parameter which defines the {@link ConditionTypes}
     * enumeration.
     *
     */
    public static final String CONDITION_TYPE_TAG_NAME = "ConditionType";

    /**
     * Name for the parameter which defines the {@link ITriggerAction}.<br>
     * <br>
     * Handled values for this parameter include {@link ICallbackAction},
     * {@link SetIoAction}, {@link StartRecordingAction} and
     * {@link StopRecordingAction}
     *
     */
    public static final String TRIGGER_ACTION_TAG_NAME = "TriggerAction";

    /**
     * Name for the parameter which defines the {@link SunriseConditionObserver}
     * which should be used for evaluation of the given condition.
     *
     */
    public static final String CONDITION_EVALUATOR_TAG_NAME = "ConditionEvaluator";

    /**
     * Name for the parameter which defines the DFE variable name which should
     * be used for trigger conditions to indicate the state of the condition.
     *
     */
    public static final String CONDITION_DFE_NAME_TAG_NAME = "ConditionDFEName";

    /**
     * Final, so subclasses cannot change the dispatch. They only shape the condition strings
     * through the overloads mapEventCondition(ICondition, token), mapTriggerCondition(ICondition,
     * token) and mapToSunriseConditionString, and through mapStopCondition.
     */
    @Override
    public final void map(final SunriseMappingToken info)
    {
        Object toMap = info.getObjectToMap();
        if(!(toMap instanceof ICondition))
        {
            throw new IllegalArgumentException(
                    "Unknown object type in mapper: "
                            + toMap.getClass());
        }

        // A missing tag returns a value that fails the instanceof test just like a wrong type
        // does, so both end in IllegalArgumentException before any SPR change is made.
        Object conditionType = info.getTag(CONDITION_TYPE_TAG_NAME);
        if(!(conditionType instanceof ConditionTypes))
        {
            throw new IllegalArgumentException(
                    "To map a condition the type of the condition must be known! Set the '"
                            + CONDITION_TYPE_TAG_NAME
                            + "' Tag to a ConditionTypes value");
        }

        // The private helpers take their arguments in different orders, and the event path
        // receives the uncast object and casts it itself.
        switch((ConditionTypes)conditionType)
        {
            case STOP_CONDITION:
                mapStopCondition((ICondition)toMap, info);
                break;
            case TRIGGER_CONDITION:
                mapTriggerCondition(info, (ICondition)toMap);
                break;
            case EVENT_CONDITION:
                mapEventCondition(info, toMap);
                break;
            // Reached only for a ConditionTypes constant other than the three handled here.
            default:
                throw new IllegalArgumentException("ConditionType "
                        + conditionType.toString()
                        + " is not supported!");
        }
    }

    /**
     * Registers an edge-observed condition whose listener comes from the evaluator tag. The module
     * is created here without robot snapshot wiring. Only getOrCreateConditionEvaluatorModule
     * wires ports, and only on creation, so whichever path first creates the module for an SPR
     * decides whether those ports exist.
     */
    private void mapEventCondition(
            final SunriseMappingToken info,
            Object toMap)
    {
        final Object conditionObserver = info.getTag(CONDITION_EVALUATOR_TAG_NAME);
        if(!(conditionObserver instanceof SunriseConditionObserver))
        {
            throw new IllegalArgumentException(
                    "To map an event condition the listener for observing must be specified. Supply the edgeListener with the '"
                            + CONDITION_EVALUATOR_TAG_NAME
                            + "' Tag!");
        }

        // Every module lookup and addition below targets this SPR, so mapping the same SPR again
        // reuses its module.
        final SPR spr = info.getCurrentSPR();

        // get or add the condition evaluator module of the SPR
        ConditionEvaluatorModule conditionEvaluatorModule = spr.getModule(ConditionEvaluatorModule.class);

        // A null result means the SPR has no evaluator module yet; the new one is added so that
        // later conditions on this SPR share it.
        if(conditionEvaluatorModule == null)
        {
            conditionEvaluatorModule = new ConditionEvaluatorModule();
            spr.addModule(conditionEvaluatorModule);
        }

        // map the expression:
        final String conditionString = mapEventCondition((ICondition)toMap, info);

        // register the condition and get the id of the condition
        final IConditionListener listener = ((SunriseConditionObserver)conditionObserver)
                .getRegisteredEdgeListener();

        // A final copy is needed because conditionEvaluatorModule is reassigned above and so
        // cannot be captured by the lambda.
        final ConditionEvaluatorModule moduleForListener = conditionEvaluatorModule;

        // The edge comes from the listener's interface, and the notification type and start state
        // come from the observer. The returned id must be stored on the observer so that its
        // notifications can be matched to this condition.
        final int conditionId = moduleForListener.registerCondition(
                getEdgeName(listener),
                conditionString,
                ((ConditionObserver)conditionObserver).getNotificationType(),
                ((SunriseConditionObserver)conditionObserver).isEnabledOnStart(),
                false);

        ((SunriseConditionObserver)conditionObserver).setConditionID(conditionId);

        // The hook only runs once a runtime exists for the SPR, so the listener is attached per
        // runtime rather than at mapping time.
        spr.addRuntimeCreatedHook(
                (runtime) -> runtime
                        .addStateListener(new SyncSprStateListenerToInformModules(
                                conditionId,
                                moduleForListener)));
    }

    /**
     * Needs a trigger-action tag and a motion execution container, and expects the original
     * command to be a MotionInstruction. The helper checks at the start throw before the SPR is
     * changed.
     */
    private void mapTriggerCondition(
            final SunriseMappingToken info,
            final ICondition condition)
    {
        // get the action which should be executed
        ITriggerAction action = getTriggerAction(info);

        // get the motion container
        final IMotionContainer container = getMotionContainer(info);

        // get the SSR executor of the controller
        final ICapabilityContainer controllerCapabilities = info.getCurrentDevice()
                .getCapability(IControllerDevice.class).getControllerCapabilities();
        // Used only by the callback branch, which hands it to the trigger observer.
        final ISSRExecutor ssrExecutor = controllerCapabilities.getCapability(ISSRExecutor.class);

        // get the motion instruction
        final MotionInstruction motionInstruction = (MotionInstruction)info
                .getOriginalCommand();

        // Unlike the event path, the module is fetched through the helper that also wires robot
        // snapshot data into a newly created module.
        final SPR spr = info.getCurrentSPR();

        // get or add the condition evaluator module
        ConditionEvaluatorModule conditionEvaluatorModule = getOrCreateConditionEvaluatorModule(
                info,
                spr);

        // Done before the condition string is mapped, so every MotionCondition, including ones
        // nested in complex conditions, already carries this instruction when it is translated.
        setMotionInstructionInCondition(condition, motionInstruction);

        // map the condition and register it
        final String conditionString = mapTriggerCondition(condition, info);

        // Trigger conditions always use RISING_EDGE and pass true for both flags. Callback actions
        // ask for ON_ENABLE and every other action for EDGES_ONLY; the state listener added below
        // removes the on-enable notification once the SPR is ACTIVE.
        final int conditionId = conditionEvaluatorModule.registerCondition(
                ConditionEvaluatorModule.EdgeOption.RISING_EDGE,
                conditionString,
                action instanceof ICallbackAction
                        ? NotificationType.ON_ENABLE
                        : NotificationType.EDGES_ONLY,
                true,
                true);

        // A final copy for the lambda, for the same reason as in the event path.
        final ConditionEvaluatorModule moduleForListener = conditionEvaluatorModule;

        spr.addRuntimeCreatedHook(
                (runtime) -> runtime
                        .addStateListener(new SyncSprStateListenerToInformModules(
                                conditionId,
                                moduleForListener)));

        // The branch order matters. A callback action only takes the observer branch when the
        // container is a MotionContainer; otherwise it falls through to the generic mapper-table
        // call at the end.
        if(action instanceof StartRecordingAction)
        {
            final StartRecordingAction startRecordingAction = ((StartRecordingAction)action);
            // When configuration is disabled the exception comes after the condition has already
            // been registered and the hook added to the SPR.
            if(startRecordingAction.isConfigurationEnabled())
            {
                final DataRecorderTriggerActionModule recorderTriggerAction = new DataRecorderTriggerActionModule();
                recorderTriggerAction.setInstanceName("DataRecorderTriggerAction_Start");
                recorderTriggerAction.addParameter(
                        "Mode",
                        "START_RECORDING_TRIGGER");
                spr.addModule(recorderTriggerAction);

                // Feeds the evaluator's per-condition output into the recorder module. For
                // example, id 3 connects output "condition_3" to input
                // "IsTriggerConditionFulfilled".
                spr.addAssignment(
                        recorderTriggerAction,
                        "IsTriggerConditionFulfilled",
                        conditionEvaluatorModule,
                        "condition_" + conditionId);
            }
            else
            {
                throw new IllegalStateException(
                        "The configuration of the trigger is not yet enabled.");
            }
        }
        else if(action instanceof StopRecordingAction)
        {
            // Same wiring as the start case but in STOP_RECORDING_TRIGGER mode, with no
            // configuration check.
            final DataRecorderTriggerActionModule recorderTriggerAction = new DataRecorderTriggerActionModule();
            recorderTriggerAction.setInstanceName("DataRecorderTriggerAction_Stop");
            recorderTriggerAction.addParameter(
                    "Mode",
                    "STOP_RECORDING_TRIGGER");
            spr.addModule(recorderTriggerAction);

            spr.addAssignment(
                    recorderTriggerAction,
                    "IsTriggerConditionFulfilled",
                    conditionEvaluatorModule,
                    "condition_" + conditionId);
        }
        else if(action instanceof ICallbackAction
                && container instanceof MotionContainer)
        {
            // The observer receives the SPR, container and SSR executor it needs to run the
            // callback. It is registered on the container for this instruction's motion.
            final MotionContainer motionContainer = (MotionContainer)container;
            final SunriseTriggerConditionObserver obs = new SunriseTriggerConditionObserver(
                    condition,
                    (ICallbackAction)action,
                    spr,
                    motionContainer,
                    ssrExecutor);
            // Links the observer to the id the evaluator module assigned above.
            obs.setConditionID(conditionId);
            motionContainer.addTriggerConditionObserver(obs, motionInstruction.getMotion());
        }
        else if(action instanceof SetIoAction)
        {
            // replace object to map
            Object previousObjectToMap = info.getObjectToMap();
            // The token is borrowed for a nested mapping. The action becomes the object to map,
            // and the DFE tag names the condition output it should use. The tag is not cleared
            // afterwards, and if startMapping throws, the previous object is not put back.
            info.setObjectToMap(action);
            info.setTag(
                    CONDITION_DFE_NAME_TAG_NAME,
                    "condition_" + conditionId);
            // start the mappers:
            getMapperTable().startMapping(info);

            // reset object to map
            info.setObjectToMap(previousObjectToMap);
        }
        else
        {
            // Every other action type, including callbacks on a container that is not a
            // MotionContainer, is handed to whichever mapper the table selects for it.
            getMapperTable().startMappingFor(action, info);
        }
    }

    /**
     * Returns the SPR's existing module unchanged, or creates, adds and wires a new one. Wiring
     * therefore happens at most once per SPR through this method.
     */
    private static ConditionEvaluatorModule getOrCreateConditionEvaluatorModule(
            final SunriseMappingToken info,
            final SPR spr)
    {
        ConditionEvaluatorModule conditionEvaluatorModule = spr
                .getModule(ConditionEvaluatorModule.class);

        if(conditionEvaluatorModule == null)
        {
            conditionEvaluatorModule = new ConditionEvaluatorModule();
            spr.addModule(conditionEvaluatorModule);

            // wire the robot observer's snapshot data into the new module:
            final IResource device = info.getCurrentDevice();
            // The observer is requested as a unique instance for this device and SPR, and its
            // output ports are the sources for the snapshot assignments.
            final RobotObserver robotObserver = info.getUniqueRobotObserverInstance(
                    device,
                    spr);

            // The current device must expose IJointDevice; the joint count sets NumDOF and decides
            // whether null-space ports are connected.
            final int jointCount = device.getCapability(IJointDevice.class).getJointCount();

            wireSnapshotData(spr, conditionEvaluatorModule, robotObserver, jointCount);
        }
        return conditionEvaluatorModule;
    }

    /**
     * Adds a NumDOF parameter and ten input ports to the module, then assigns each port from the
     * matching measured or commanded observer output. With 7 joints all ten ports are assigned.
     * With 6, both null-space ports are still added but left without an assignment.
     */
    private static void wireSnapshotData(
            final SPR spr,
            final ConditionEvaluatorModule conditionEvaluatorModule,
            final RobotObserver observer,
            final int jointCount)
    {
        conditionEvaluatorModule.addParameter(
                "NumDOF",
                jointCount);

        // The name returned by the created port is the one used in the assignments below, rather
        // than the string passed to addInPort.
        final String cartPoseFrmMsrPortName = conditionEvaluatorModule.addInPort("cartPoseFrmMsr")
                .getName();
        final String cartStatusMsrPortName = conditionEvaluatorModule.addInPort("cartStatusMsr")
                .getName();
        final String cartTurnMsrPortName = conditionEvaluatorModule.addInPort("cartTurnMsr")
                .getName();
        final String cartNullSpaceMsrPortName = conditionEvaluatorModule
                .addInPort("cartNullSpaceMsr")
                .getName();

        final String cartPoseFrmCmdT1mPortName = conditionEvaluatorModule
                .addInPort("cartPoseFrmCmdT1m")
                .getName();
        final String cartStatusCmdT1mPortName = conditionEvaluatorModule
                .addInPort("cartStatusCmdT1m")
                .getName();
        final String cartTurnCmdT1mPortName = conditionEvaluatorModule.addInPort("cartTurnCmdT1m")
                .getName();
        final String cartNullSpaceCmdT1mPortName = conditionEvaluatorModule
                .addInPort("cartNullSpaceCmdT1m")
                .getName();

        final String axisQMsrPortName = conditionEvaluatorModule.addInPort("axisQMsr").getName();
        final String axisQCmdT1mPortName = conditionEvaluatorModule.addInPort("axisQCmdT1m")
                .getName();

        spr.addAssignment(
                conditionEvaluatorModule,
                cartPoseFrmMsrPortName,
                observer,
                observer.getMeasuredCartPositionOutport().getName());

        spr.addAssignment(
                conditionEvaluatorModule,
                cartStatusMsrPortName,
                observer,
                observer.getMeasuredStatusOutport().getName());

        spr.addAssignment(
                conditionEvaluatorModule,
                cartTurnMsrPortName,
                observer,
                observer.getMeasuredTurnOutport().getName());

        // Null-space data is only connected for more than six joints; the commanded null-space
        // port follows the same rule further down.
        if(jointCount > 6)
        {
            spr.addAssignment(
                    conditionEvaluatorModule,
                    cartNullSpaceMsrPortName,
                    observer,
                    observer.getMeasuredCartNullSpaceOutport().getName());
        }

        spr.addAssignment(
                conditionEvaluatorModule,
                cartPoseFrmCmdT1mPortName,
                observer,
                observer.getCommandedCartPositionOutport().getName());

        spr.addAssignment(
                conditionEvaluatorModule,
                cartStatusCmdT1mPortName,
                observer,
                observer.getCommandedStatusOutport().getName());

        spr.addAssignment(
                conditionEvaluatorModule,
                cartTurnCmdT1mPortName,
                observer,
                observer.getCommandedTurnOutport().getName());

        if(jointCount > 6)
        {
            spr.addAssignment(
                    conditionEvaluatorModule,
                    cartNullSpaceCmdT1mPortName,
                    observer,
                    observer.getCommandedNullSpaceOutport().getName());
        }

        spr.addAssignment(
                conditionEvaluatorModule,
                axisQMsrPortName,
                observer,
                observer.getMeasuredJointOutport().getName());

        spr.addAssignment(
                conditionEvaluatorModule,
                axisQCmdT1mPortName,
                observer,
                observer.getCommandedJointOutport().getName());
    }

    /**
     * Accepts only an ITriggerAction. A missing tag or any other type throws
     * IllegalArgumentException.
     */
    private static ITriggerAction getTriggerAction(final SunriseMappingToken info)
    {
        Object actionObj = info.getTag(TRIGGER_ACTION_TAG_NAME);
        if(!(actionObj instanceof ITriggerAction))
        {
            throw new IllegalArgumentException("To map a trigger condition the action to be executed"
                    + " must be specified. Supply the action with the '" + TRIGGER_ACTION_TAG_NAME
                    + "' Tag!");
        }
        return (ITriggerAction)actionObj;
    }

    /**
     * Triggers are tied to a motion container. A token with no container, or with a non-motion
     * execution container, throws IllegalStateException.
     */
    private static IMotionContainer getMotionContainer(final SunriseMappingToken info)
    {
        if(info.getContainer() == null)
            throw new IllegalStateException("Unable to get motion container!");

        SunriseExecutionContainer seContainer = info.getContainer();
        if(!(seContainer instanceof SunriseMotionExecutionContainer))
            throw new IllegalStateException("Triggers are only allowed on motion instructions!");

        return ((SunriseMotionExecutionContainer)seContainer).getMotionContainer();
    }

    /**
     * Recurses through complex conditions to any depth, setting the instruction on every
     * MotionCondition it reaches. Other leaf conditions are left untouched.
     */
    private static void setMotionInstructionInCondition(
            final ICondition condition,
            final MotionInstruction motionInstruction)
    {
        if(condition instanceof MotionCondition)
        {
            ((MotionCondition)condition).setMotionInstruction(motionInstruction);
        }
        else if(condition instanceof AbstractComplexCondition)
        {
            final AbstractComplexCondition complexCondition = ((AbstractComplexCondition)condition);
            for(ICondition innerCondition : complexCondition.getConditions())
                setMotionInstructionInCondition(innerCondition, motionInstruction);
        }
    }

    /**
     * Protected and not final, so subclasses may replace stop-condition mapping. The user's
     * original condition is attached to the created stop condition.
     */
    protected void mapStopCondition(final ICondition cond, final SunriseMappingToken info)
    {
        final SPR spr = info.getCurrentSPR();

        final String sunriseCondString = mapToSunriseConditionString(info, cond);
        final SunriseStopCondition sc = spr.addStopCondition(sunriseCondString);
        sc.setUserDefinedStopCondition(cond);
    }

    /**
     * Rising is checked first, so a listener implementing both edge interfaces gets RISING_EDGE. A
     * listener implementing neither, including null, gets ANY_EDGE.
     */
    private static ConditionEvaluatorModule.EdgeOption getEdgeName(
            final IConditionListener listener)
    {
        if(listener instanceof IRisingEdgeListener)
            return ConditionEvaluatorModule.EdgeOption.RISING_EDGE;
        if(listener instanceof IFallingEdgeListener)
            return ConditionEvaluatorModule.EdgeOption.FALLING_EDGE;
        else
            return ConditionEvaluatorModule.EdgeOption.ANY_EDGE;
    }

    /**
     * Removes the on-enable notification of a condition once the SPR becomes
     * ACTIVE.
     *
     */
    private static final class SyncSprStateListenerToInformModules implements ISPRStateListener
    {

        /**
         * The id returned by registerCondition, used to find the notification to remove.
         */
        private final int _conditionId;

        private final ConditionEvaluatorModule _conditionEvaluatorModule;

        private SyncSprStateListenerToInformModules(
                int conditionId,
                ConditionEvaluatorModule conditionEvaluatorModul)
        {
            this._conditionId = conditionId;
            this._conditionEvaluatorModule = conditionEvaluatorModul;

        }

        /**
         * Reacts only to ACTIVE; every other state change is ignored. Because the runtime hook
         * adds one listener per registered condition, each listener removes just its own
         * condition's on-enable notification.
         */
        @Override
        public void onSPRStateChanged(
                final SPRRuntime sprRuntime,
                final SPRState newState)
        {
            if(newState == SPRState.ACTIVE && _conditionEvaluatorModule != null)
                _conditionEvaluatorModule.removeNotificationOnEnable(_conditionId);
        }
    }
}
