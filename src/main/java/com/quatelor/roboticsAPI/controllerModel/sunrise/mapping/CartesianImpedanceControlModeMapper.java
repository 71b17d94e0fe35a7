/*
 * Turns a Cartesian impedance mode, or its sine-pattern subclass, into settings and wiring on the
 * robot's pipe and its SPR. normalizeControlMode builds a new mode instance of the same concrete
 * type and fills in a missing spring position from the token's default motion frame.
 * mapControlMode names the pipe and adds the gain and limit parameters, error stop conditions and
 * the spring frame chain. For the sine subclass it also adds a force generator module that feeds
 * the pipe's wrench feed-forward input, and it can extend the token's motion stop condition tag so
 * the motion ends with the pattern.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ForceFunctionGeneratorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.FrameStackerModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianSineImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.Arrays;
import java.util.Collection;

/**
 * Maps a {@link CartesianImpedanceControlMode} to
 * {@link PipeWithControlMode}.
 *
 */
public class CartesianImpedanceControlModeMapper extends RobotMapper {

    @Override
    public Collection<Class<?>> getMappingTypes() {
        // The sine mode is listed separately even though it is a CartesianImpedanceControlMode
        // subclass, so that both types reach this mapper.
        return Arrays.asList(new Class<?>[] { CartesianImpedanceControlMode.class, CartesianSineImpedanceControlMode.class });
    }

    @Override
    protected CartesianImpedanceControlMode normalizeControlMode(final SunriseMappingToken info, final IMotionControlMode originalMode) {

        final CartesianImpedanceControlMode mappedMode;
        // The subclass is tested first so the new instance keeps the sine type; mapControlMode
        // relies on instanceof checks against that type to add the force generator and sine
        // parameters.
        if (originalMode instanceof CartesianSineImpedanceControlMode) {
            mappedMode = new CartesianSineImpedanceControlMode((CartesianSineImpedanceControlMode) originalMode);
        }
        else {
            mappedMode = new CartesianImpedanceControlMode((CartesianImpedanceControlMode) originalMode);
        }

        // Only a missing spring position is filled in; one set by the caller is kept.
        // configureSpringFrame needs this frame as the target of its static transformation.
        if (mappedMode.getSpringPosition() == null) {
            mappedMode.setSpringPosition(info.getDefaultMotionFrame());
        }
        return mappedMode;
    }

    @Override
    protected void mapControlMode(final SunriseMappingToken info, final IMotionControlMode mode, final DeviceMappingResult mapResult) {

        final Robot robot = (Robot) info.getCurrentDevice();
        final SPR spr = info.getCurrentSPR();
        final PipeWithControlMode pipe = mapResult.getPipe();

        // The snapshot may be absent, in which case no speed limit detection flag is set.
        if (info.getDeviceMappingSnapshot() != null) {
            info.getDeviceMappingSnapshot().setNeedImpedanceSpeedLimitDetection(true);
        }

        // The base Cartesian attributes are set for both the plain and the sine mode before any
        // sine-specific modules are added.
        setCartesianImpedanceAttributes(spr, robot, (CartesianImpedanceControlMode) mode, pipe);

        if (mode instanceof CartesianSineImpedanceControlMode) {
            final CartesianSineImpedanceControlMode concreteMode = new CartesianSineImpedanceControlMode(
                    (CartesianSineImpedanceControlMode) mode);
            // The generator is configured from the sine mode and registered as a module of the SPR
            // before its output port is assigned to the pipe.
            final ForceFunctionGeneratorModule forceGenerator = new ForceFunctionGeneratorModule();
            forceGenerator.configure(concreteMode);
            spr.addModule(forceGenerator);
            // Opens the pipe input "wrenchFeedForw" and drives it from the generator's wrench
            // command output.
            final InPort feedForwForceInPort = pipe.addInPort("wrenchFeedForw");
            spr.addAssignment(feedForwForceInPort, forceGenerator.getWrenchCmdOutPort());
            if (concreteMode.getStaysActiveUntilPatternFinished()) {
                // Add stop condition:
                final String motionSc = (String) info.getTag("MOTION_STOP_CONDITION");
                // The pattern condition is built from the generator's instance name. For example,
                // an instance "FFG1" with an existing tag "x > 0" gives "FFG1.forcePhase == 4 && x
                // > 0". With no existing tag, the pattern condition alone is stored.
                final String patternSc = forceGenerator.getInstanceName() + ".forcePhase == 4";
                if (motionSc != null) {
                    info.setTag("MOTION_STOP_CONDITION", patternSc + " && " + motionSc);
                }
                else {
                    info.setTag("MOTION_STOP_CONDITION", patternSc);
                }
                // Marks the token so the motion stop command is deactivated while the pattern must
                // finish.
                info.setTag("DEACTIVATE_MOTION_STOP_COMMAND", Boolean.TRUE);
            }
        }
    }

