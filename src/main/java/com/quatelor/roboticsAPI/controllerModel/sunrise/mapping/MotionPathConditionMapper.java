/*
 * Maps motion path conditions to comparisons on a path trigger value provided by the SPR's motion
 * module. For each condition, a new path trigger parameter is registered on the module that
 * implements IMotionModule. Its name is made unique by the token's trigger counter, and the
 * resulting expression compares that trigger's output against the condition's delay.
 * mapTriggerCondition does the same and also routes the trigger's out port into the SPR's
 * ConditionEvaluatorModule.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.IMotionModule;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class MotionPathConditionMapper extends AbstractConditionMapper
{
	/**
	 * Prefix of the trigger element's name; the rest comes from createMotionPathDFENameSuffix.
	 */
	static private final String TRIGGER_PREFIX = "tTrig_";
        static private final String TRIGGER_NAME = "Path";

    private final static Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(Arrays.asList(new Class<?>[]{
            MotionPathCondition.class,
    }));

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return MAPPING_TYPES;
    }


    @Override
    public String mapToSunriseConditionString(SunriseMappingToken info, ICondition condition)
    {
        if(!(condition instanceof MotionPathCondition))
        {
            throw new IllegalArgumentException("Condition is not a MotionPathCondition:"+condition.toString());
        }
        MotionPathCondition mpc = (MotionPathCondition) condition;
        // The module is found by interface, so whichever module implements IMotionModule in the
        // current SPR is used.
        Module motionModule = info.getCurrentSPR().getModuleWithInterface(IMotionModule.class);

        // Each call registers a fresh trigger, so mapping the same condition twice adds two
        // triggers with different names.
        String dfeShortName = addMotionPathConditionDFEToIpoModule(info, (IMotionModule)motionModule, mpc);
        // The qualified name is the instance name, a dot, then the trigger name, e.g.
        // "Ipo.tTrig_Path3" for an instance named Ipo.
        String dfeLongName = motionModule.getInstanceName() + "." + dfeShortName;

        return getMotionPathConditionString(dfeLongName, mpc);
    }

    @Override
    public String mapTriggerCondition(ICondition condition, SunriseMappingToken info)
    {
        if(!(condition instanceof MotionPathCondition))
        {
            throw new IllegalStateException(String.format("Class '%s' not supported by this mapper", condition.getClass()));
        }
        MotionPathCondition mpc = (MotionPathCondition) condition;
        SPR spr = info.getCurrentSPR();
        Module motionModule = spr.getModuleWithInterface(IMotionModule.class);

        String dfeShortName = addMotionPathConditionDFEToIpoModule(info, (IMotionModule)motionModule, mpc);
        String dfeLongName = motionModule.getInstanceName() + "." + dfeShortName;

        String conditionString = getMotionPathConditionString(dfeLongName, mpc);

        ConditionEvaluatorModule conditionEvaluatorModule = spr.getModule(ConditionEvaluatorModule.class);
        // The evaluator input is named after the qualified trigger name, then connected to the
        // motion module's out port under the short name.
        conditionEvaluatorModule.addInPort(dfeLongName);
        spr.addAssignment(conditionEvaluatorModule.getInPort(dfeLongName), motionModule.getOutPort(dfeShortName));

        return conditionString;
    }    	
    	
    private String addMotionPathConditionDFEToIpoModule(SunriseMappingToken info, IMotionModule motionModule, MotionPathCondition mpc)
    {
        // Checked before the module is used, so a missing motion module fails here with a clear
        // message.
        if(motionModule == null)
        {
            throw new IllegalStateException("Unable to create motion path condition, because no KROSMotionModule module is available!");
        }
	
        String dfeSuffix = createMotionPathDFENameSuffix(info);        
        // A distance of 12.5 and suffix Path3 give "<reference> 12.5000 Path3", with the reference
        // in its toString form. The English locale keeps the decimal point regardless of the
        // default locale.
        String paramValue = String.format(Locale.ENGLISH, "%s %.4f %s", mpc.getReference().toString(), mpc.getDistance(), dfeSuffix);
        String dfeName = String.format(Locale.ENGLISH, "%s%s", TRIGGER_PREFIX, dfeSuffix);
        motionModule.addPathTriggerDFEParameter(paramValue, dfeName);
        return dfeName;
    }

    private String getMotionPathConditionString(String dfeName, MotionPathCondition mpc)
    {
        // The delay is divided by 1000 and printed with six decimals, so a delay of 250 yields
        // "name >= 0.250000".
        double delay = mpc.getDelay() / 1000.;
        return String.format(Locale.ENGLISH, "%s >= %f", dfeName, delay);
    }
    
   private int increaseAndGetTriggerCounter(SunriseMappingToken info)
    {
        // Increments before reading, so a counter of 2 gives 3 and the suffix Path3. The count
        // lives on the token and is shared by all path conditions mapped with it.
        info.setTriggerCounter(info.getTriggerCounter()+1);
        return info.getTriggerCounter();
    }

    private String createMotionPathDFENameSuffix(SunriseMappingToken info)
    {
        int current = increaseAndGetTriggerCounter(info);
        return String.format(Locale.ENGLISH, "%s%d", TRIGGER_NAME, current);
    }
    
    @Override
    public String mapEventCondition(ICondition condition, SunriseMappingToken info) {
            throw new IllegalStateException("todo");
    }    
}
