package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.AbstractSunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.CartesianVelocityLimiter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.OverrideMappingHelper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * Static helpers that wire stop conditions and override limiting into spline motion SPRs.
 */
public class SplineMotionMappingHelper {
    
    /**
     * Adds the finish now stop condition to a spline motion SPR.
     * 
     * @param spr
     *            spline motion SPR.
     * @param stopEvaluator
     *            stop evaluator module.
     * @param robotPorts
     *            device mapping result
     */
    public static void addFinishNowStopCondition(final SPR spr, final StopEvaluatorModule stopEvaluator,
        final DeviceMappingResult robotPorts) {
        
        final InPort finishMaintaining = robotPorts.getPipe().getFinishMaintainingInport();
        // An assignment that already exists for the finish maintaining port is reused, so a
        // repeated call doesn't add a second assignment.
        Assignment finishMaintainingAssignment = spr.getAssignmentByInPort(finishMaintaining);

        // assign finish maintaining in port to the stop evaluator closeBrakesOut
        if (finishMaintainingAssignment == null) {
            finishMaintainingAssignment = spr.addAssignment(finishMaintaining, stopEvaluator.getCloseBrakesOut());
        }

        StringBuilder closeBrakes = new StringBuilder();
        closeBrakes.append(finishMaintainingAssignment.getOutPort().getFullName());
        // Builds a condition that stops the SPR once the out port feeding finish maintaining turns
        // true. That port is the stop evaluator's close brakes output only when this method made
        // the assignment.
        closeBrakes.append(" ==b true");
        final SunriseStopCondition sc = spr.addStopCondition(closeBrakes.toString());
        // Marked as a Stop 1 condition.
        sc.markAsStop1StopCondition();
    }
    
    /**
     * Adds a {@link CartesianVelocityLimiter} module to an SPR.
     * 
     * @param robot
     *            robot for cartesian velocity limiter module.
     * @param spr
     *            spr to add the module to.
     * @param motionModule
     *            motion module to connect to the cartesian velocity limiter module.
     * @param appStateModule
     *            application state module.
     */
    public static void addCartVelLimiter(final Robot robot, final SPR spr,
            final OverrideMappingHelper motionModule, final ApplicationStateModule appStateModule) {
        final CartesianVelocityLimiter cartVelocityLimiterModule = new CartesianVelocityLimiter(robot, false);
        spr.addModule(cartVelocityLimiterModule);
        // A null application state module leaves the limiter's desired override input without an
        // inter-SPR assignment.
        if (appStateModule != null) {
            // Shared SPR
            spr.addInterSprAssignment(cartVelocityLimiterModule.getOvDes(), appStateModule.getEffectiveOverrideOut());
        }
        cartVelocityLimiterModule.addCartesianVelocityAssignment(spr);
        // Loose assignments link the limiter's feedback inputs to the motion module's actual
        // override and axis command outputs.
        spr.addLooseAssignment(cartVelocityLimiterModule.getOvAct(), motionModule.getOverrideActOut());
        spr.addLooseAssignment(cartVelocityLimiterModule.getAxIn(), motionModule.getAxCmdOut());
        // The tool is connected only for spline motion modules; for other motion modules the
        // limiter's tool input stays unassigned here.
        if (motionModule instanceof SplineMotionModule) {
            spr.addLooseAssignment(cartVelocityLimiterModule.getTool(), ((SplineMotionModule) motionModule).getToolOut());
        }
        // The limited override goes back into the motion module's override command input, closing
        // the override loop.
        spr.addAssignment(motionModule.getOverrideCmdIn(), cartVelocityLimiterModule.getOvOut());
    }

    /**
     * @param controller
     *            controller to access.
     * @return the application state module of the controller.
     */
    public static ApplicationStateModule getApplicationStateModule(final Controller controller) {
        if (controller instanceof AbstractSunriseController) {
            SPR spr = ((AbstractSunriseController) controller).getApplicationStateSPR();
            if (spr != null) {
                return spr.getModule(ApplicationStateModule.class);
            }
            // A Sunrise controller without an application state SPR is an error. Controllers of
            // any other type return null.
            throw new IllegalStateException("ApplicationStateSPR does not exists!");
        }
        return null;
    }
    

}