    /**
     * Each optional array or value is added as a pipe parameter only when the mode provides it.
     * The limit settings for control force, velocity and path deviation also add error stop
     * conditions. These watch the pipe's saturation flags, referred to through its instance name.
     */
    private static void setCartesianImpedanceAttributes(final SPR spr, final Robot robot, final CartesianImpedanceControlMode mode,
            final PipeWithControlMode pipe) {

        pipe.setPipeName(getPipeName((ISunriseRobot) robot, mode));

        if (mode.getDamping() != null) {
            pipe.addParameter("D_xi", new SerializableDoubleArray(mode.getDamping()));
        }
        if (mode.hasNullSpaceDamping()) {
            pipe.addParameter("Null_D", mode.getNullSpaceDamping());
        }
        if (mode.getStiffness() != null) {
            pipe.addParameter("K_x", new SerializableDoubleArray(mode.getStiffness()));
        }
        if (mode.hasNullSpaceStiffness()) {
            pipe.addParameter("Null_K", mode.getNullSpaceStiffness());
        }

        if (mode.getMaxControlForce() != null) {
            pipe.addParameter("maxCtrlForce", new SerializableDoubleArray(mode.getMaxControlForce()));
        }

        // The saturation stop condition is added separately from the maxCtrlForce parameter, so it
        // depends only on the mode's flag.
        if (mode.hasMaxControlForceStopCondition()) {
            spr
                .addStopCondition(pipe.getInstanceName() + ".isCtrlForceSat != 0")
                .markAsErrorStopCondition("Maximum control force exceeded.");
        }

        if (mode.getAdditionalControlForce() != null) {
            pipe.addParameter("wrenchFeedForw", new SerializableDoubleArray(mode.getAdditionalControlForce()));
        }

        // add velocity stop conditions
        if (mode.getMaxCartesianVelocity() != null) {
            final SerializableDoubleArray arr = new SerializableDoubleArray(mode.getMaxCartesianVelocity());
            pipe.addParameter("maxCartVel", arr);
            spr
                .addStopCondition(
                        pipe.getInstanceName() + ".isVelSat != 0")
                .markAsErrorStopCondition("Maximum cartesian velocity exceeded.");
        }

        // max path deviation.
        if (mode.getMaxPathDeviation() != null) {
            final SerializableDoubleArray arr = new SerializableDoubleArray(mode.getMaxPathDeviation());
            pipe.addParameter("maxPathDev", arr);
            spr
                .addStopCondition(
                        pipe.getInstanceName() + ".isPathErrSat != 0")
                .markAsErrorStopCondition("Maximum path deviation exceeded.");
        }

        configureSpringFrame(spr, robot, mode, pipe);
        if (mode instanceof CartesianSineImpedanceControlMode) {
            addSineImpedanceParameters(mode, pipe);
        }

        // This nullspace stiffness range check is added for every Cartesian impedance mode,
        // whatever else is set.
        spr
            .addStopCondition(
                    pipe.getInstanceName() + ".Null_K_OOR != 0")
            .markAsErrorStopCondition("Range of nullspace stiffness is violated.");
    }

    /**
     * The cast holds because the only caller invokes this after an instanceof check on the sine
     * type.
     */
    private static void addSineImpedanceParameters(final CartesianImpedanceControlMode mode, final PipeWithControlMode pipe) {
        final CartesianSineImpedanceControlMode concreteMode = (CartesianSineImpedanceControlMode) mode;
        pipe.addParameter("FeedForwFLim", concreteMode.getForceLimit());
        // The pipe receives its own copy of the position limit array, so later changes to the
        // mode's array do not reach the pipe.
        final double[] posLimit = concreteMode.getPositionLimit().clone();
        pipe.addParameter("FeedForwFPosLimit", posLimit);
    }

    /**
     * Configures the spring frame according to the given mode and robot.
     *
     * @param spr
     *            The spr to configure.
     * @param robot
     *            The robot.
     * @param mode
     *            The mode.
     * @param pipe
     *            The pipe where the spring framed belongs to.
     */
    private static void configureSpringFrame(final SPR spr, final Robot robot, final CartesianImpedanceControlMode mode,
            final PipeWithControlMode pipe) {

        final AbstractFrame springPos = mode.getSpringPosition();
        // robotflange to springpos in split
        final Transformation flange2spring = robot.getFlange().staticTransformationTo(springPos);

        // The flange-to-spring transformation is split into two frame settings joined by an
        // identity, giving the graph outport "robotflange->springpos" that both branches below
        // use.
        spr.getFrameDefinitions().addFrameSetting("robotflange", flange2spring, "springpostmp");
        spr.getFrameDefinitions().addFrameSetting("springpostmp", MatrixTransformation.IDENTITY, "springpos");

        final InPort pipeOffsetPort = pipe.addInPort("cartPoseFrmOffset");
        // Without a reference system, the pipe offset is the flange-to-spring frame alone.
        // Otherwise a frame stacker combines flange-to-reference and flange-to-spring.
        // Flange-to-reference comes from the static base-to-reference transformation and the
        // observer's commanded Cartesian position.
        if (mode.getReferenceSystem() == null) {
            spr.addAssignment(pipeOffsetPort, spr.getFrameDefinitions().getGraphOutport("robotflange->springpos"));
        }
        else {
            // use alternative reference frame for spring
            final RobotObserver observer = new RobotObserver(((ISunriseRobot) robot).getObserverName(), robot.getName(), spr);

            final Transformation robotBase2Reference = robot.getRootFrame().staticTransformationTo(
                    mode.getReferenceSystem());
            spr.getFrameDefinitions().addFrameSetting("robotbase", robotBase2Reference, "referenceSystem");
            spr.getFrameDefinitions().addFrameSetting("robotbase", observer.getCommandedCartPositionOutport(), "robotflange");

            final FrameStackerModule frameStacker = new FrameStackerModule();
            // The stacker gets a fixed instance name, so each SPR receives at most one such
            // reference-system stacker from this mapper.
            frameStacker.setInstanceName("ImpFrameStacker");
            spr.addModule(frameStacker);

            spr.addAssignment(frameStacker.getCartPoseFrmIn1(), spr.getFrameDefinitions().getGraphOutport("robotflange->referenceSystem"));
            spr.addAssignment(frameStacker.getCartPoseFrmIn2(), spr.getFrameDefinitions().getGraphOutport("robotflange->springpos"));

            spr.addAssignment(pipeOffsetPort, frameStacker.getCartPoseFrmOut1());
        }
    }

}
