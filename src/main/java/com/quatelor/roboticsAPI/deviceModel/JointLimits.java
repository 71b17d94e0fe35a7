package com.quatelor.roboticsAPI.deviceModel;

/**
 * Data class for encapsulation the joint limits.
 * 
 */
public final class JointLimits
{

    private final JointPosition _maxJointPosition;
    private final JointPosition _minJointPosition;


    /**
     * Constructor. Creates a Joint limits object holding the minimum and maximum joint positions.
     * 
     * @param maxJointPosition
     *            Maximum joint positions
     * @param minJointPosition
     *            Minimum joint positions
     */
    public JointLimits(final JointPosition maxJointPosition, final JointPosition minJointPosition)
    {
        // Neither limit is checked for null or ordering, so equals and hashCode tolerate null
        // fields.
        _maxJointPosition = maxJointPosition;
        _minJointPosition = minJointPosition;
    }


    /**
     * Returns the maximum joint positions.
     * 
     * @return The maximum joint position.
     */
    public JointPosition getMaxJointPosition()
    {
        return _maxJointPosition;
    }


    /**
     * Returns the minimum joint positions.
     * 
     * @return The minimum joint position.
     */
    public JointPosition getMinJointPosition()
    {
        return _minJointPosition;
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Max is hashed before min, so swapping the two limits normally gives a different hash,
        // consistent with equals treating them as distinct.
        result = prime * result + ((_maxJointPosition == null) ? 0 : _maxJointPosition.hashCode());
        result = prime * result + ((_minJointPosition == null) ? 0 : _minJointPosition.hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        JointLimits other = (JointLimits) obj;
        // Two null limits count as equal, while null and non-null do not.
        if (_maxJointPosition == null)
        {
            if (other._maxJointPosition != null)
            {
                return false;
            }
        }
        else if (!_maxJointPosition.equals(other._maxJointPosition))
        {
            return false;
        }
        if (_minJointPosition == null)
        {
            if (other._minJointPosition != null)
            {
                return false;
            }
        }
        else if (!_minJointPosition.equals(other._minJointPosition))
        {
            return false;
        }
        return true;
    }

}
