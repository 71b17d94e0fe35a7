/*
 * Serializes a spline motion and all of its segments into a flat byte buffer for the Sunrise
 * controller, once, while the object is constructed. The constructor resolves blending, axis
 * counts, tool offset and load data. writeSplineMotionsDataToBuffer then writes a header and the
 * spline-wide profile, followed for each segment by a type word, its positions, any CIRC extras
 * and an optional segment profile. buildProfile stores its result in shared fields (_validityMask,
 * the profile arrays, _oriType, _oriRefSystem) that the fill methods read afterwards, so it must
 * run before each segment's type word and frame checks. toByteBuffer and getLength hand out the
 * finished bytes, while the deserializing and setter members throw or return null, so the type
 * only writes.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.ExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseLBR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBufferWriter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.TypeIdentifier;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBRAlphaRedundancy;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.deviceModel.StatusTurnRedundancy;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Rotation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.physics.PhysicsUtils;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.motionModel.AbsoluteSplineMotionCP;
import com.quatelor.roboticsAPI.motionModel.CIRC;
import com.quatelor.roboticsAPI.motionModel.CartesianPTP;
import com.quatelor.roboticsAPI.motionModel.CircAuxPointBehavior;
import com.quatelor.roboticsAPI.motionModel.CircEndPointBehavior;
import com.quatelor.roboticsAPI.motionModel.IJointMotionWithDestination;
import com.quatelor.roboticsAPI.motionModel.OrientationReferenceSystem;
import com.quatelor.roboticsAPI.motionModel.RedundancyParam;
import com.quatelor.roboticsAPI.motionModel.RelativeCIRC;
import com.quatelor.roboticsAPI.motionModel.RelativeLIN;
import com.quatelor.roboticsAPI.motionModel.RelativeSplineMotionCP;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotionJP;
import com.quatelor.roboticsAPI.motionModel.SplineOrientationType;
import com.quatelor.roboticsAPI.motionModel.SplineProfileOptions;
import com.quatelor.roboticsAPI.params.BlendingCartParameter;
import com.quatelor.roboticsAPI.params.BlendingOriParameter;
import com.quatelor.roboticsAPI.params.BlendingRelParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;
import com.quatelor.roboticsAPI.params.RobotParameterSetBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link SplineData} is used to map a {@link SplineMotion} to {@link FastByteBuffer}
 */
public class SplineData extends SerializableType {
    /**
     * Starting capacity of the motion buffer, 12 * 1024 = 12288. writeSplineMotionsDataToBuffer
     * doubles it to 24576, then 49152 and so on, each time writing overruns it.
     */
    private static final int INITIAL_MOTION_BUFFER_SIZE = 12 * 1024;
    private static final String UNKNOWN_ENUM_ERROR = "Unknown enum value";
    /**
     * Frame that every segment's task frame must equal and relative to which absolute Cartesian
     * targets are expressed; it is set by the constructor and passed on by clone.
     */
    private AbstractFrame _taskFrame = null;
    private static final Logger LOG = LoggerFactory.getLogger(SplineData.class);

    private final SplineMotion<?> _spline;
    private final SunriseMappingToken _info;
    private final Robot _robot;
    /**
     * Holds the finished serialized spline; it is rebuilt from scratch on each size retry and
     * rewound to position 0 once complete.
     */
    private FastByteBuffer _motionsBuffer;
    /**
     * Number of bytes actually written, taken from the writer's offset; it serves as both the copy
     * length and getLength, because the buffer capacity is larger.
     */
    private int _motionsBufferLength;

    private final ParameterSet _commandParams;
    /**
     * Blending values written first in the header; each is 0.0 when its parameter is absent or the
     * execution mode is STEP.
     */
    private final double _blendRelative;
    private final double _blendCartAbsolute;
    private final double _blendOriAbsolute;
    /**
     * Joint count of the robot; it sets the size of the per-joint profile array (three values per
     * joint) and is written into the header.
     */
    private int _currentRobotJoints;
    /**
     * Axes beyond the arm: joints above 7 for a SunriseLBR, joints above 6 otherwise, and 0 when
     * the robot has six or fewer joints. Each absolute Cartesian target ends with this many
     * values.
     */
    private final int _extAxisCount;
    private final double[] _toolOffset;
    private final double[] _splineBase;
    private final int _ipoMode;
    private final double[] _loadData;

