package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pre-configured module that allows inspecting dataflow entities for given conditions. Each registered condition
 * gets an edge option, a {@link NotificationType} and flags for initial enabling and snapshot data.
 */
public final class ConditionEvaluatorModule extends Module {

    private static final String MODULE_NAME = "ConditionEvaluator";

    private static final String INSTANCE_NAME = "CE";

    private static final String ENABLED_ON_START = "EnabledOnStart";

    private static final String NOTIFY_ON_ENABLE = "NotifyOnEnable";

    private static final String NOTIFY_ON_MISSED_EVENTS = "NotifyOnMissedEvents";

    private static final String PROVIDE_SNAPSHOT_DATA = "ProvideSnapshotData";

    public enum EdgeOption {
        /**
         * Triggers on every change of the condition's state.
         */
        ANY_EDGE,
        /**
         * Triggers only when the condition's state changes from true to false.
         */
        FALLING_EDGE,
        /**
         * Triggers only when the condition's state changes from false to true.
         */
        RISING_EDGE,
    }

    private int _conditionCounter = 0;

    /**
     * Configures the ConditionEvaluatorModule with a default instance name.
     */
    public ConditionEvaluatorModule() {
        super(MODULE_NAME);
        setInstanceName(INSTANCE_NAME);
        // needs some initialization for determining the parameter type
        addParameter(ENABLED_ON_START, "");
        addParameter(NOTIFY_ON_ENABLE, "");
        addParameter(NOTIFY_ON_MISSED_EVENTS, "");
        addParameter(PROVIDE_SNAPSHOT_DATA, "");
    }

    /**
     * Configures the ConditionEvaluatorModule with a default instance name and adds an in port with the given name.
     * 
     * @param dfeName The name of the in port to add.
     */
    public ConditionEvaluatorModule(String dfeName) {
        this();
        addInPort(dfeName);
    }

    /**
     * Registers a condition that will be evaluated by the ConditionEvaluator module.
     * 
     * @param edgeOption Defines the edge option of the condition. See {@link EdgeOption} for details.
     * @param condition The condition.
     * @param notificationType The type of notification. See {@link NotificationType} for details.
     * @param enabledOnStart Activates or deactivates the condition initially.
     * @param provideSnapshotData Determines whether snapshot data should be provided for the condition.
     * @return The unique id of the registered condition.
     */
    public int registerCondition(EdgeOption edgeOption, String condition, NotificationType notificationType,
        boolean enabledOnStart, boolean provideSnapshotData) {
        // Conditions are grouped in one list parameter per edge option, while ids count across all
        // options, so an id is not a list position.
        appendParameter(translate(edgeOption), condition);
        // Ids start at 1 and increase by one per registration; they are never reused.
        _conditionCounter++;
        // Every registration writes a character into each bit string, keeping all strings the same
        // length as the condition count.
        setNotificationType(_conditionCounter, notificationType);
        setConditionParameterBit(_conditionCounter, ENABLED_ON_START, enabledOnStart);
        setConditionParameterBit(_conditionCounter, PROVIDE_SNAPSHOT_DATA, provideSnapshotData);
        return _conditionCounter;
    }

    @SuppressWarnings("all")
    private final static String translate(EdgeOption edgeOption) {
        switch (edgeOption) {
        case ANY_EDGE:
            return "AnyEdge";
        case FALLING_EDGE:
            return "FallingEdge";
        case RISING_EDGE:
            return "RisingEdge";
        default:
            throw new IllegalArgumentException("Could not tranlsate EdgeOption" + edgeOption);
        }
    }

    /**
     * Removes the notification on enable from the condition with the given id. Unknown ids are ignored.
     * 
     * @param id Unique id of the condition.
     */
    public void removeNotificationOnEnable(int id) {
        // Ids outside 1 to the count of registered conditions are ignored silently.
        if (id < 1 || id > _conditionCounter) {
            return;
        }
        setConditionParameterBit(id, NOTIFY_ON_ENABLE, false);
    }

    private void setNotificationType(int id, NotificationType notificationType) {
        switch (notificationType) {
        case EDGES_ONLY:
        case ON_ENABLE:
        case MISSED_EVENTS:
        case ALL:
            // ON_ENABLE sets only NotifyOnEnable, MISSED_EVENTS only NotifyOnMissedEvents, ALL
            // both and EDGES_ONLY neither.
            setConditionParameterBit(id, NOTIFY_ON_ENABLE, (notificationType == NotificationType.ON_ENABLE)
                || (notificationType == NotificationType.ALL));
            setConditionParameterBit(id, NOTIFY_ON_MISSED_EVENTS, (notificationType == NotificationType.MISSED_EVENTS)
                || (notificationType == NotificationType.ALL));
            return;
        default:
            throw new IllegalArgumentException("NotificationType " + notificationType + " is not supported!");
        }
    }

    private Parameter<String> getStringParameter(String name) {
        return (Parameter<String>) tryGetParameter(name);
    }

    // the bit string holds one character per condition, condition 1 being the rightmost
    @SuppressWarnings("all")
    private void setConditionParameterBit(int conditionId, String parameterName, boolean value) {
        // Reversing lets index conditionId - 1 address the condition from the right; missing
        // positions are padded with '0'. Example: "1" with id 3 set true becomes "101".
        if (conditionId < 1) {
            throw new IllegalArgumentException("Invalid condition id " + conditionId);
        }
        String param = getStringParameter(parameterName).getValue();
        StringBuilder sb = new StringBuilder(param);
        sb.ensureCapacity(conditionId);
        sb = sb.reverse();
        while (conditionId > sb.length()) {
            sb.append('0');
        }
        sb.setCharAt(conditionId - 1, value ? '1' : '0');
        sb = sb.reverse();
        getStringParameter(parameterName).setValue(sb.toString());
    }

    /**
     * Creates the list parameter on first use, then appends the value to the same list.
     */
    private <T> void appendParameter(String name, T value) {
        Parameter<List<T>> conditions = (Parameter<List<T>>) tryGetParameter(name);
        if (conditions == null) {
            conditions = addParameter(name, new ArrayList<T>());
        }
        conditions.getValue().add(value);
    }

}
