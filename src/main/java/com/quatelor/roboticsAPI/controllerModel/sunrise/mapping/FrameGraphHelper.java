package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.FrameChain;
import com.quatelor.roboticsAPI.geometricModel.FrameChainElement;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.connections.IFrameConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.ITransformationConnection;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConnection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DynamicFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.FrameDefinitionList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.PredefinedFrames;

/**
 * This helper class ensures a predefined mapping of the frames and their names.
 */
public final class FrameGraphHelper
{
    /**
     * These names come from PredefinedFrames, so the graphs built here use the frame names the
     * controller expects.
     */
    private final static String WORLD = PredefinedFrames.WORLDFRAME.getName();
    private final static String RF = PredefinedFrames.ROBOTBASEFRAME.getName();
    private final static String TF = PredefinedFrames.TASKFRAME.getName();
    private final static String TF_MSR = PredefinedFrames.TASKFRAME_MSR.getName();
    private final static String AF = PredefinedFrames.ALIGNMENTFRAME.getName();
    private final static String AF_MSR = PredefinedFrames.ALIGNMENTFRAME_MSR.getName();
    private final static String AF_CMDT1M = PredefinedFrames.ALIGNMENTFRAME_CMDT1M
            .getName();
    private final static String FF = PredefinedFrames.ROBOTFLANGEFRAME.getName();
    private final static String FF_CMDT1M = PredefinedFrames.ROBOTFLANGEFRAME_CMDT1M
            .getName();
    private final static String FF_MSR = PredefinedFrames.ROBOTFLANGEFRAME_MSR.getName();
    private final static String AUXFRAME = PredefinedFrames.AUXILIARYFRAME.getName();
    private final static String CA = PredefinedFrames.CONTROLACTIONFRAME.getName();

    /**
     * Utility class, never instantiated.
     */
    private FrameGraphHelper()
    {
        super();
    }

    /**
     * Checks that the given frame connection is an active sensor module connection and returns it.
     */
    public static ISunriseSensorModuleConnection validateDynamicFrameConnection(
            final IFrameConnection dynamicFrameConnection)
    {
        // Ensure that the TransformationProvider of the dynamic frame is a sensor
        if (!(dynamicFrameConnection instanceof ISunriseSensorModuleConnection))
        {
            throw new IllegalArgumentException(
                    "TransformationProvider of dynamic frame is not of type "
                            + ISunriseSensorModuleConnection.class);
        }
        else
        {
            final ISunriseSensorModuleConnection sunriseTrafoProvider =
                    (ISunriseSensorModuleConnection) dynamicFrameConnection;

            // Ensure that the frame connection is an active state
            if (!sunriseTrafoProvider.isActive())
            {
                throw new IllegalStateException(
                        "DynamicTransformationProvider is not active");
            }
            return sunriseTrafoProvider;
        }
    }

    public static FrameDefinitionList staticTargetFrameMapping(
            final FrameDefinitionList frameGraph, final Transformation flange2Tool,
            final FrameChain targetToRoot)
    {
        frameGraph.addFrameSetting(WORLD, MatrixTransformation.IDENTITY, RF);
        // TODO set Tool on the real flange frame
        frameGraph.addFrameSetting(FF, flange2Tool, AF);

        frameGraph.addFrameSetting(WORLD, MatrixTransformation.IDENTITY, TF);
        // due to convention target frame will be inverted
        final ITransformation taskFrame2targetFrame = targetToRoot.getTransformation()
                .invert();
        frameGraph.addFrameSetting(TF, taskFrame2targetFrame, CA);

        return frameGraph;
    }

    public static void taskFrameMapping(final FrameDefinitionList frameGraph,
            final SunriseMappingToken info, final SpatialObject robot,
            final DeviceMappingResult robotPorts, final FrameChain targetToRoot,
            final FrameChainElement taskFrame)
    {
        frameGraph.addFrameSetting(RF,
            robotPorts.getObserver().getCommandedCartPositionOutport(), FF_CMDT1M);
        frameGraph.addFrameSetting(RF, robotPorts.getObserver().getMeasuredCartPositionOutport(),
            FF_MSR);

        final Transformation flangeFrameToTCP = SPRUtilities.getToolOffset(robot,
            info.getDefaultMotionFrame());
        frameGraph.addFrameSetting(FF_CMDT1M, flangeFrameToTCP, AF_CMDT1M);
        frameGraph.addFrameSetting(FF_MSR, flangeFrameToTCP, AF_MSR);
        frameGraph.addFrameSetting(WORLD, MatrixTransformation.IDENTITY, RF);
        final FrameChainElement worldFrame = targetToRoot.getRoot();
        // A task frame equal to the chain root means there is no dynamic connection, so both the
        // commanded and the measured task frames are the world.
        if (taskFrame.equals(worldFrame))
        {
            frameGraph.addFrameSetting(WORLD, MatrixTransformation.IDENTITY, TF);
            frameGraph.addFrameSetting(WORLD, MatrixTransformation.IDENTITY, TF_MSR);
        }
        else
        {
            // Throws if the task frame's connection to its parent is not an active sensor
            // connection.
            final ISunriseSensorModuleConnection trafoProvider = validateDynamicFrameConnection(taskFrame
                    .getConnectionToNextFrame());

            final OutPort portDynamicTrafoExpected = trafoProvider
                    .getExpectedSensorValuePort();
            final OutPort portDynamicTrafoCurrent = trafoProvider.getCurrentSensorValuePort();

            final FrameChainElement taskFrameParent = taskFrame.getNext();
            if (taskFrameParent.equals(worldFrame))
            {
                // The expected value feeds the commanded task frame TF, and the current value
                // feeds the measured TF_MSR.
                frameGraph.addFrameSetting(new DynamicFrameSetting(WORLD, portDynamicTrafoExpected,
                        TF));
                frameGraph.addFrameSetting(new DynamicFrameSetting(WORLD, portDynamicTrafoCurrent,
                        TF_MSR));
            }
            else
            {
                // create a auxiliary frame between the parent frame of the task frame and the world frame
                // due to the static path check we can assume that we get a STATIC FrameTrafo
                final Transformation world2Aux = FrameChain.create(worldFrame,
                    taskFrameParent).getTransformation();
                frameGraph.addFrameSetting(WORLD, world2Aux, AUXFRAME);
                frameGraph
                        .addFrameSetting(new DynamicFrameSetting(AUXFRAME,
                            portDynamicTrafoExpected, TF));
                frameGraph
                        .addFrameSetting(new DynamicFrameSetting(AUXFRAME,
                            portDynamicTrafoCurrent, TF_MSR));
            }
        }
    }