    /**
     * Cartesian [velocity, acceleration, jerk] of the current profile, each -1 (DEFAULT_INIT)
     * until buildProfile finds that parameter; _oriParamInProfile uses the same layout for
     * orientation.
     */
    private double[] _cartParamInProfile;
    private double[] _oriParamInProfile;
    /**
     * Per-joint profile values in three blocks of N = _currentRobotJoints entries: velocities at
     * 0..N-1, accelerations at N..2N-1 and jerks at 2N..3N-1, with -1 for unset axes.
     */
    private double[] _jointValuesAllCurrentRobotJointsVelAccJerk;
    /**
     * Only the joint velocities, indexed by joint, kept for getJointVelocity; unset joints stay
     * -1.
     */
    private double[] _joinVelForReturn;
    /**
     * Orientation type code 0 to 3 and reference system code 0 or 1 from buildProfile, or -1 when
     * not given; _oriType is also read by checkSegmentTaskFrame.
     */
    private int _oriType;
    private int _oriRefSystem;
    /**
     * Bit set of SplineProfileOptions flags, one per parameter found. Zero means no profile:
     * fillProfile then writes only this int, and segments omit their profile.
     */
    private int _validityMask = 0;

    /**
     * Marker for an unset value in profiles, in redundancy status and turn, and in CIRC behaviors.
     */
    private static final int DEFAULT_INIT = -1;

    /**
     * Initializes a {@link SplineData}.
     *
     * @param spline
     *            the {@link SplineMotion} to map
     * @param info
     *            the mapping information used
     * @param robot
     *            the Robot
     * @param commandParams
     *            the {@link ParameterSet}
     * @param taskFrame
     *            the task frame
     */
    public SplineData(SplineMotion<?> spline, SunriseMappingToken info, Robot robot, ParameterSet commandParams,
            final AbstractFrame taskFrame) {
        // Every field is assigned before the buffer is written, because
        // writeSplineMotionsDataToBuffer, called last, reads all of them.
        _spline = spline;
        _info = info;
        _robot = robot;
        _commandParams = commandParams;
        _taskFrame = taskFrame;

        // Only a SunriseControllerExecutionService reports an execution mode; for any other
        // service, mode stays null and blending is kept.
        final ExecutionService service = _robot.getController().getExecutionService();
        ExecutionMode mode = null;
        if (service instanceof SunriseControllerExecutionService) {
            mode = ((SunriseControllerExecutionService) service).getExecutionMode();
        }

        // Each blending parameter may be missing from the command parameters, in which case its
        // value becomes 0.0 below.
        BlendingRelParameter blending = _commandParams.optionalParameter(RobotParameterSet.BLENDING_REL_PARAM);
        BlendingCartParameter blendCart = _commandParams.optionalParameter(RobotParameterSet.BLENDING_CART_PARAM);
        BlendingOriParameter blendOri = _commandParams.optionalParameter(RobotParameterSet.BLENDING_ORI_PARAM);

        /*
         * in case of StepExecution blending is not possible
         */
        if (mode != null && mode == ExecutionMode.STEP) {
            blending = null;
            blendCart = null;
            blendOri = null;
        }
        // Example: a relative blending of 0.5 in STEP mode becomes 0.0, the same as a missing
        // parameter.
        this._blendRelative = blending == null ? 0.0d : blending.doubleValue();
        this._blendCartAbsolute = blendCart == null ? 0.0d : blendCart.doubleValue();
        this._blendOriAbsolute = blendOri == null ? 0.0d : blendOri.doubleValue();

        // Example: a SunriseLBR with 8 joints gets 1 external axis, another robot with 8 joints
        // gets 2, and a 7-joint LBR gets 0.
        this._currentRobotJoints = robot.getJointCount();
        if (robot instanceof SunriseLBR) {
            this._extAxisCount = _currentRobotJoints > 6 ? _currentRobotJoints - 7 : 0;
        } else {
            this._extAxisCount = _currentRobotJoints > 6 ? _currentRobotJoints - 6 : 0;
        }
        this._ipoMode = 0; // we don't use it at the moment

        // The tool offset of the default motion frame as six Euler values in radians; fillHeader
        // writes exactly six.
        this._toolOffset = PhysicsUtils.convertToEulerArrayRad(SPRUtilities
                .getToolOffset(this._robot, info.getDefaultMotionFrame()));
        /*
         * TODO Do we really need this? It is always a zero vector!
         */
        this._splineBase = new double[6];
        // fillHeader writes the first ten entries of this array, so the converted load data must
        // hold at least ten values.
        this._loadData = PhysicsUtils.convertToArrayRad(info.getLoadData());

        // create buffer and fill all motion information into it
        this.writeSplineMotionsDataToBuffer(INITIAL_MOTION_BUFFER_SIZE);
    }

    private void writeSplineMotionsDataToBuffer(final int initialSize) {
        try {
            // create buffer and fill all motion information into it
            this._motionsBuffer = FastByteBuffer.allocate(initialSize);
            final FastByteBufferWriter writer = new FastByteBufferWriter(_motionsBuffer, 0);

            // build target profile
            this.buildProfile(_commandParams, _spline);

            // fill header (blending, axis counts, tool offset, base, ipo mode, loads)
            this.fillHeader(writer);

            // fill first profiles
            this.fillProfile(writer);

            // fill all motions
            this.fillSplineMotions(writer, _spline.getMotions());

            // The write offset after the last segment is the serialized length.
            this._motionsBufferLength = writer.getCurrentWriteOffset();
            // Rewinds so that reads of the buffer start at its beginning.
            this._motionsBuffer.seek(0);
        } catch (final ArrayIndexOutOfBoundsException ex) {
            LOG.warn("Spline motions data buffer too small", ex);
            this.writeSplineMotionsDataToBuffer(2 * initialSize);
        }
    }

