package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.Rotation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

public class PositionInformation {
    private Frame _currentCartesianPosition;
    private Frame _commandedCartesianPosition;
    private JointPosition _currentJointPosition;
    private JointPosition _commandedJointPosition;

    private Vector _translationOffset;
    private Rotation _rotationOffset;
    
    /**
     * Constructor for the PositionInformation class.
     * 
     * @param currentCartesianPosition
     *            Current cartesian position
     * @param commandedCartesianPosition
     *            Commanded cartesian position
     * @param currentJointPosition
     *            Current joint position (may be <code>null</code>)
     * @param commandedJointPosition
     *            Commanded joint position (may be <code>null</code>)
     */
    public PositionInformation(Frame currentCartesianPosition,
        Frame commandedCartesianPosition,
        JointPosition currentJointPosition,
        JointPosition commandedJointPosition)
    {
        if(currentCartesianPosition == null) {
            throw new IllegalArgumentException("currentCartesianPosition is null");
        }
        if(commandedCartesianPosition == null) {
            throw new IllegalArgumentException("commandedCartesianPosition is null");
        }
        
        _currentCartesianPosition = currentCartesianPosition;
        _commandedCartesianPosition = commandedCartesianPosition;
        _currentJointPosition = currentJointPosition;
        _commandedJointPosition = commandedJointPosition;
        
        // Offsets start empty and are computed on first access from the two fixed frames.
        _translationOffset = null;
        _rotationOffset = null;
    }

    /**
     * Check whether joint positions are available or not.
     * 
     * @return <code>true</code> if joint positions are available, <code>false</code> otherwise.
     */
    public boolean hasJointPositions() {
        // Both joint positions must be present; if only one is set, this returns false.
        if (_currentJointPosition != null && _commandedJointPosition != null) {
            return true;
        }
        return false;
    }

    /**
     * get the current cartesian frame
     * 
     * @return current cartesian frame
     */
    public Frame getCurrentCartesianPosition() {
        return _currentCartesianPosition;
    }

    /**
     * get the commanded cartesian frame
     * 
     * @return commanded cartesian frame
     */
    public Frame getCommandedCartesianPosition() {
        return _commandedCartesianPosition;
    }

    /**
     * get the current joint position or <code>null</code> if none is available.
     * 
     * @return current joint position or <code>null</code> if none is available.
     * @see #hasJointPositions()
     */
    public JointPosition getCurrentJointPosition() {
        return _currentJointPosition;
    }

    /**
     * get the commanded joint position or <code>null</code> if none is available.
     * 
     * @return commanded joint position or <code>null</code> if none is available.
     * @see #hasJointPositions()
     */
    public JointPosition getCommandedJointPosition() {
        return _commandedJointPosition;
    }

    /**
     * get the translation offset between commanded and current cartesian positions.
     * <code>commandedCartesianPosition</code> - <code>currentCartesianPosition</code>.
     * This corresponds to the difference of the applied relative motion and the motion that
     * has been performed.
     * 
     * @return translation offset between commanded and current cartesian position
     */
    public Vector getTranslationOffset() {
        // Lazy: the first call to either getter fills both offsets, so the transformation is
        // computed only once.
        if(_translationOffset == null) {
            calculateOffsets();
        }
        return _translationOffset;
    }

    /**
     * calculates both offset values from the cartesian frames.
     */
    private void calculateOffsets() {
        // The offset goes from the current frame to the commanded frame, so it is zero when the
        // robot has reached the commanded pose exactly.
        Transformation diffTrafo = getCurrentCartesianPosition()
            .transformationTo(getCommandedCartesianPosition());
        _translationOffset = diffTrafo.getTranslation();
        _rotationOffset = diffTrafo.getRotation();
    }

    /**
     * get the rotation offset between commanded and current cartesian rotation. This corresponds to
     * the difference of the applied relative motion and the motion that has been performed.
     * 
     * @return rotation offset
     */
    public Rotation getRotationOffset() {
        // Shares calculateOffsets with getTranslationOffset, so whichever getter runs first also
        // fills the other value.
        if(_rotationOffset == null) {
            calculateOffsets();
        }
        return _rotationOffset;
    }
}
