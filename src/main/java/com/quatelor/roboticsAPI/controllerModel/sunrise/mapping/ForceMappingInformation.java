package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.FrameChain;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.FrameDefinitionList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.FrameStackerModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.TwistWrenchTrafoModule;

/**
 * Encapsulates a single force mapping for later analysis. </br>
 * At the moment it doesn't support multiple twist wrench transforms per force sensor.
 */
public final class ForceMappingInformation
{
    /**
     * The id suffixes every frame and module name this mapping adds to the SPR, so two mappings in
     * one SPR must have different ids or their names collide.
     */
    private final int _id;
    private final SPR _spr;
    private final Robot _robot;
    private final RobotObserver _observer;
    private String _forceConditionString;

    /**
     * Set on the first call to addTwistWrenchTrafo and never reset, so each instance holds at most
     * one twist wrench transform.
     */
    private boolean _hasTwistWrenchtrafo = false;
    private OutPort _forcePort;
    private OutPort _variancePort;
    private TwistWrenchTrafoModule _twistWrenchTrafo;

    /**
     * Until addTwistWrenchTrafo is called, the force and variance ports are the observer's raw
     * measured outputs.
     */
    public ForceMappingInformation(final int id, final SPR spr, final Robot robot,
        final RobotObserver observer)
    {
        _id = id;
        _spr = spr;
        _robot = robot;
        _observer = observer;
        _forcePort = observer.getMeasuredForceOutport();
        _variancePort = observer.getForceVarianceOutport();
    }

    public OutPort getForcePort()
    {
        return _forcePort;
    }

    public OutPort getVariancePort()
    {
        return _variancePort;
    }