    /**
     * Get the cartesian part of the profile.
     *
     * @return the cartesian profile
     */
    public final double[] getCartProfile() {
        // Returns null until buildProfile has met a non-empty parameter set, and otherwise a copy,
        // so callers cannot change the stored profile. After construction it holds the values of
        // the last non-empty profile built, from a segment or from the spline itself.
        if (_cartParamInProfile == null) {
            return null;
        } else {
            return _cartParamInProfile.clone();
        }
    }

    /**
     * Builds the profile based on the path parameters
     *
     * @param commandParams
     *            The command parameters used for values missing in the motion
     * @param motion
     *            The path motion to build the profile for
     */
    private void buildProfile(final ParameterSet commandParams, final SplineMotion<?> motion) {

        // Motion parameters win; only the ones missing there are taken from commandParams.
        final IParameterSet splineParams = motion.getParams();
        final RobotParameterSet params = ((RobotParameterSetBuilder) RobotParameterSet.builder(splineParams)
                .addMissingFrom(commandParams)).build();

        // The mask is cleared on every call, but the arrays and codes are reset only when
        // parameters exist. For an empty set, fillProfile writes nothing beyond the zero mask, so
        // the older values are not serialized.
        this._validityMask = 0;
        if (!params.isEmpty()) {
            int axisValueindexCounter = 0;

            // Fresh arrays are allocated on each call, so every slot of each segment's profile
            // starts at -1.
            this._cartParamInProfile = new double[3];
            this._oriParamInProfile = new double[3];
            for (int i = 0; i < _cartParamInProfile.length; i++) {
                _cartParamInProfile[i] = DEFAULT_INIT;
                _oriParamInProfile[i] = DEFAULT_INIT;
            }

            // Sized 3 * N; with 7 joints that is 21 slots.
            this._jointValuesAllCurrentRobotJointsVelAccJerk = new double[3 * this._currentRobotJoints];
            this._joinVelForReturn = new double[this._currentRobotJoints];

            for (int i = 0; i < _joinVelForReturn.length; i++) {
                _joinVelForReturn[i] = DEFAULT_INIT;
            }
            for (int i = 0; i < _jointValuesAllCurrentRobotJointsVelAccJerk.length; i++) {
                _jointValuesAllCurrentRobotJointsVelAccJerk[i] = DEFAULT_INIT;
            }
            this._oriType = DEFAULT_INIT;
            this._oriRefSystem = DEFAULT_INIT;

            // Each parameter that is present sets its own mask bit and fills its slot; absent ones
            // keep -1 and leave their bit clear.
            if (params.hasCartVelocity()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_CART_VEL.toInt();
                this._cartParamInProfile[0] = params.getCartVelocity();
            }

            if (params.hasCartAcceleration()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_CART_ACC.toInt();
                this._cartParamInProfile[1] = params.getCartAcceleration();
            }

            if (params.hasCartJerk()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_CART_JERK.toInt();
                this._cartParamInProfile[2] = params.getCartJerk();
            }

            if (params.hasOrientationVelocity()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ORI_VEL.toInt();
                this._oriParamInProfile[0] = params.getOrientationVelocity();
            }

            if (params.hasOrientationAcceleration()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ORI_ACC.toInt();
                this._oriParamInProfile[1] = params.getOrientationAcceleration();
            }

            if (params.hasOrientationJerk()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ORI_JERK.toInt();
                this._oriParamInProfile[2] = params.getOrientationJerk();
            }

            // The velocity bit is set when any axis has a value, and axes without one still get
            // -1. The counter starts at 0 for velocities, N for accelerations and 2N for jerks;
            // e.g. with 7 joints the acceleration of joint 2 lands at index 9.
            if (params.hasAnyJointVelocity()) {
                axisValueindexCounter = 0;
                for (int i = 0; i < this._currentRobotJoints; i++) {
                    if (params.getJointVelocity().isAxisValueSet(i)) {
                        this._jointValuesAllCurrentRobotJointsVelAccJerk[axisValueindexCounter] = params.getJointVelocity()
                                .getAxisValue(i);
                        // Only velocities are mirrored here; acceleration and jerk have no
                        // per-joint copy.
                        this._joinVelForReturn[i] = params.getJointVelocity().getAxisValue(i);
                    } else {
                        this._jointValuesAllCurrentRobotJointsVelAccJerk[axisValueindexCounter] = DEFAULT_INIT;
                    }
                    axisValueindexCounter++;
                }

                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ROB_VEL.toInt();
            }

            if (params.hasAnyJointAcceleration()) {
                axisValueindexCounter = this._currentRobotJoints;
                for (int i = 0; i < this._currentRobotJoints; i++) {
                    if (params.getJointAcceleration().isAxisValueSet(i)) {
                        this._jointValuesAllCurrentRobotJointsVelAccJerk[axisValueindexCounter] = params.getJointAcceleration()
                                .getAxisValue(i);
                    } else {
                        this._jointValuesAllCurrentRobotJointsVelAccJerk[axisValueindexCounter] = DEFAULT_INIT;
                    }
                    axisValueindexCounter++;
                }

                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ROB_ACC.toInt();
            }

            if (params.hasAnyJointJerk()) {
                axisValueindexCounter = this._currentRobotJoints * 2;
                for (int i = 0; i < this._currentRobotJoints; i++) {
                    if (params.getJointJerk().isAxisValueSet(i)) {
                        this._jointValuesAllCurrentRobotJointsVelAccJerk[axisValueindexCounter] = params.getJointJerk()
                                .getAxisValue(i);
                    } else {
                        this._jointValuesAllCurrentRobotJointsVelAccJerk[axisValueindexCounter] = DEFAULT_INIT;
                    }
                    axisValueindexCounter++;
                }

                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ROB_JERK.toInt();
            }

            // Maps the orientation type to its wire code: Ignore 0, Constant 1, Variable 2,
            // OriJoint 3. An unexpected value raises AssertionError.
            if (params.hasOrientationType()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ORI_TYPE.toInt();
                switch (params.getOrientationType().value()) {
                case Ignore:
                    this._oriType = 0;
                    break;
                case Constant:
                    this._oriType = 1;
                    break;
                case Variable:
                    this._oriType = 2;
                    break;
                case OriJoint:
                    this._oriType = 3;
                    break;
                default:
                    throw new AssertionError(UNKNOWN_ENUM_ERROR);
                }
            }
            // Any reference system sets the SPL_PROFILE_ORI_REF_SYSTEM_BASE bit; the value itself
            // is carried as 0 for PATH and 1 for BASE.
            if (params.hasOrientationReferenceSystem()) {
                this._validityMask |= SplineProfileOptions.SPL_PROFILE_ORI_REF_SYSTEM_BASE.toInt();
                switch (params.getOrientationReferenceSystem().value()) {
                case PATH:
                    this._oriRefSystem = 0;
                    break;
                case BASE:
                    this._oriRefSystem = 1;
                    break;
                default:
                    throw new AssertionError(UNKNOWN_ENUM_ERROR);
                }
            }
        }
    }

