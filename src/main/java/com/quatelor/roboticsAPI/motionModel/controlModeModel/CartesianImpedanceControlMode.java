package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.roboticsAPI.geometricModel.CartDOF;
import com.quatelor.roboticsAPI.geometricModel.Frame;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 <p>
 The Cartesian Impedance Control Mode is one of the impedance control modes.
 It can be compared to a real spring where the valid robot tool moves around. 
 The properties for the Cartesian space spring functionality are given in the Cartesian impedance control mode 
 in the following manner:
 </p>
 <p>
 - Stiffness for translational directions (x, y, z) ∈ [0, 5000] N/m <br>
 - Stiffness for rotational directions (a, b, c) ∈ [0, 300] Nm/rad <br>
 - Damping for all directions (x, y, z, a, b, c) ∈ [0.1, 1.0] <br>
 - Reference-system-frame <br>
</p>
 <p>
 New {@link CartesianImpedanceControlMode} instances are created via the {@link #CartesianImpedanceControlMode()} and
 {@link #CartesianImpedanceControlMode(CartesianImpedanceControlMode)} constructors. The
 methods for setting and getting values are mirroring the parameters that belong to the impedance control mode
 </p>
 */
public class CartesianImpedanceControlMode extends AbstractImpedanceControlMode {

    /**
     * Sets the parameters for one or more given CartDOF forming one internal set. Instances are requested by calling
     * {@link CartesianImpedanceControlMode#parametrize(CartDOF...)}.
     * 
     */
    public class CartImpBuilder {
        /**
         * A list of CartDOF to which the setter methods will be applied
         */
        protected List<CartDOF> _dofCollection = new LinkedList<CartDOF>();
        
        /**
         * Constructor of the impedance control mode builder class. All parameters set with the setter methods of this
         * class will be set for each given DOF. The composite DOFs ALL, TRANSL and ROT are expanded into their basic DOFs.
         * 
         * @param cartesianDegreeOfFreedom
         */
        public CartImpBuilder(CartDOF... cartesianDegreeOfFreedom) {
            // Composite DOFs expand to their basic DOFs; naming both ALL and X adds X twice, which
            // only rewrites the same slot.
            for (CartDOF cartDOF : cartesianDegreeOfFreedom) {
                if (CartDOF.ALL == cartDOF) {
                    _dofCollection.add(CartDOF.X);
                    _dofCollection.add(CartDOF.Y);
                    _dofCollection.add(CartDOF.Z);
                    _dofCollection.add(CartDOF.A);
                    _dofCollection.add(CartDOF.B);
                    _dofCollection.add(CartDOF.C);
                } else if (CartDOF.TRANSL == cartDOF) {
                    _dofCollection.add(CartDOF.X);
                    _dofCollection.add(CartDOF.Y);
                    _dofCollection.add(CartDOF.Z);
                } else if (CartDOF.ROT == cartDOF) {
                    _dofCollection.add(CartDOF.A);
                    _dofCollection.add(CartDOF.B);
                    _dofCollection.add(CartDOF.C);
                } else {
                    _dofCollection.add(cartDOF);
                }
            }
        }
        
        /**
         * Sets the cartesian stiffness value for the given translational and rotational dof.
         * 
         * @param stiffness
         *            : along and around the given dof (in N/m and Nm/rad).
         * @return object which it was called on
         * 
         * @throws IllegalArgumentException
         *             (i) if at least one dof (x, y, or z) < 0.0 or > 5000.0
         *             (ii) if at least one dof (a, b, or c) < 0.0 or > 300.0
         */
        public CartImpBuilder setStiffness(double stiffness) {
            // Range checks run per DOF, so with TRANSL and ROT together a value of 1000 passes for
            // X but throws at A. Slots set before the throw keep the new value.
            for (CartDOF d : _dofCollection) {
                if (d.isTranslDof() && (stiffness < 0 || stiffness > 5000)) {
                    throw new IllegalArgumentException(
                            "Stiffness value for x, y or z exceeds valid range ([0.0, 5000]).");
                }
                if (d.isRotDof() && (stiffness < 0 || stiffness > 300)) {
                    throw new IllegalArgumentException(
                            "Stiffness value for a, b or c exceeds valid range ([0.0, 300]).");
                }
                // toInt indexes the six-slot arrays in the order x, y, z, a, b, c.
                _stiffness[d.toInt()] = stiffness;
            }
            return this;
        }
        
        /**
         * Sets the Cartesian damping parameter for the given dof.
         * 
         * @param damping
         *            (unitless) damping value d∈[0.1, 1.0]
         * @return the used @{CartImpBuilder} to preserve the possibility of chaining these calls
         * @throws IllegalArgumentException
         *             (i) if at least one damping value < 0.1 or > 1.0
         */
        public CartImpBuilder setDamping(double damping) {
            for (CartDOF d : _dofCollection) {
                // The range test does not depend on the DOF, yet it sits inside the loop, so with
                // no DOFs even an out-of-range value is accepted.
                if (damping < 0.1 || damping > 1.0) {
                    throw new IllegalArgumentException("One or more damping values exceed the valid range ([0.1, 1]).");
                }
                _damping[d.toInt()] = damping;
            }
            return this;
        }
        
        /**
         * The additional control force for the given dof. If no additional control force was set before, the values
         * of all other dof are zero.
         * 
         * @param force
         *            the command force for the given dof
         * @return object which it was called on
         */
        public CartImpBuilder setAdditionalControlForce(double force) {
            // When first created, the array is all zeros, so DOFs not named here get zero force.
            if (_additionalControlForce == null) {
                _additionalControlForce = new double[6];
            }
            for (CartDOF d : _dofCollection) {
                _additionalControlForce[d.toInt()] = force;
            }
            return this;
        }
        
        /**
         * The given double value represents the maximum Cartesian velocity for the given dof (in m/s, rad/s) to be
         * performed during the motion.
         * 
         * @param maxCartVel
         *            the maximum cartesian velocity for the given dof (in m/s, rad/s)
         * @return object which it was called on
         * @throws IllegalArgumentException
         *             if at least one given maximum cartesian velocity for the dof is negative
         */
        @Deprecated
        public CartImpBuilder setMaxCartesianVelocity(double maxCartVel) {
            // Only a negative value is rejected; there is no upper bound.
            if (maxCartVel < 0) {
                throw new IllegalArgumentException(
                        "One or more maximum cartesian velocity values are negative.");
            }
            if (_maxCartesianVelocity == null) {
                _maxCartesianVelocity = new double[6];
            }
            for (CartDOF d : _dofCollection) {
                _maxCartesianVelocity[d.toInt()] = maxCartVel;
            }
            return this;
        }
        
        /**
         * The given value represents the maximum Cartesian control force for the given dof (in N, Nm) to be performed
         * during the motion.
         * 
         * @param maxContrForce
         *            the maximum cartesian control force for the given dof (in N, Nm)
         * @param addStopCondition
         *            if <code>true</code> adds an evaluation of the max control force to the stop condition stack
         * @return object which it was called on
         * @throws IllegalArgumentException
         *             if at least one given maximum control force for the dof is negative
         */
        @Deprecated
        public CartImpBuilder setMaxControlForce(double maxContrForce, boolean addStopCondition) {
            if (maxContrForce < 0) {
                throw new IllegalArgumentException(
                        "One or more maximum control force values are negative.");
            }
            if (_maxControlForce == null) {
                _maxControlForce = new double[6];
            }
            for (CartDOF d : _dofCollection) {
                _maxControlForce[d.toInt()] = maxContrForce;
                // The flag is shared by all DOFs, so the last call decides it; with no DOFs it is
                // left unchanged.
                _setMaxControlForceStopCondition = addStopCondition;
            }
            return this;
        }
        
        /**
         * The given value represents the maximum admissible Cartesian path deviation for the given dof (in m, rad).
         * 
         * @param maxPathDeviation
         *            the maximum path deviation for the Cartesian dof (in m and rad)
         * @return object which it was called on
         * @throws IllegalArgumentException
         *             if at least one given maximum path deviation for the dof is negative
         */
        @Deprecated
        public CartImpBuilder setMaxPathDeviation(double maxPathDeviation) {
            if (maxPathDeviation < 0) {
                throw new IllegalArgumentException(
                        "One or more maximum path deviation values are negative.");
            }
            if (_maxPathDeviation == null) {
                _maxPathDeviation = new double[6];
            }
            for (CartDOF d : _dofCollection) {
                _maxPathDeviation[d.toInt()] = maxPathDeviation;
            }
            return this;
        }
    }
    
    /**
     * Creates a @{link CartImpBuilder} object needed to parameterize the instance of the
     * {@link CartesianImpedanceControlMode} for the given Cartesian space degrees of freedom.
     * 
     * @param degreeOfFreedom
     *            the degree of freedoms to parametrize
     * @return a @{link CartImpBuilder} instance to configure all wanted Cartesian space degree of freedom parameters
     */
    public CartImpBuilder parametrize(CartDOF... degreeOfFreedom) {
        return new CartImpBuilder(degreeOfFreedom);
    }
    
    /**
     * The defaults are 2000 N/m for translation and 200 Nm/rad for rotation, both inside the
     * setter ranges.
     */
    private double[] _stiffness = { 2000, 2000, 2000, 200, 200, 200 };
    private double[] _damping = { 0.7, 0.7, 0.7, 0.7, 0.7, 0.7 };
    /**
     * A null here means the limit is not set; the builder and setters create the array on first
     * use.
     */
    private double[] _maxCartesianVelocity = null;
    private double[] _maxControlForce = null;
    private double[] _maxPathDeviation = null;
    private Double _nullSpaceStiffness = null;
    private Double _nullSpaceDamping = null;
    // ----------------------------------------
    // - Additional parameters for force caused
    // - Cartesian movements:
    // ----------------------------------------
    private double[] _additionalControlForce = null;
    private Frame _springPosition = null;
    private Frame _referenceSystem = null;
    /**
     * This flag is not part of equals or hashCode.
     */
    private boolean _setMaxControlForceStopCondition;

    /**
     * Constructs a Cartesian impedance control mode with the default stiffness and damping values
     */
    public CartesianImpedanceControlMode() {
        // nothing to do
    }
    
    /**
     * Copy-Constructor which copies all properties of another CartesianImpedanceControlMode
     * 
     * Springposition and ReferenceFrame are not copied but referenced, note that these two can be changed when that
     * happens for source or copied object of this instance is modified as well
     * 
     * @param other
     */
    public CartesianImpedanceControlMode(CartesianImpedanceControlMode other) {
        this();
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }
        // The frames are shared by reference, not copied, so changing a frame affects both modes.
        this._springPosition = other._springPosition;
        this._referenceSystem = other._referenceSystem;
        this._additionalControlForce = (other._additionalControlForce != null) ? other._additionalControlForce.clone()
                : null;
        this._damping = other._damping.clone();
        this._maxCartesianVelocity = (other._maxCartesianVelocity != null) ? other._maxCartesianVelocity.clone() : null;
        this._maxControlForce = (other._maxControlForce != null) ? other._maxControlForce.clone() : null;
        this._maxPathDeviation = (other._maxPathDeviation != null) ? other._maxPathDeviation.clone() : null;
        // A new Double is built from the primitive value, so the copy does not share the source's
        // box.
        this._nullSpaceDamping = (other._nullSpaceDamping != null) ? Double.valueOf(other._nullSpaceDamping.doubleValue())
                : null;
        this._nullSpaceStiffness = (other._nullSpaceStiffness != null)
                ? Double.valueOf(other._nullSpaceStiffness.doubleValue()) : null;
        this._stiffness = other._stiffness.clone();
        this._setMaxControlForceStopCondition = other._setMaxControlForceStopCondition;
        // The joint speed limit is copied only when it is set, so the copy keeps the base-class
        // default otherwise.
        if (other.getMaxJointSpeed() != null) {
            this.setMaxJointSpeed(other.getMaxJointSpeed());
        }
    }
    
    /**
     * Returns the position of the spring tip, for which the Cartesian stiffness becomes effective.
     * 
     * @return the currently used spring position frame.
     */
    public final Frame getSpringPosition() {
        return _springPosition;
    }
    
    /**
     * Returns the frame of the reference system.
     * 
     * @return the frame of the reference system.
     */
    public final Frame getReferenceSystem() {
        return _referenceSystem;
    }
    
    /**
     * Get the Cartesian stiffness values for the translational and rotational axis: (x, y, z, a, b, c). The
     * default values are (2000.0, 2000.0, 2000.0, 200.0, 200.0, 200.0).
     * 
     * @return a copy of the current cartesian stiffness vector in the following form: (x, y, z, a, b, c).
     */
    public double[] getStiffness() {
        return _stiffness.clone();
    }
    
    /**
     * Sets the stiffness parameter to its default value: [2000.0, 2000.0, 2000.0, 200.0, 200.0, 200.0].
     */
    public void setStiffnessToDefaultValue() {
        _stiffness = new double[] { 2000.0, 2000.0, 2000.0, 200.0, 200.0, 200.0 };
    }
    
    /**
     * Returns a copy of the currently used Cartesian damping parameter. The default values for the given Cartesian
     * space dof are (0.7, 0.7, 0.7, 0.7, 0.7, 0.7).
     * 
     * @return The copy of the current damping param
     */
    public final double[] getDamping() {
        return _damping.clone();
    }
    
    /**
     * Sets the damping parameter to its default value: [0.7,0.7,0.7,0.7,0.7,0.7].
     */
    public void setDampingToDefaultValue() {
        _damping = new double[] { 0.7, 0.7, 0.7, 0.7, 0.7, 0.7 };
    }
    
    /**
     * Get the null space stiffness stored within the container.
     * 
     * @return the current value of the null space stiffness, or <code>null</code> if it is not set
     */
    public final Double getNullSpaceStiffness() {
        if (_nullSpaceStiffness == null) {
            return null;
        }
        // The value is unboxed and reboxed, so callers get a fresh Double.
        return _nullSpaceStiffness.doubleValue();
    }
    
    /**
     * Resets the null space stiffness to its default (not set)
     */
    public void setNullSpaceStiffnessToDefaultValue() {
        _nullSpaceStiffness = null;
    }
    
    /**
     * Get the null space damping stored within the container.
     * 
     * @return the current value of the null space damping, or <code>null</code> if it is not set
     */
    public final Double getNullSpaceDamping() {
        if (_nullSpaceDamping == null) {
            return null;
        }
        return _nullSpaceDamping.doubleValue();
    }
    
    /**
     * Resets the null space damping to its default (not set)
     */
    public void setNullSpaceDampingToDefaultValue() {
        _nullSpaceDamping = null;
    }
    
    /**
     * Returns a copy of the array of maximum Cartesian velocities for the given dof, or <code>null</code> if not set.
     * 
     * @return the array of maximal Cartesian velocity for the given dof (in m/s and rad/s)
     */
    public double[] getMaxCartesianVelocity() {
        if (_maxCartesianVelocity == null) {
            return null;
        }
        return _maxCartesianVelocity.clone();
    }
    
    /**
     * Resets the max cartesian velocity to its default (not set)
     */
    public void setMaxCartesianVelocityToDefaultValue() {
        _maxCartesianVelocity = null;
    }
    
    /**
     * Returns a copy of the array of maximum Cartesian control forces for the given dof, or <code>null</code> if not
     * set.
     * 
     * @return the array of maximal Cartesian control force for the given dof (in N and Nm)
     */
    public double[] getMaxControlForce() {
        if (_maxControlForce == null) {
            return null;
        }
        return _maxControlForce.clone();
    }
    
    /**
     * Resets the max control forces to their default (not set)
     */
    public void setMaxControlForceToDefaultValue() {
        _maxControlForce = null;
    }
    
    /**
     * Returns a copy of the array of path deviations for the given Cartesian dof, or <code>null</code> if not set.
     * 
     * @return a array copy of the currently configured cartesian path deviations for each dof
     */
    public double[] getMaxPathDeviation() {
        if (_maxPathDeviation == null) {
            return null;
        }
        return _maxPathDeviation.clone();
    }
    
    /**
     * Resets the max path deviation to its default (not set)
     */
    public void setMaxPathDeviationToDefaultValue() {
        _maxPathDeviation = null;
    }
    
    /**
     * Returns a copy of the currently used additional control force, or <code>null</code> if not set.
     * 
     * @return the additional control force for the given dof (in N and Nm)
     */
    public double[] getAdditionalControlForce() {
        if (_additionalControlForce == null) {
            return null;
        }
        return _additionalControlForce.clone();
    }
    
    /**
     * Resets the additional control force to its default (not set)
     */
    public void setAdditionalControlForceToDefaultValue() {
        _additionalControlForce = null;
    }
    
    /**
     * Set the Cartesian damping values for the translational and rotational axis: (x, y, z, a, b, c).
     * <b>Each argument must be in the range [0.1, 1.0].</b><br>
     * @param x
     * @param y
     * @param z
     * @param a
     * @param b
     * @param c
     * @return: The adjusted Cartesian impedance control mode is returned
     */
    
    @Deprecated
    public CartesianImpedanceControlMode setDamping(double x, double y, double z, double a, double b, double c) {
        // Every value is checked before any assignment, so one bad argument leaves the old damping
        // unchanged.
        checkDampingValueIsInRange(x);
        checkDampingValueIsInRange(y);
        checkDampingValueIsInRange(z);
        checkDampingValueIsInRange(a);
        checkDampingValueIsInRange(b);
        checkDampingValueIsInRange(c);

        _damping = new double[] { x, y, z, a, b, c };
        return this;
    }

    private void checkDampingValueIsInRange(double value) {
        if (value < 0.1 || value > 1) {
            throw new IllegalArgumentException("One or more damping values exceed the valid range ([0.1, 1]).");
        }
    }

    /**
     * Set the Cartesian damping values for the translational and rotational axis: (x, y, z, a, b, c).
     * <p><b>Each argument must be in the range [0.1, 1.0].</b></p>
     * @param values
     *            the given damping value
     */
    @Deprecated
    public CartesianImpedanceControlMode setDamping(double[] values) {
        // A null array throws NullPointerException here; any length other than 6 is rejected.
        if (values.length != 6) {
            throw new IllegalArgumentException("Expecting damping value array of length 6.");
        }
        return setDamping(values[0], values[1], values[2], values[3], values[4], values[5]);
    }
    
    /**
     * Set the Cartesian stiffness values for the translational and rotational axis: (x, y, z, a, b, c).
     * @param x, value along the x-axis in decimal format (SI unit: N/m)
     * @param y, value along the y-axis in decimal format (SI unit: N/m)
     * @param z, value along the z-axis in decimal format (SI unit: N/m)
     * @param a, rotational value a in decimal format (SI unit: Nm/rad)
     * @param b, rotational value b in decimal format (SI unit: Nm/rad)
     * @param c, rotational value c in decimal format (SI unit: Nm/rad)
     * @return the adjusted cartesian impedance control mode is returned
     */
    @Deprecated
    public CartesianImpedanceControlMode setStiffness(double x, double y, double z, double a, double b, double c) {
        // The check accepts 0, even though the message states 0.01 as the lower bound.
        if ((x < 0) || (x > 5000) || (y < 0) || (y > 5000) || (z < 0) || (z > 5000)) {
            throw new IllegalArgumentException("Stiffness value for x, y or z exceeds valid range ([0.01, 5000]).");
        }
        if ((a < 0) || (a > 300) || (b < 0) || (b > 300) || (c < 0) || (c > 300)) {
            throw new IllegalArgumentException("Stiffness value for a, b or c exceeds valid range ([0.01, 300]).");
        }
        _stiffness = new double[] { x, y, z, a, b, c };
        return this;
    }
    
    /**
     * Same as {@link #setStiffness(double, double, double, double, double, double)} but with stiffness array values
     * (position ranges are same as method above).
     * @param values
     *            the given stiffness value
     */
    @Deprecated
    public CartesianImpedanceControlMode setStiffness(double[] values) {
        if (values.length != 6) {
            throw new IllegalArgumentException("Expecting stiffness value array of length 6.");
        }
        return setStiffness(values[0], values[1], values[2], values[3], values[4], values[5]);
    }
    
    /**
     * Set the position of the spring tip, for which the Cartesian stiffness becomes effective.
     * @param springPosition
     *            the given position of the spring tip
     * @return the adjusted cartesian impedance control mode is returned
     */
    public CartesianImpedanceControlMode setSpringPosition(Frame springPosition) {
        _springPosition = springPosition;
        return this;
    }
    
    /**
     * Sets the frame of the reference system.
     * @param referenceSystem
     *            the frame of the reference system
     * @return the adjusted cartesian impedance control mode is returned
     */
    public CartesianImpedanceControlMode setReferenceSystem(Frame referenceSystem) {
        _referenceSystem = referenceSystem;
        return this;
    }
    
    /**
     * Set the null space damping.
     * 
     * @param nullSpaceDamping
     *            the current value of the null space damping in decimal format <b>(0.3 <= null space damping <= 1.0)</b>
     * @return the adjusted impedance control mode
     * @throws IllegalArgumentException
     *          (i) if nullSpaceDamping < 0.3 or > 1.0 (dimensionless number)
     */
    public CartesianImpedanceControlMode setNullSpaceDamping(double nullSpaceDamping) {
        // The range is [0.3, 1.0], narrower than the range for Cartesian damping.
        if ((nullSpaceDamping < 0.3) || (nullSpaceDamping > 1)) {
            throw new IllegalArgumentException("Null space damping value exceeds valid range ([0.3, 1.0]).");
        }
        _nullSpaceDamping = nullSpaceDamping;
        return this;
    }
    
    /**
     * Set the null space stiffness.
     * 
     * @param nullSpaceStiffness
     *            value
     * @return the adjusted cartesian impedance control mode
     * @throws IllegalArgumentException
     *          (i) if nullSpaceStiffness is negative
     */
    public CartesianImpedanceControlMode setNullSpaceStiffness(double nullSpaceStiffness) {
        // A stiffness of zero is allowed.
        if (nullSpaceStiffness < 0) {
            throw new IllegalArgumentException("Null space stiffness value is negative.");
        }
        _nullSpaceStiffness = nullSpaceStiffness;
        return this;
    }
    
    /**
     * Set the max. admissible path deviation for the given Cartesian dof.
     * 
     * @param x
     *            translational deviation (in m) along the x-axis
     * @param y
     *            translational deviation (in m) along the y-axis
     * @param z
     *            translational deviation (in m) along the z-axis
     * @param a
     *            rotational deviation (in rad) a
     * @param b
     *            rotational deviation (in rad) b
     * @param c
     *            rotational deviation (in rad) c
     * @return the adjusted cartesian impedance control mode
     * @throws IllegalArgumentException
     *          (i) if at least one param < 0.0 
     */
    public CartesianImpedanceControlMode setMaxPathDeviation(double x, double y, double z, double a, double b, double c) {
        if ((x < 0.0) || (y < 0.0) || (z < 0.0) || (a < 0.0) || (b < 0.0) || (c < 0.0)) {
            throw new IllegalArgumentException("One or more maximum path deviation values are negative.");
        }
        _maxPathDeviation = new double[] { x, y, z, a, b, c };
        return this;
    }
    
    /**
     * Set the max. admissible Cartesian forces for the given dof.
     * 
     * @param x
     *            maximum positive and negative force (in N) along the x-axis
     * @param y
     *            maximum positive and negative force (in N) along the y-axis
     * @param z
     *            maximum positive and negative force (in N) along the z-axis
     * @param a
     *            maximum positive and negative torque (in Nm) a
     * @param b
     *            maximum positive and negative torque (in Nm) b
     * @param c
     *            maximum positive and negative torque (in Nm) c
     * @param addStopCondition
     *            if <code>true</code> adds an evaluation of the max control force to the stop condition stack
     * @return the adjusted cartesian impedance control mode
     * @throws IllegalArgumentException
     *             if at least one maximum control force < 0.0
     */
    public CartesianImpedanceControlMode setMaxControlForce(double x, double y, double z, double a, double b, double c,
            boolean addStopCondition) {
        if ((x < 0.0) || (y < 0.0) || (z < 0.0) || (a < 0.0) || (b < 0.0) || (c < 0.0)) {
            throw new IllegalArgumentException("One or more maximum control force values are negative.");
        }
        _maxControlForce = new double[] { x, y, z, a, b, c };
        _setMaxControlForceStopCondition = addStopCondition;
        return this;
    }
    
    /**
     * Set the maximum Cartesian velocity.
     * 
     * @param x
     *            translational velocity (in m/s) along the x-axis
     * @param y
     *            translational velocity (in m/s) along the y-axis
     * @param z
     *            translational velocity (in m/s) along the z-axis
     * @param a
     *            rotational velocity (in rad/s) a
     * @param b
     *            rotational velocity (in rad/s) b
     * @param c
     *            rotational velocity (in rad/s) c
     * @return the adjusted cartesian impedance control mode
     * @throws IllegalArgumentException
     *           (i) if at least one max. velocity < 0.0
     */
    public CartesianImpedanceControlMode setMaxCartesianVelocity(double x, double y, double z, double a, double b,
            double c) {
        if ((x < 0.0) || (y < 0.0) || (z < 0.0) || (a < 0.0) || (b < 0.0) || (c < 0.0)) {
            throw new IllegalArgumentException("One or more maximum cartesian velocity values are negative.");
        }
        _maxCartesianVelocity = new double[] { x, y, z, a, b, c };
        return this;
    }
    
    /**
     * Set an additional control force for all dofs.
     * 
     * @param x
     *            force in N along the x-axis
     * @param y
     *            force in N along the y-axis
     * @param z
     *            force in N along the z-axis
     * @param a
     *            torque in Nm a
     * @param b
     *            torque in Nm b
     * @param c
     *            torque in Nm c
     * @return the adjusted cartesian impedance control mode
     */
    @Deprecated    
    public CartesianImpedanceControlMode setAdditionalControlForce(double x, double y, double z, double a, double b,
            double c) {
        // Unlike the other setters, the force values are not validated, and negative values act as
        // direction.
        _additionalControlForce = new double[] { x, y, z, a, b, c };
        return this;
    }
    
    @Override
    public String toString() {
        return "CartesianImpedanceControlMode";
    }

    public boolean hasNullSpaceDamping() {
        if (_nullSpaceDamping != null) {
            return true;
        }
        return false;
    }

    public boolean hasNullSpaceStiffness() {
        if (_nullSpaceStiffness != null) {
            return true;
        }
        return false;
    }

    public boolean hasMaxControlForceStopCondition() {
        return _setMaxControlForceStopCondition;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // Every field used in equals is hashed in the same order, so equal modes hash equally;
        // null arrays contribute 0.
        result = prime * result + Arrays.hashCode(_additionalControlForce);
        result = prime * result + Arrays.hashCode(_damping);
        result = prime * result + Arrays.hashCode(_maxCartesianVelocity);
        result = prime * result + Arrays.hashCode(_maxControlForce);
        result = prime * result + Arrays.hashCode(_maxPathDeviation);
        result = prime * result + ((_nullSpaceDamping == null) ? 0 : _nullSpaceDamping.hashCode());
        result = prime * result + ((_nullSpaceStiffness == null) ? 0 : _nullSpaceStiffness.hashCode());
        result = prime * result + ((_referenceSystem == null) ? 0 : _referenceSystem.hashCode());
        result = prime * result + ((_springPosition == null) ? 0 : _springPosition.hashCode());
        result = prime * result + Arrays.hashCode(_stiffness);
        return result;
    }

    @Override
    /**
     * Checks if two CartesianImpedanceControlModes are the same.
     */
    public boolean equals(Object other) {
        // Each comparison uses &=, so all fields are checked even after a mismatch.
        boolean isEqual = true;
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        // Exact class match makes subclasses unequal, which needsMeasuredValues also relies on.
        if (this.getClass() != other.getClass()) {
            return false;
        }

        CartesianImpedanceControlMode otherMode = (CartesianImpedanceControlMode) other;
        isEqual &= Arrays.equals(this._additionalControlForce, otherMode._additionalControlForce);
        isEqual &= Arrays.equals(this._damping, otherMode._damping);
        isEqual &= Arrays.equals(this._maxCartesianVelocity, otherMode._maxCartesianVelocity);
        isEqual &= Arrays.equals(this._maxControlForce, otherMode._maxControlForce);
        isEqual &= Arrays.equals(this._maxPathDeviation, otherMode._maxPathDeviation);
        isEqual &= (this._nullSpaceDamping == null) ?
                                  otherMode._nullSpaceDamping == null :
                                  this._nullSpaceDamping.equals(otherMode._nullSpaceDamping);
        isEqual &= (this._nullSpaceStiffness == null) ?
                                  otherMode._nullSpaceStiffness == null :
                                  this._nullSpaceStiffness.equals(otherMode._nullSpaceStiffness);
        isEqual &= (this._referenceSystem == null) ?
                                  otherMode._referenceSystem == null :
                                  this._referenceSystem.equals(otherMode._referenceSystem);
        isEqual &= (this._springPosition == null) ?
                                  otherMode._springPosition == null :
                                  this._springPosition.equals(otherMode._springPosition);
        isEqual &= Arrays.equals(this._stiffness, otherMode._stiffness);
        return isEqual;
    }

    @Override
    public boolean isRecoverable() {
        // Always true.
        return true;
    }
}
