/*
 * Holds one optional double per axis, for up to 12 axes, plus an optional default value kept apart
 * from the per-axis slots. Two parallel arrays carry the state: _values holds the number and
 * _areValuesSet says whether that slot counts, so a getter throws rather than return an unset
 * slot. Every constructor and setter runs each incoming value through checkValue before storing
 * it.
 */
package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

public class AbstractMotionAxisParams implements IParameter<AbstractMotionAxisParams> {

    private final static int MAX_AXIS_COUNT = 12;
    private double[] _values;
    private boolean[] _areValuesSet;
    /**
     * Read only through getPossibleDefaultValue, which checks the flag below; only the (double,
     * boolean) constructor and setPossibleDefaultValue set it.
     */
    private double _possibleDefaultValue;
    private boolean _isPossibleDefaultValueSet = false;

    private void initializeArrays() {
        _values = new double[MAX_AXIS_COUNT];
        _areValuesSet = new boolean[MAX_AXIS_COUNT];
    }

    /**
     * Hook called on every value before it is stored; here it accepts anything, so a subclass
     * overrides it to throw on values it rejects.
     */
    protected void checkValue(double value) {
        // place holder to be overwritten by subclasses
    }

    /**
     * The value always becomes the default; with setForAll it also fills all 12 slots, otherwise
     * every axis stays unset.
     */
    public AbstractMotionAxisParams(double value, boolean setForAll) {
        checkValue(value);

        _possibleDefaultValue = value;
        _isPossibleDefaultValueSet = true;
        initializeArrays();

        if (setForAll) {
            for (int counter = 0; counter < MAX_AXIS_COUNT; counter++) {
                _values[counter] = value;
                _areValuesSet[counter] = true;
            }
        }

    }

    /**
     * Element i goes to axis i, so {1.0, 2.0} sets axes 0 and 1 and leaves 2 to 11 unset; no
     * default is set.
     */
    public AbstractMotionAxisParams(double[] values) {
        if (values.length > MAX_AXIS_COUNT) {
            throw new IllegalArgumentException("AbstractMotionAxisParams: Number of Vaules can not be > " + MAX_AXIS_COUNT);
        }
        initializeArrays();
        for (int counter = 0; counter < values.length; counter++) {
            checkValue(values[counter]);
            _values[counter] = values[counter];
            _areValuesSet[counter] = true;
        }
    }

    /**
     * Each pair lands at its joint's index, so if two pairs name the same joint the later one
     * wins; no default is set.
     */
    public AbstractMotionAxisParams(KeyValuePairsForJoints... valuePairs) {
        if (valuePairs.length > MAX_AXIS_COUNT) {
            throw new IllegalArgumentException("AbstractMotionAxisParams: Number of Valuepairs can not be > " + MAX_AXIS_COUNT);
        }
        initializeArrays();
        for (KeyValuePairsForJoints pair : valuePairs) {
            checkValue(pair.getJointValue());
            _values[pair.getJoint().toInt()] = pair.getJointValue();
            _areValuesSet[pair.getJoint().toInt()] = true;
        }
    }

    public AbstractMotionAxisParams(KeyValuePairsForJoints valuePair) {
        initializeArrays();
        checkValue(valuePair.getJointValue());
        _values[valuePair.getJoint().toInt()] = valuePair.getJointValue();
        _areValuesSet[valuePair.getJoint().toInt()] = true;
    }

    public boolean isAxisValueSet(JointEnum axis) {
        return _areValuesSet[axis.toInt()];
    }

    public boolean isAxisValueSet(int axis) {
        if (axis >= MAX_AXIS_COUNT) {
            throw new IllegalArgumentException("AbstractMotionAxisParams: Index of axis can not be >= " + MAX_AXIS_COUNT);
        }
        return _areValuesSet[axis];
    }

    /**
     * Throws IllegalAccessError, an Error rather than an exception, when no default was given.
     */
    public double getPossibleDefaultValue() {
        if (!_isPossibleDefaultValueSet)
            throw new IllegalAccessError("AbstractMotionAxisParams:Desired value is not set");
        return _possibleDefaultValue;
    }

    public boolean isPossibleDefaultValueSet() {
        return _isPossibleDefaultValueSet;
    }

    public void setPossibleDefaultValue(double value) {
        checkValue(value);
        _possibleDefaultValue = value;
        _isPossibleDefaultValueSet = true;
    }

    public double getAxisValue(JointEnum axis) {
        if (!_areValuesSet[axis.toInt()]) {
            throw new IllegalAccessError("AbstractMotionAxisParams:Desired value is not set");
        }
        return _values[axis.toInt()];
    }

    public double getAxisValue(int axis) {
        if (axis >= MAX_AXIS_COUNT) {
            throw new IllegalArgumentException("AbstractMotionAxisParams: Index of axis can not be >= " + MAX_AXIS_COUNT);
        }
        if (!_areValuesSet[axis]) {
            throw new IllegalAccessError("AbstractMotionAxisParams:Desired value is not set");
        }
        return _values[axis];
    }

    public void unSetAxisValueForAxis(JointEnum axis) {
        // NaN fills the slot, but reads go through the flag, so getAxisValue now throws for this
        // axis.
        _values[axis.toInt()] = Double.NaN;
        _areValuesSet[axis.toInt()] = false;

    }

    /**
     * Returns this so calls chain, e.g. p.setAxisValue(0, 1.5).setAxisValue(1, 2.0) sets axes 0
     * and 1.
     */
    public AbstractMotionAxisParams setAxisValue(JointEnum axis, double value) {
        checkValue(value);
        _values[axis.toInt()] = value;
        _areValuesSet[axis.toInt()] = true;
        return this;
    }

    public AbstractMotionAxisParams setAxisValue(int axis, double value) {
        if (axis >= MAX_AXIS_COUNT) {
            throw new IllegalArgumentException("AbstractMotionAxisParams: Index of axis can not be >= " + MAX_AXIS_COUNT);
        }
        checkValue(value);
        _values[axis] = value;
        _areValuesSet[axis] = true;
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.common.params.IParameter#value()
     */
    @Override
    public AbstractMotionAxisParams value() {
        return this;
    }

}
