/*
 * Turns boolean and range I/O conditions into condition expressions for the current SPR, reading
 * the signal through that SPR's GenericIOModule. mapToSunriseConditionString picks one of two
 * string builders by condition class, and each builder first asks configureGenericIOModule for the
 * out port that carries the signal. For triggers and events, iOConditionHelper also feeds that out
 * port into the SPR's ConditionEvaluatorModule, so the evaluator can read the value the expression
 * names. The GenericIOModule is created lazily and then shared by the I/O conditions mapped into
 * the same SPR.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.io.IIoDefinition;
import com.quatelor.roboticsAPI.conditionModel.BooleanIOCondition;
import com.quatelor.roboticsAPI.conditionModel.IORangeCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.GenericIOModule;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class IOConditionMapper extends AbstractConditionMapper
{
    /**
     * Unmodifiable, so callers cannot alter the shared static collection that getMappingTypes
     * returns.
     */
    private final static Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(Arrays.asList(new Class<?>[]{
            BooleanIOCondition.class, IORangeCondition.class
    }));    

    @Override
    public String mapToSunriseConditionString(SunriseMappingToken info, ICondition condition)
    {
        String retValue;
        if(condition instanceof BooleanIOCondition)
        {
            retValue = getBooleanIOConditionString((BooleanIOCondition)condition, info);
        }else if(condition instanceof IORangeCondition){
            retValue = getIORangeConditionString((IORangeCondition)condition, info);
        }else{
            throw new IllegalStateException(String.format("Class '%s' not supported by this mapper", condition.getClass()));            
        }
        return retValue;
    }

    
    private static String getBooleanIOConditionString(BooleanIOCondition condition, SunriseMappingToken info) {
        OutPort outPort = configureGenericIOModule(condition.getIoDefinition(), info);        
        // For an out port named M.P and a true value this gives "(M.P==btrue)"; a false value
        // gives bfalse instead.
        return String.format(Locale.ENGLISH, "(%s==%s)", outPort.getFullName(), condition.getBooleanIOValue() ? "btrue" : "bfalse");        
    }

    private static String getIORangeConditionString(IORangeCondition condition, SunriseMappingToken info) {
        OutPort outPort = configureGenericIOModule(condition.getIoDefinition(), info);
	// Analog values are compared as they are, while other types are wrapped in int(). A digital
	// range 1..5 on port M.P yields "(int(M.P) >= 1 && int(M.P) <= 5)", with both bounds written
	// in their toString form.
	if(condition.getIoDefinition().getType().equals(IOTypes.ANALOG)){
	   return String.format(Locale.ENGLISH,"(%s >= %s && %s <= %s)", outPort.getFullName(), condition.getMinIOValue().toString(),outPort.getFullName(),condition.getMaxIOValue().toString());
	}else{
	   return String.format(Locale.ENGLISH,"(int(%s) >= %s && int(%s) <= %s)",  outPort.getFullName(), condition.getMinIOValue().toString(),outPort.getFullName(),condition.getMaxIOValue().toString());
	}	    
    }
   
    @Override
    public Collection<Class<?>> getMappingTypes() {
        return MAPPING_TYPES;
    }

    @Override
    public String mapTriggerCondition(ICondition condition, SunriseMappingToken info) {
        return iOConditionHelper(condition,info);
    }

    @Override
    public String mapEventCondition(ICondition condition, SunriseMappingToken info)
    {
        return iOConditionHelper(condition,info);
    }
    
    private String iOConditionHelper(ICondition condition, SunriseMappingToken info)
    {
        SPR spr = info.getCurrentSPR();
           
        // Building the string first also makes sure the GenericIOModule exists in the SPR. The
        // port-name lookup below reads that module without a null check.
        String conditionString = mapToSunriseConditionString(info, condition);
                 
        OutPort genericIOModuleOutPort = null;
        if(condition instanceof BooleanIOCondition) {
            genericIOModuleOutPort = configureGenericIOModule(((BooleanIOCondition)condition).getIoDefinition(), info);
        }else if(condition instanceof IORangeCondition){
            genericIOModuleOutPort = configureGenericIOModule(((IORangeCondition)condition).getIoDefinition(), info);            
        }else{
            throw new UnsupportedOperationException("Condition of type " + condition.getClass().getName() + " is not supported");
        }
          
        // The ConditionEvaluatorModule is expected to be in the SPR already and is used without a
        // null check.
        ConditionEvaluatorModule conditionObserverModule = spr.getModule(ConditionEvaluatorModule.class);
        
        // The in port is named after the qualified out port: the instance name, a dot, then the
        // port name. This gives each I/O signal its own evaluator input.
        String portName = spr.getModule(GenericIOModule.class).getInstanceName() + "." + genericIOModuleOutPort.getName();
        InPort conditionEvaluatorInPort = conditionObserverModule.addInPort(portName);
        
        // Connects the evaluator input to the generic I/O output so the evaluator receives the
        // signal value.
        spr.addAssignment(conditionEvaluatorInPort, genericIOModuleOutPort);
      
        return conditionString ;
  }
    
    private static OutPort configureGenericIOModule(IIoDefinition io, SunriseMappingToken info )
    {
        // Keeps one GenericIOModule per SPR. It is looked up first and only created and added when
        // absent, so repeated conditions reuse it.
        GenericIOModule genericIOModule = info.getCurrentSPR().getModule(GenericIOModule.class); 
        if(genericIOModule == null) {
        	genericIOModule = new GenericIOModule();
        	info.getCurrentSPR().addModule(genericIOModule);
        }
        
        // Returns the out port that the module provides for this I/O definition.
        return genericIOModule.configureIoValue(io);
    }
}