    /**
     * @param measureFrame
     *            The frame at which the measurement takes place.
     * @param orientationFrame
     *            The frame that defines the orientation where the measurements are oriented to.
     */
    public void addTwistWrenchTrafo(final Frame measureFrame, final Frame orientationFrame)
    {
        // A second call would add frame settings and modules under the same id-based names, and it
        // would chain the transform on ports that are already replaced.
        if (_hasTwistWrenchtrafo)
            throw new IllegalStateException("this method can only be called once");

        _hasTwistWrenchtrafo = true;

        // to avoid naming conflicts with multiple twist wrench transforms in one sc graph,
        // all defined transforms get a unique ID (same as condition mapping)
        final String flangeFrameId = new StringBuilder("FlangeSC").append(_id).toString();
        final String measureFrameId = new StringBuilder("MeasureSC").append(_id).toString();
        final String orientationFrameId = new StringBuilder("OrientationSC").append(_id).toString();

        final FrameDefinitionList sprFrames = _spr.getFrameDefinitions();

        // add static offsets for TwistWrenchTrafo
        // first, add offset frame for given measure frame
        FrameChain flange2MeasureFrame = _robot.getFlange().findFrameChainTo(measureFrame);

        // The measure offset is written into the SPR once as a fixed transformation, so any moving
        // link between flange and measure frame is rejected.
        if (!flange2MeasureFrame.isStatic())
        {
            throw new IllegalArgumentException(
                "No static path found between flange and given measurement frame: " + measureFrame);
        }

        final String helperFrameId = new StringBuilder("HelperSC").append(_id).toString();
        final Transformation flangeMsrTrafo = flange2MeasureFrame.getTransformation();
        // The identity step through the helper frame lets the measure frame hang below its own
        // node instead of directly below the flange node.
        sprFrames.addFrameSetting(flangeFrameId, flangeMsrTrafo, helperFrameId);
        sprFrames.addFrameSetting(helperFrameId, MatrixTransformation.IDENTITY, measureFrameId);

        // now add offset frame for given orientation frame
        // first try to find static path from flange directly (only possible, if flange and lbr base
        // are connected statically, e.g. OintentedOrientation with flange on base)
        FrameChain flange2OrientationFrame = _robot.getFlange().findFrameChainTo(orientationFrame);

        // A null chain falls through to the else branch and is rejected there, because that branch
        // checks for null first.
        if (flange2OrientationFrame != null && flange2OrientationFrame.isStatic())
        {
            // static path found
            final String helper2FrameId = new StringBuilder("Helper2SC").append(_id).toString();
            final Transformation flangeBaseTrafo = flange2OrientationFrame.getTransformation();
            sprFrames.addFrameSetting(flangeFrameId, flangeBaseTrafo, helper2FrameId);
            sprFrames.addFrameSetting(helper2FrameId, MatrixTransformation.IDENTITY, orientationFrameId);
        }
        else
        {
            // there is no static path from flange, as we most likely do not know the
            // position of the robot (e.g.
            // RotateATGooseneckRobot-Trafo); we have to use the base frame as orientation
            final FrameChain root2OrientationFrame = _robot.getRootFrame().findFrameChainTo(
                orientationFrame);

            if (flange2OrientationFrame == null || !root2OrientationFrame.isStatic())
            {
                /*
                 * orientation frame is
                 * a) not on the same path
                 * or
                 * b) there is no static path between lbr base and orientation frame
                 */
                throw new IllegalArgumentException(
                    "No static path found between flange and given orientation frame "
                        + "or roboter root and given orientation frame. Orientation frame: "
                        + orientationFrame);
            }

            // static path found
            final Transformation robrootBaseTrafo = root2OrientationFrame.getTransformation();
            final String robrootId = new StringBuilder("RobRootSC").append(_id).toString();
            final OutPort robTrafoPort = _observer.getMeasuredCartPositionOutport();
            // The flange node is placed under the robot root from the measured Cartesian position,
            // so the flange-to-orientation path becomes live while the orientation offset from the
            // root stays fixed.
            sprFrames.addFrameSetting(robrootId, robTrafoPort, flangeFrameId);
            sprFrames.addFrameSetting(robrootId, robrootBaseTrafo, orientationFrameId);
        }

        // add operation mode capable twist wrench trafo
        _twistWrenchTrafo = new TwistWrenchTrafoModule();
        _twistWrenchTrafo.setInstanceName(new StringBuilder("TwistWrenchTrafo").append(_id)
                .toString());
        _spr.addModule(_twistWrenchTrafo);

        // add & fill frame stacker
        final FrameStackerModule frameStacker = new FrameStackerModule();
        frameStacker.setInstanceName(new StringBuilder("FrameStacker").append(_id).toString());
        _spr.addModule(frameStacker);

        // Graph outports are named "source->target". The frame IDs set above must match these
        // strings exactly.
        _spr.addAssignment(frameStacker.getCartPoseFrmIn1(), sprFrames.getGraphOutport(
            new StringBuilder(flangeFrameId).append("->").append(orientationFrameId).toString()));
        _spr.addAssignment(frameStacker.getCartPoseFrmIn2(), sprFrames.getGraphOutport(
            new StringBuilder(flangeFrameId).append("->").append(measureFrameId).toString()));

        // add assignments for twist wrench trafo
        _spr.addAssignment(_twistWrenchTrafo.getOffsetFrameInPort(),
            frameStacker.getCartPoseFrmOut1());
        // The force and variance outputs are read again from the observer here, not through
        // _forcePort, so the transform always takes the raw values as input.
        _spr.addAssignment(_twistWrenchTrafo.getWrench1InPort(),
            _observer.getMeasuredForceOutport());
        _spr.addAssignment(_twistWrenchTrafo.getWrench2InPort(),
            _observer.getForceVarianceOutport());

        // change force and variance port to twist wrench trafo outports (because we override this
        // variables, the condition mapping behaves correctly, without having to care about the
        // transformation)
        _forcePort = _twistWrenchTrafo.getWrench1OutPort();
        _variancePort = _twistWrenchTrafo.getWrench2OutPort();
    }

    /**
     * Returns null until addTwistWrenchTrafo has been called.
     */
    public Module getTwistWrenchModuleInstance()
    {
        return _twistWrenchTrafo;
    }

    public void setForceConditionString(final String forceConditionString)
    {
        _forceConditionString = forceConditionString;
    }

    public String getForceConditionString()
    {
        return _forceConditionString;
    }
}
