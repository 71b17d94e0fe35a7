/*
 * Extends the execution container with data needed for motion commands: the device, motion frame,
 * batch, motion id and recovery information. At construction, if the device has the joint
 * capability and the command has a motion frame, it finds the robot flange for that frame. It then
 * deep-copies each physical object attached directly to the flange, including load data, frame
 * trees and attached child objects. getRecoveryInformation bundles that snapshot with the most
 * recently set recovery joint position and control mode. Batch, motion id and recovery data are
 * set after construction, so they are null or zero until then.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.functional.SingleElementCollector;
import com.quatelor.functional.SpatialObjectPredicates;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryInformation;
import com.quatelor.roboticsAPI.motionModel.MotionBatch;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link SunriseMotionExecutionContainer} adds to a
 * {@link SunriseExecutionContainer} additional features that are particularly
 * useful for the execution of motion commands, i.e. ObjectFrame support and
 * recovery information.
 */
public class SunriseMotionExecutionContainer extends SunriseExecutionContainer {
    private static final Logger LOG = LoggerFactory.getLogger(SunriseMotionExecutionContainer.class);
    private JointPosition _recoveryPos;
    private IMotionControlMode _recoveryMode;
    private MotionBatch _batch;
    /**
     * Required, and rejected as null in the constructor.
     */
    private final MotionContainer _motionContainer;
    private ObjectFrame _motionFrame;
    /**
     * Stays null when the device lacks IJointDevice or the command has no motion frame.
     */
    private List<PhysicalObject> _physicalObjectSnapshotUnderFlange;
    private long _motionID = 0;
    private IResource _device;

    /**
     * Creates a new {@link SunriseMotionExecutionContainer}
     */
    public SunriseMotionExecutionContainer(final MotionInstruction command,
            final SunriseControllerExecutionService executionService, final MotionContainer motionContainer) {
        // The super constructor runs first, so a null command is rejected there before getDevice
        // is reached.
        super(command, executionService);
        if (motionContainer == null) {
            throw new IllegalArgumentException("Parameter 'motionContainer' is null.");
        }
        _motionContainer = motionContainer;
        _device = command.getDevice();
        _motionFrame = command.getMotionFrame();
        // The snapshot is built from newly created objects, so later changes to the live flange
        // attachments do not alter it.
        if (_device.hasCapability(IJointDevice.class) && command.getMotionFrame() != null) {
            _physicalObjectSnapshotUnderFlange = copyPhysicalObjectsUnderFlange(command.getMotionFrame());
        }
    }

    /**
     * Creates list of snapshots for all physical objects directly attached to flange frame
     */
    private static List<PhysicalObject> copyPhysicalObjectsUnderFlange(ObjectFrame motionFrame) {
        // Find the flange and copy the physical objects attached directly to it
        ObjectFrame flange = findFlangeFrame(motionFrame);
        // A missing flange aborts construction of the container.
        if (flange == null) {
            throw new IllegalStateException("no flange found for motion frame " + motionFrame.getName());
        }
        List<PhysicalObject> objectsUnderFlangeSnapshot = new ArrayList<>();
        // Scans every child of the flange's owner but keeps only physical objects whose parent
        // frame is the flange itself. Objects hanging on other frames of the owner are left out.
        Collection<? extends SpatialObject> childObjects = flange.getOwner().getChildren();
        for (SpatialObject spatialObject : childObjects) {
            ObjectFrame parentObjectFrame = spatialObject.getParentObjectConnection().getParentObjectFrame();
            if (parentObjectFrame.equals(flange)) {
                if (spatialObject instanceof PhysicalObject) {
                    objectsUnderFlangeSnapshot.add(copyPhysicalObjectTree((PhysicalObject) spatialObject));
                }
            }
        }
        return objectsUnderFlangeSnapshot;
    }

    /**
     * Recursive: copies this object, then each physical child subtree, and reattaches every copied
     * child at the matching frames of the copies. Children that are not physical objects are
     * skipped.
     */
    private static PhysicalObject copyPhysicalObjectTree(PhysicalObject source) {
        final PhysicalObject copy = copyObjectWithLoadData(source);
        for (SpatialObject child : source.getChildren()) {
            if (child instanceof PhysicalObject) {
                PhysicalObject copyOfChild = copyPhysicalObjectTree((PhysicalObject) child);
                String sourceFramePath = child.getParentObjectConnection().getChildObjectFrame().getFramePath();
                String targetFramePath = child.getParentObjectConnection().getParentObjectFrame().getFramePath();
                // Frames are located by path because the copied frames are new objects. This works
                // because copyFrameTree recreates every frame under its original name.
                copyOfChild.attach(copyOfChild.findFrame(sourceFramePath), copy.findFrame(targetFramePath));
            }
        }
        return copy;
    }

