package com.quatelor.roboticsAPI.motionModel.velocityControlled;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.CommandDataSource;

import java.util.Arrays;
import java.util.Locale;

/**
 * <p>
 * Joint velocity controlled motions are controlled by changing the joint velocity at any time
 * </p>
 * A {@link JointVelocityDataSource} holds the commanded joint velocities and notifies its observers when they
 * change.
 * 
 */
public final class JointVelocityDataSource extends CommandDataSource {
    private double[] _commandedJoints;
    /**
     * This lock guards both the contents of _commandedJoints and the replacement of the array in
     * onSetDevice.
     */
    private final Object _arrayLock;

    /**
     * <p>
     * Creates a new instance of an {@link JointVelocityDataSource}
     * </p>
     */
    JointVelocityDataSource() {
        _arrayLock = new Object();
        // The array stays empty until a device is set, so every setter and getter rejects input
        // until then.
        _commandedJoints = new double[0];
    }

    /**
     * Initializes the joint array with the joint count of the given device, which must be a robot.
     */
    @Override
    protected void onSetDevice(final Device device) {
        synchronized (_arrayLock) {
            // The cast throws ClassCastException for a device that is not a Robot. Any previously
            // commanded velocities are discarded and the new array starts at zero.
            _commandedJoints = new double[((Robot) device).getJointCount()];
        }
    }

    private void checkJointIndex(final int jointIndex) {
        // The length is read without the lock, so an onSetDevice call running concurrently can
        // make this check stale.
        if (jointIndex < 0 || jointIndex >= _commandedJoints.length) {
            throw new IllegalArgumentException("Wrong joint index specified. Joint index must be between 0 and "
                    + (_commandedJoints.length - 1));
        }
    }

    /**
     * Gets the current commanded joint velocities (last commanded) stored in {@link JointVelocityDataSource}.<br>
     * <br>
     * The commanded velocities are ordered joint wise. The index of velocities array will be the axis number.
     * 
     * @param velocities
     *            commanded velocities
     * @see #setCommandedVelocities(double...)
     */
    public void getCommandedVelocities(final double[] velocities) {
        if (velocities == null) {
            throw new IllegalArgumentException("velocities is null");
        }

        if (velocities.length != _commandedJoints.length) {
            throw new IllegalArgumentException("velocities have invalid length. Expected " + _commandedJoints.length);
        }

        synchronized (_arrayLock) {
            System.arraycopy(_commandedJoints, 0, velocities, 0, _commandedJoints.length);
        }
    }

    /**
     * Commands new joint velocities. <br>
     * The number of joints depends on the axes count of the motion devices.
     * 
     * @param velocities
     *            commanded velocities
     * @see #getCommandedVelocities(double[])
     */
    public void setCommandedVelocities(final double... velocities) {
        if (velocities == null) {
            throw new IllegalArgumentException("velocities is null");
        }

        if (velocities.length != _commandedJoints.length) {
            throw new IllegalArgumentException("velocities have invalid length. Expected " + _commandedJoints.length);
        }

        synchronized (_arrayLock) {
            System.arraycopy(velocities, 0, _commandedJoints, 0, velocities.length);
        }
        // Observers are notified outside the lock, which avoids holding it during callbacks; they
        // should therefore read the values through getCommandedVelocities.
        onVelocityChanged();
    }

    /**
     * Command a new joint velocity for a specified joint. Other joints are not affected in this operation.
     * 
     * @param jointIndex
     *            Specifies the index of the joint
     * @param velocity
     *            new commanded velocity for the specified joint.
     */
    public void setCommandedVelocity(final int jointIndex, final double velocity) {
        checkJointIndex(jointIndex);

        synchronized (_arrayLock) {
            _commandedJoints[jointIndex] = velocity;
        }
        onVelocityChanged();
    }

    /**
     * Wakes up registered observers and emits velocity change notification.
     */
    private void onVelocityChanged() {
        setChanged();
        notifyObservers("COMMANDED_VELOCITY");
    }

    @Override
    public String toString() {
        final String baseString = super.toString();
        final StringBuilder sb = new StringBuilder(baseString);

        sb.append("\r\nCommanded joints: [");

        boolean first = true;
        for (final double velocity : _commandedJoints) {
            sb.append(String.format(Locale.ENGLISH, "%s%.2f", first ? "" : ", ", velocity));
            first = false;
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public void reset() {
        synchronized (_arrayLock) {
            // Velocities are zeroed and observers are notified before the superclass reset runs,
            // so observers see zero velocities while the source is still in its old state.
            Arrays.fill(_commandedJoints, 0.0);
        }
        onVelocityChanged();
        super.reset();
    }
}
