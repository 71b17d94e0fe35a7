/*
 * Turns a SetIoAction into modules wired inside the current condition-evaluation SPR, driven by
 * the mapping token's current SPR and its 'ConditionDFEName' tag. Each call adds a new real-time
 * trigger module, reuses or creates the one shared generic IO writer, and links one trigger out
 * port to one writer in port per IO assignment. The condition evaluator's named output then drives
 * the trigger's input, so the writes fire on the configured edge of that condition.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.io.IIoDefinition;
import com.quatelor.roboticsAPI.conditionModel.SetIoAction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBoolean;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Maps a {@link SetIoAction} into a module which can be used in a condition
 * evaluation SPR.
 */
public class SetIoActionMapper extends SunriseMapper
{

	/**
	 * Parameter, port and module names the controller-side modules are looked up by; changing a
	 * string breaks the match with those modules.
	 */
	private static final String REALTIME_IO_TRIGGER_PARAM_NAME = "trigger_edge";
	private final static String REALTIME_IO_TRIGGER_IN_DFE_NAME = "condition_state_in";
	private static final String REALTIME_IO_TRIGGER_MODULE_NAME = "RealTimeIOTriggerAction";
	private final static String GENERIC_IO_WRITER_MODULE_NAME = "GenericIOWriter";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<Class<?>> getMappingTypes()
	{
		return Collections.<Class<?>> singleton(SetIoAction.class);
	}

	@Override
	protected void map(final SunriseMappingToken info)
	{
		// A missing tag yields null, which also fails the instanceof test, so both absent and
		// non-string tags are rejected before any module is added.
		final Object conditionDfeNameTag = info.getTag("ConditionDFEName");
		if (!(conditionDfeNameTag instanceof String))
		{
			throw new IllegalArgumentException("No value found for tag 'ConditionDFEName'");
		}
		final SetIoAction ioAction = (SetIoAction) info.getObjectToMap();
		// Rejecting an empty assignment map here keeps a trigger module with no outputs from being
		// added to the SPR.
		if (ioAction.getIoValueAssignments().isEmpty())
		{
			throw new IllegalArgumentException("At least one IO to modify must be specified");
		}

		final SPR currentSPR = info.getCurrentSPR();
		// Counting the trigger modules already in the SPR gives each new one a distinct instance
		// suffix, e.g. two existing triggers make this one "RealTimeIOTriggerAction_2".
		int count = 0;
		for (Module m : currentSPR.getModules())
		{
			if (m.getName().equals(REALTIME_IO_TRIGGER_MODULE_NAME))
			{
				count++;
			}
		}

		final Module realTimeIoTrigger = new Module(REALTIME_IO_TRIGGER_MODULE_NAME);
		realTimeIoTrigger.setInstanceName(REALTIME_IO_TRIGGER_MODULE_NAME + "_" + count);
		realTimeIoTrigger.addParameter(REALTIME_IO_TRIGGER_PARAM_NAME, mapTriggerEdge(ioAction.getTriggeringEdge()));

		// One writer module serves every SetIoAction in the SPR; it is only created when the first
		// action is mapped.
		Module genericIOWriter = currentSPR.getModule(GENERIC_IO_WRITER_MODULE_NAME);
		if (genericIOWriter == null)
		{
			genericIOWriter = new Module(GENERIC_IO_WRITER_MODULE_NAME);
			currentSPR.addModule(genericIOWriter);
		}

		currentSPR.addModule(realTimeIoTrigger);
		for (Map.Entry<IIoDefinition, Number> ioValuePair : ioAction.getIoValueAssignments().entrySet())
		{
			final IIoDefinition ioDefinition = ioValuePair.getKey();
			final Number value = ioValuePair.getValue();

			// Each IO gets an out port on the trigger that carries the target value as a parameter
			// and an in port on the writer, both named by the IO id and typed by
			// getSerializableIoDataType, so the two sides always match.
			final OutPort outPort = createParametrizedOutPort(realTimeIoTrigger, ioDefinition, value);
			final InPort inPort = createParametrizedInPort(genericIOWriter, ioDefinition);
			currentSPR.addAssignment(inPort, outPort);

		}

		final ConditionEvaluatorModule conditionEvaluator = currentSPR.getModule(ConditionEvaluatorModule.class);
		final String condDFEName = (String) conditionDfeNameTag;

		// Feeds the evaluator output named by the tag into the trigger's condition_state_in input;
		// this link is what makes the trigger react to the condition.
		currentSPR.addAssignment(realTimeIoTrigger, REALTIME_IO_TRIGGER_IN_DFE_NAME, conditionEvaluator, condDFEName);
	}

	/**
	 * Renders the target value in the form the port type expects: ANALOG 1 gives "1.0", INTEGER
	 * 2.7 truncates to "2", and BOOLEAN is true only when intValue() is above zero, so 0.5 and -1
	 * both give "false".
	 */
	private static String getValueAsString(IOTypes ioType, Number value)
	{
		switch (ioType)
		{
		case ANALOG:
			return String.valueOf((value).doubleValue());
		case INTEGER:
		case UNSIGNED_INTEGER:
			return String.valueOf((value).intValue());
		case BOOLEAN:
			return value.intValue() > 0 ? "true" : "false";
		default:
			throw new IllegalArgumentException("Unhandled IO type '" + ioType + "'.");
		}
	}

	/**
	 * The parameter is the enum's ordinal, so reordering or inserting TriggeringEdge constants
	 * changes the value sent to the module.
	 */
	private static int mapTriggerEdge(SetIoAction.TriggeringEdge triggeringEdge)
	{
		return triggeringEdge.ordinal();
	}

	private static OutPort createParametrizedOutPort(Module module, IIoDefinition ioDefinition, Number value)
	{
		final String portName = ioDefinition.getId();
		return OutPort.createParameterizedPort(module, portName, getSerializableIoDataType(ioDefinition.getType()),
				getValueAsString(ioDefinition.getType(), value));
	}

	private static InPort createParametrizedInPort(Module module, IIoDefinition ioDefinition)
	{
		final String portName = ioDefinition.getId();
		return InPort.createParameterizedPort(module, portName, getSerializableIoDataType(ioDefinition.getType()));
	}

	/**
	 * Must cover the same IO types as getValueAsString; any other type throws before a port is
	 * created.
	 */
	private static SerializableType getSerializableIoDataType(IOTypes ioType)
	{
		switch (ioType)
		{
		case ANALOG:
			return new SerializableDouble();
		case INTEGER:
		case UNSIGNED_INTEGER:
			return new SerializableInteger();
		case BOOLEAN:
			return new SerializableBoolean();
		default:
			throw new IllegalArgumentException("Unsupported IO type '" + ioType + "'.");
		}
	}

}