    private static PhysicalObject copyObjectWithLoadData(final PhysicalObject source) {
        // create a new object and a new LoadData instance
        final PhysicalObject copy = new PhysicalObject(source.getName());
        final LoadData newLoadData = new LoadData();
        // A fresh LoadData filled from the source keeps the copy from sharing the source's
        // instance.
        newLoadData.fill(source.getLoadData());
        copy.setLoadData(newLoadData);
        // The root frame is not copied; the copy's own root frame becomes the parent of the copied
        // child frames.
        for (ObjectFrame childFrame : source.getRootFrame().getChildren()) {
            copyFrameTree(childFrame, copy.getRootFrame(), copy);
        }
        return copy;
    }

    private static ObjectFrame copyFrameTree(final ObjectFrame copyFrom, final ObjectFrame parent,
            final SpatialObject copyTo) {
        // Each frame keeps its name and its transformation relative to its parent, and recursion
        // goes as deep as the frame tree.
        final ObjectFrame copy = copyTo.createFrame(copyFrom.getName(), parent, copyFrom.getTransformationFromParent());
        for (ObjectFrame childFrame : copyFrom.getChildren()) {
            copyFrameTree(childFrame, copy, copyTo);
        }
        return copy;
    }

    private static ObjectFrame findFlangeFrame(ObjectFrame motionFrame) {
        ObjectFrame flange;
        final SpatialObject owner = motionFrame.getOwner();
        SpatialObject flangeObject;
        // The frame's owner is used if it is the flange object itself. Otherwise ancestors are
        // searched for the IRobotFlange capability and the matches are reduced to a single
        // element.
        if (owner.hasCapability(IRobotFlange.class)) {
            flangeObject = owner;
        }
        else {
            flangeObject = (SpatialObject) motionFrame.getOwner()
                    .findObjectsAscending(SpatialObjectPredicates.capabilities(IRobotFlange.class))
                    .stream()
                    .collect(SingleElementCollector.singleElementCollector());
        }
        flange = ((IRobotFlange) flangeObject.getCapability(IRobotFlange.class)).getFlange();
        return flange;
    }

    public ICapabilityContainer getDevice() {
        return _device;
    }

    /**
     * @return The MotionBatch containing the respective MotionContainer.
     */
    public MotionBatch getBatch() {
        return _batch;
    }

    /**
     * @return The MotionContainer for this execution container
     */
    public MotionContainer getMotionContainer() {
        return _motionContainer;
    }

    void setMotionID(long motionID) {
        _motionID = motionID;
    }

    long getMotionID() {
        return _motionID;
    }

    /**
     * @return The ObjectFrame the motion related to this container refers to.
     *         May be null.
     */
    public ObjectFrame getMotionFrame() {
        return _motionFrame;
    }

    public RecoveryInformation getRecoveryInformation() {
        // Builds a new RecoveryInformation on each call, and the snapshot list may be null.
        return new RecoveryInformation(_recoveryPos, _recoveryMode, _physicalObjectSnapshotUnderFlange);
    }

    /**
     * Both values may be null, and the log shows the position in degrees only when one is set.
     */
    public void setRecoveryPosAndControlMode(SPRPrimitive primitive, JointPosition recoveryPosition,
            IMotionControlMode mode) {
        _recoveryPos = recoveryPosition;
        _recoveryMode = mode;
        LOG.debug(
                "New recovery position '{}' and control mode '{}' set for motion execution container '{}' by primitive '{}'.",
                (_recoveryPos != null) ? _recoveryPos.toStringDeg() : "null", mode, this, primitive);
    }

    /**
     * Clears both the recovery position and the control mode.
     */
    void setNullRecoveryPosAndControlMode(SPRPrimitive primitive) {
        JointPosition recoveryPosition = null;
        IMotionControlMode mode = null;
        setRecoveryPosAndControlMode(primitive, recoveryPosition, mode);
    }

    void setBatch(MotionBatch batch) {
        _batch = batch;
    }

}