    /**
     * Maps the task frame of a target frame, see {@link #searchTaskFrame(AbstractFrame)}.
     */
    public static void taskFrameMapping(final FrameDefinitionList frameGraph,
            final SunriseMappingToken info, final SpatialObject robot,
            final DeviceMappingResult robotPorts, final AbstractFrame taskFrame)
    {
        final FrameChain taskFrameToRoot = FrameChain.create(taskFrame, null);
        taskFrameMapping(frameGraph, info, robot, robotPorts, taskFrameToRoot, taskFrameToRoot.getSource());
    }

    /**
     * Returns the task frame of a target frame: the first frame above the target that is not connected statically
     * to its parent, or the root frame if all frames above the target are.
     */
    public static Frame searchTaskFrame(final AbstractFrame targetFrame)
    {
        AbstractFrame taskFrame = targetFrame;
        while (taskFrame.getParent() != null
                && taskFrame.getTransformationProvider() instanceof ITransformationConnection)
        {
            taskFrame = taskFrame.getParent();
        }
        return (Frame) taskFrame;
    }

    /**
     * Checks that a task frame is not attached to the robot's flange, is connected to the robot and is connected
     * statically to the world.
     */
    public static void checkTaskFrameInWorld(final AbstractFrame taskFrame, final SpatialObject robot)
    {
        searchTaskFrame(FrameChain.create(taskFrame, null), robot, false, true);
    }

    /**
     * Checks the given parameters and returns the top most task frame element.
     * 
     * @param targetToRoot
     *            the {@link FrameChain} from a target frame to the world frame
     * @param robot
     *            the robot whose flange is checked
     * @param allowTaskFrameOnFlange
     *            determines if the task frame may be attached to the flange
     * @param allowOnlyOneDynamicFrameOnPath
     *            determines if a further dynamic frame may be attached to the task frame
     * @return the top most element of the task frame
     */
    public static FrameChainElement searchTaskFrame(final FrameChain targetToRoot,
            final SpatialObject robot, final boolean allowTaskFrameOnFlange,
            final boolean allowOnlyOneDynamicFrameOnPath)
    {
        // The flange is looked up through the IRobotFlange capability, so the robot must provide
        // it.
        if (!allowTaskFrameOnFlange
                && targetToRoot.isOnPath(robot.getCapability(IRobotFlange.class).getFlange()))
        {
            throw new IllegalArgumentException("Task frame is a child of robot flange");
        }

        // check if the target frame has a connection to the robot
        final FrameChain chainToRoot = FrameChain.create(robot.getRootFrame(),
            targetToRoot.getRootFrame());
        if (chainToRoot == null)
        {
            throw new IllegalArgumentException("Target frame has no connection to the robot");
        }

        // search for the task frame, ignore ITransformationConnection
        FrameChainElement it = targetToRoot.getSource();
        while (it.hasNext())
        {
            if (it.getConnectionToNextFrame() instanceof ITransformationConnection)
            {
                it = it.getNext();
                continue;
            }
            else
            {
                if (allowOnlyOneDynamicFrameOnPath)
                {
                    // Everything above the task frame must be static, so only one dynamic frame
                    // may lie on the path.
                    checkStaticConnection(it.getNext(), targetToRoot.getTarget());
                }
                break;
            }
        }

        return it;
    }

    /**
     * Checks if all frames on the path between source and target frame are static.
     */
    private static void checkStaticConnection(final FrameChainElement source,
            final FrameChainElement target)
    {
        final FrameChain taskFrameParentToRoot = FrameChain.create(source, target);
        if (!taskFrameParentToRoot.isStatic())
        {
            // there is already a dynamic frame between the task frame and the robot
            throw new IllegalArgumentException(
                    "Only one dynamic frame allowed in the scenegraph between target and world");
        }
    }
}