    @Override
    public int toByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        // Copies the prebuilt bytes to startIndex of the caller's buffer and returns how many were
        // written.
        buffer.put(this._motionsBuffer.getBackingArray(), startIndex, this._motionsBufferLength);
        // Returns the written length, not the capacity of the backing array, matching getLength.
        return this._motionsBufferLength;
    }

    /**
     * Header layout: three blending doubles, the joint count and external axis count as ints, six
     * tool offset doubles, six spline base doubles, the ipo mode int and ten load doubles.
     */
    private void fillHeader(final FastByteBufferWriter writer) {
        writer.putDouble(this._blendRelative);
        writer.putDouble(this._blendCartAbsolute);
        writer.putDouble(this._blendOriAbsolute);

        writer.putInt(this._currentRobotJoints);
        writer.putInt(this._extAxisCount);

        for (int i = 0; i < 6; i++) {
            writer.putDouble(this._toolOffset[i]);
        }

        for (int i = 0; i < 6; i++) {
            writer.putDouble(this._splineBase[i]);
        }

        writer.putInt(this._ipoMode);

        for (int i = 0; i < 10; i++) {
            writer.putDouble(this._loadData[i]);
        }
    }

    /**
     * A null segment list writes no segments, leaving only the header and the spline profile.
     */
    private void fillSplineMotions(final FastByteBufferWriter writer, final List<SplineMotion<?>> motions) {
        if (motions != null) {
            for (final SplineMotion<?> motion : motions) {
                this.fillSplineMotion(writer, motion);
            }
        }
    }

    /**
     * Segment layout: the type word, then position data, then the CIRC extras for CIRC and
     * RELATIVE_CIRC, then the segment profile when the type word carries HAS_PROFILE.
     */
    private void fillSplineMotion(final FastByteBufferWriter writer, final SplineMotion<?> motion) {
        // build profile for motion
        buildProfile(_commandParams, motion);

        // fill spline motion type
        this.fillSplineMotionType(writer, motion);

        // A motion matching none of these three classes writes no position data.
        if (motion instanceof AbsoluteSplineMotionCP) {
            this.fillAbsoluteSplineMotionCP(writer, (AbsoluteSplineMotionCP) motion);
        } else if (motion instanceof RelativeSplineMotionCP) {
            this.fillRelativeSplineMotionCP(writer, (RelativeSplineMotionCP) motion);
        } else if (motion instanceof SplineMotionJP) {
            this.fillSplineMotionJP(writer, motion);
        }

        // in case of CIRC / RelativeCIRC we have to fill angle type, aux and tgt behavior
        if (motion.getType() == SplineMotion.SplineType.CIRC ||
                motion.getType() == SplineMotion.SplineType.RELATIVE_CIRC) {
            fillCircAngleValue(writer, motion);
            fillCircBehaviorAuxPoint(writer, motion);
            fillCircBehaviorTargetPoint(writer, motion);
        }

        // fill segment profile
        this.fillSegmentProfile(writer);
    }

    /**
     * Skipped when the mask is zero, which matches the missing HAS_PROFILE bit in the type word
     * already written for this segment.
     */
    private void fillSegmentProfile(final FastByteBufferWriter writer) {
        if (this._validityMask != 0) {
            this.fillProfile(writer);
        }
    }

    /**
     * Writes a flag int, 1 when a CIRC angle is given and 0 otherwise, followed by the angle,
     * which is 0.0 when absent.
     */
    private void fillCircAngleValue(final FastByteBufferWriter writer, final SplineMotion<?> motion) {
        int isCircAngleUsed = 0;
        double circAngleValue = 0.0;
        final IParameterSet splineParams = motion.getParams();
        // Parameters are merged as in buildProfile: motion first, then command parameters.
        final RobotParameterSet params = ((RobotParameterSetBuilder) RobotParameterSet.builder(splineParams)
                .addMissingFrom(_commandParams)).build();
        if (params.hasCircAngleType()) {
            isCircAngleUsed = 1;
            circAngleValue = params.getCircAngleType();
        }
        writer.putInt(isCircAngleUsed);
        writer.putDouble(circAngleValue);
    }

    /**
     * Writes one int: 2 for CONSIDER, 3 for IGNORE, 4 for INTERPOLATE, or -1 when the behavior is
     * not set.
     */
    private void fillCircBehaviorAuxPoint(final FastByteBufferWriter writer, final SplineMotion<?> motion) {
        int circBehaviorAuxPoint = DEFAULT_INIT;
        final IParameterSet splineParams = motion.getParams();
        final RobotParameterSet params = ((RobotParameterSetBuilder) RobotParameterSet.builder(splineParams)
                .addMissingFrom(_commandParams)).build();
        if (params.hasCircAuxPointBehavior()) {
            switch (params.getCircAuxPointBehavior().value()) {
            case CONSIDER:
                circBehaviorAuxPoint = 2;
                break;
            case IGNORE:
                circBehaviorAuxPoint = 3;
                break;
            case INTERPOLATE:
                circBehaviorAuxPoint = 4;
                break;

            default:
                throw new AssertionError(UNKNOWN_ENUM_ERROR);
            }
        }

        writer.putInt(circBehaviorAuxPoint);
    }

    /**
     * Writes one int: 2 for INTERPOLATE, 3 for EXTRAPOLATE, or -1 when the behavior is not set.
     */
    private void fillCircBehaviorTargetPoint(final FastByteBufferWriter writer, final SplineMotion<?> motion) {
        int circBehaviorTargetPoint = DEFAULT_INIT;
        final IParameterSet splineParams = motion.getParams();
        final RobotParameterSet params = ((RobotParameterSetBuilder) RobotParameterSet.builder(splineParams)
                .addMissingFrom(_commandParams)).build();
        if (params.hasCircEndPointBehavior()) {
            switch (params.getCircEndPointBehavior().value()) {
            case INTERPOLATE:
                circBehaviorTargetPoint = 2;
                break;
            case EXTRAPOLATE:
                circBehaviorTargetPoint = 3;
                break;

            default:
                throw new AssertionError(UNKNOWN_ENUM_ERROR);
            }
        }

        writer.putInt(circBehaviorTargetPoint);
    }

    /**
     * PTP and PTP_HOME write one double per axis of the joint position, while CARTESIAN_PTP writes
     * a full Cartesian target. Any other type throws IllegalStateException.
     */
    private void fillSplineMotionJP(final FastByteBufferWriter writer, final SplineMotion<?> motion) {
        if (motion.getType() == SplineMotion.SplineType.PTP) {
            final IJointMotionWithDestination tempSplineMotionJP = (IJointMotionWithDestination) motion;
            this.fillPositionDataPTP(writer, tempSplineMotionJP.getDestination());
        } else if (motion.getType() == SplineMotion.SplineType.PTP_HOME) {
            this.fillPositionDataPTP(writer, _robot.getHomePosition());
        } else if (motion.getType() == SplineMotion.SplineType.CARTESIAN_PTP) {
            final CartesianPTP cartPTP = (CartesianPTP) motion;
            // A Cartesian PTP target must lie in the shared task frame, and that frame must be the
            // world root.
            this.checkSegmentTaskFrame(cartPTP.getDestination(), true);
            this.fillPositionDataCart(writer, cartPTP.getDestination());
        } else {
            throw new IllegalStateException("Unable to handle " + motion.toString());
        }
    }

    /**
     * Writes the relative target with the motion's reference frame. fillSplineMotionType has
     * already rejected a reference frame on anything but RelativeLIN.
     */
    private void fillRelativeSplineMotionCP(final FastByteBufferWriter writer, final RelativeSplineMotionCP<?> motion) {
        if (motion.getType() == SplineMotion.SplineType.RELATIVE_CIRC) {
            final RelativeCIRC circ = (RelativeCIRC) motion;
            // A relative CIRC writes its auxiliary offset first, with no reference frame.
            this.fillPositionDataCartRel(writer, circ.getAuxiliaryMatrix(), null);
        }
        this.fillPositionDataCartRel(writer, motion.getOffset(), motion.getReferenceFrame());
    }

    /**
     * Throws IllegalArgumentException when the target's task frame differs from _taskFrame. When
     * that frame is not the world root, forceWorld makes it throw; otherwise only an OriJoint
     * profile (_oriType 3) does.
     */
    private void checkSegmentTaskFrame(final AbstractFrame targetFrame, final boolean forceWorld) {
        // check frame
        final AbstractFrame currentTaskFrame = FrameGraphHelper.searchTaskFrame(targetFrame);
        // spline segment has to have same task frame
        if (!currentTaskFrame.equals(_taskFrame)) {
            throw new IllegalArgumentException("All spline segments have to share the same task frame");
        }
        // check world
        if (!currentTaskFrame.equals(World.Current.getRootFrame())) {
            if (forceWorld) {
                throw new IllegalArgumentException("Target of the motion " + this
                        + " is not statically connected to world");
            } else if (_oriType == 3) { // OriJoint
                throw new IllegalArgumentException("OriJoint is not supported with dynamic task frame");
            }
        }
    }

    /**
     * A CIRC checks both the aux point and the destination before writing either, so a bad frame
     * fails before any position is written; the aux point is written first.
     */
    private void fillAbsoluteSplineMotionCP(final FastByteBufferWriter writer, final AbsoluteSplineMotionCP<?> motion) {
        if (motion.getType() == SplineMotion.SplineType.CIRC) {
            final CIRC circ = (CIRC) motion;
            this.checkSegmentTaskFrame(circ.getAuxiliaryFrame(), false);
            this.checkSegmentTaskFrame(circ.getDestination(), false);
            this.fillPositionDataCart(writer, circ.getAuxiliaryFrame());
            this.fillPositionDataCart(writer, circ.getDestination());
        } else {
            this.checkSegmentTaskFrame(motion.getDestination(), false);
            this.fillPositionDataCart(writer, motion.getDestination());
        }
    }

    /**
     * Combines the shape id with flag bits. Example: a RelativeLIN with a reference frame and a
     * profile gives 4 | 32 | 64 | 1 = 101.
     */
    private void fillSplineMotionType(final FastByteBufferWriter writer, final SplineMotion<?> motion) {
        int splineType = findSplineTypeId(motion);

        if (motion instanceof RelativeSplineMotionCP) {
            if (((RelativeSplineMotionCP) motion).getReferenceFrame() != null) {
                if (!(motion instanceof RelativeLIN)) {
                    throw new IllegalStateException("Unable to handle explicit reference frame: Not implemented");
                }
                splineType |= SplineShapeType.IS_REL_BASE_POSITION.toInt();
            }
        }

        if (this._validityMask != 0) { // HasProfile
            splineType |= SplineShapeType.HAS_PROFILE.toInt();
        }
        writer.putInt(splineType);
    }

    /**
     * Profile layout: the mask int, then, only for a non-zero mask, three Cartesian doubles, three
     * orientation doubles, 3 * N joint doubles, and the orientation type and reference system
     * ints. With 7 joints that is one int, 27 doubles and two ints.
     */
    private void fillProfile(final FastByteBufferWriter writer) {
        writer.putInt(this._validityMask);
        if (this._validityMask != 0) {
            for (int i = 0; i < 3; i++) {
                writer.putDouble(this._cartParamInProfile[i]);
            }
            for (int i = 0; i < 3; i++) {
                writer.putDouble(this._oriParamInProfile[i]);
            }
            for (int i = 0; i < _jointValuesAllCurrentRobotJointsVelAccJerk.length; i++) {
                writer.putDouble(_jointValuesAllCurrentRobotJointsVelAccJerk[i]);
            }
            writer.putInt(_oriType);
            writer.putInt(_oriRefSystem);
        }
    }

    /**
     * Writes as many doubles as the position has axes, not _currentRobotJoints.
     */
    private void fillPositionDataPTP(final FastByteBufferWriter writer, final JointPosition jointPositions) {
        for (int i = 0; i < jointPositions.getAxisCount(); i++) {
            writer.putDouble(jointPositions.get(i));
        }
    }

    /**
     * Expresses the target relative to _taskFrame as six Euler values in radians, then writes
     * redundancy data and external axes.
     */
    private void fillPositionDataCart(final FastByteBufferWriter writer, final AbstractFrame targetFrame) {
        final double[] xyzabc = PhysicsUtils.convertToEulerArrayRad(this._taskFrame
                .staticTransformationTo(targetFrame));
        final IRedundancyCollection redundancyCollection = targetFrame.getRedundancyInformationForDevice(_robot);
        RedundancyParam redundancyType = RedundancyParam.INVALID;
        int status = DEFAULT_INIT;
        int turn = DEFAULT_INIT;
        double redundancyParamValues = 0.0;
        int countRedundancyParams = 0;
        final double[] extJointPos = new double[this._extAxisCount];
        for (int i = 0; i < this._extAxisCount; i++) {
            extJointPos[i] = 0.0;
        }
        // E1 takes precedence over alpha, and status-turn alone is used only when a status other
        // than -1 is present. With no redundancy collection the type stays INVALID.
        if (redundancyCollection != null) {
            status = redundancyCollection.getAllParameters().optionalValue(StatusTurnRedundancy.StatusParameter.class,
                    -1);
            turn = redundancyCollection.getAllParameters().optionalValue(StatusTurnRedundancy.TurnParameter.class, -1);
            final LBRE1Redundancy.E1Parameter e1Param = redundancyCollection.getAllParameters().optionalParameter(
                    LBRE1Redundancy.E1Parameter.class);
            if (e1Param != null) {
                redundancyType = RedundancyParam.E1_REDUNDANCY;
                redundancyParamValues = e1Param.doubleValue();
                countRedundancyParams = 1;
            } else {
                final LBRAlphaRedundancy.AlphaParameter alphaParam = redundancyCollection.getAllParameters()
                        .optionalParameter(LBRAlphaRedundancy.AlphaParameter.class);
                if (alphaParam != null) {
                    redundancyType = RedundancyParam.ALPHA_REDUNDANCY;
                    redundancyParamValues = alphaParam.doubleValue();
                    countRedundancyParams = 1;
                } else if (status != -1) {
                    redundancyType = RedundancyParam.STATUSTURN;
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            writer.putDouble(xyzabc[i]);
        }

        // Status, turn and count follow only for a valid type. For STATUSTURN the count is 0 and
        // no value double follows; for E1 or alpha the count is 1, followed by the value.
        writer.putInt(redundancyType.toInt());
        if (redundancyType != RedundancyParam.INVALID) {
            writer.putInt(status);
            writer.putInt(turn);
            writer.putInt(countRedundancyParams);
            if (countRedundancyParams > 0) {
                writer.putDouble(redundancyParamValues);
            }
        }

        // Always _extAxisCount values, all 0.0 as initialised above.
        for (int i = 0; i < this._extAxisCount; i++) {
            writer.putDouble(extJointPos[i]);
        }
    }

    /**
     * Writes a relative offset as six Euler values followed by the INVALID redundancy code; no
     * status, turn or external axes follow.
     */
    private void fillPositionDataCartRel(final FastByteBufferWriter writer, final ITransformation targetOffset,
            final AbstractFrame referenceFrame) {
        final double[] xyzabc;

        // With a reference frame, the offset's rotation is conjugated by the world-to-reference
        // rotation R (R times offset times R inverse) and its translation is rotated by R, giving
        // the same offset expressed along the world root axes.
        if (referenceFrame != null) {
            Transformation robotoNewBaseTrans = World.Current.getRootFrame().transformationTo(referenceFrame);
            final Rotation rotWBInvert = robotoNewBaseTrans.getRotation().invert();
            final Rotation temp = robotoNewBaseTrans.getRotation().compose(targetOffset.getRotation().compose(rotWBInvert));
            final Vector tempvecTranslation = robotoNewBaseTrans.getRotation().applyTo(targetOffset.getTranslation());

            // Only the rotation R of the world-to-reference transform is used, since both its
            // rotation and its translation are replaced here.
            robotoNewBaseTrans = robotoNewBaseTrans.withRotation(temp);
            robotoNewBaseTrans = robotoNewBaseTrans.withTranslation(tempvecTranslation);

            xyzabc = PhysicsUtils.convertToEulerArrayRad(robotoNewBaseTrans);
        } else {
            xyzabc = PhysicsUtils.convertToEulerArrayRad(targetOffset);
        }

        for (int i = 0; i < 6; i++) {
            writer.putDouble(xyzabc[i]);
        }

        writer.putInt(RedundancyParam.INVALID.toInt());
    }

    /**
     * Deserialization is not supported; this type only writes.
     */
    @Override
    public void fromByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        throw new IllegalStateException("not supported");
    }

    @Override
    public Object getValue() {
        // No value object exists; the serialized bytes are the content.
        return null;
    }

    @Override
    public void setValue(final Object value) {
        throw new IllegalStateException("not supported");
    }

    @Override
    public MessageParameterType getParameterType() {
        // A named blob when a parameter name is set, a plain blob otherwise.
        return this.hasParameterNameSet() ? MessageParameterType.BLOB_NAMED : MessageParameterType.BLOB;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return TypeIdentifier.UNKNOWN;
    }

    @Override
    public int getLength() {
        return this._motionsBufferLength;
    }

    @Override
    public int[] getDimensions() {
        // One dimension of getLength() bytes; the others are 1.
        return new int[] {
                this.getLength(),
                1,
                1,
                1
        };
    }

    @Override
    public void fromString(final String value) {
        throw new IllegalStateException("Deserializing a SplineDate out of a string is not supported");
    }

    /**
     * Always false, so no two instances compare as holding the same data.
     */
    public boolean hasSameDataAs(final Object obj) {
        // TODO create hashCode method if this should be used
        return false;
    }

    @Override
    public ISerializableType clone() {
        // Creates a new instance from the same inputs. This re-runs the whole serialization and
        // reads the execution mode and the merged parameters again at that moment.
        return new SplineData(this._spline, this._info, this._robot, this._commandParams, this._taskFrame);
    }

    @Override
    public String toString() {
        return "Data parameter for spline: " + _spline;
    }

    /**
     * Maps the motion type to its shape bits, with relative variants adding IS_REL_POSITION (32);
     * e.g. RELATIVE_CIRC gives 8 | 32 = 40. PTP_HOME shares PTP_TYPE, and unknown types throw
     * IllegalArgumentException.
     */
    private static int findSplineTypeId(final SplineMotion<?> motion) {
        switch (motion.getType()) {
        case LIN:
            return SplineShapeType.LIN_TYPE.toInt();
        case CIRC:
            return SplineShapeType.CIRC_TYPE.toInt();
        case SPL:
            return SplineShapeType.SPL_TYPE.toInt();
        case RELATIVE_LIN:
            return SplineShapeType.LIN_TYPE.toInt() | SplineShapeType.IS_REL_POSITION.toInt();
        case RELATIVE_CIRC:
            return SplineShapeType.CIRC_TYPE.toInt() | SplineShapeType.IS_REL_POSITION.toInt();
        case RELATIVE_SPL:
            return SplineShapeType.SPL_TYPE.toInt() | SplineShapeType.IS_REL_POSITION.toInt();
        case PTP:
        case PTP_HOME:
            return SplineShapeType.PTP_TYPE.toInt();
        case CARTESIAN_PTP:
            return SplineShapeType.CART_PTP_TYPE.toInt();
        default:
            throw new IllegalArgumentException("Unknown spline motion: " + motion);
        }
    }

    /**
     * Single-bit flags OR-ed into the segment type word, so each value must stay a distinct power
     * of two.
     */
    private enum SplineShapeType {
        HAS_PROFILE(1),
        SPL_TYPE(2),
        LIN_TYPE(4),
        CIRC_TYPE(8),
        PTP_TYPE(16),
        IS_REL_POSITION(32),
        IS_REL_BASE_POSITION(64),
        CART_PTP_TYPE(128);

        private final int _value;

        SplineShapeType(final int value) {
            this._value = value;
        }

        public int toInt() {
            return this._value;
        }
    }

    /**
     * Blending value as resolved in the constructor: 0.0 in STEP mode or when not given.
     */
    public double getBlendRelative() {
        return this._blendRelative;
    }

    public double getBlendCart() {
        return this._blendCartAbsolute;
    }

    public double getBlendOri() {
        return this._blendOriAbsolute;
    }

    /**
     * Copy of the per-joint velocities from the most recent non-empty profile, or null if none was
     * built.
     */
    public double[] getJointVelocity() {
        return this._joinVelForReturn != null ? this._joinVelForReturn.clone() : null;
    }

    /**
     * Returns a copy, so callers cannot alter what was serialized.
     */
    public double[] getToolOffset() {
        return this._toolOffset != null ? this._toolOffset.clone() : null;
    }

    public double[] getSplineBase() {
        return this._splineBase != null ? this._splineBase.clone() : null;
    }

    public double[] getLoadData() {
        return this._loadData != null ? this._loadData.clone() : null;
    }

}
