package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

import java.util.Arrays;

/**
 * Data holder for the Text Indexed bus data for the temperature sensors in the LBR iiwa.
 *
 * <i>Note:</i> Use {@code getChannelIdx} for access to the TIM bus index, and
 * {@code getSubIndex} for the corresponding sub index. {@code getDataType} returns the
 * basic data type of the value stored in the flash/sram.
 */
public class LbrTemperatureBusData {

    /**
     * Mapping from JointEnum to internal ID, denoting the PDS block and channel for each joint.
     */
    private enum JointMap {
        /**
         * Each entry pairs a PDS block with a channel inside that block. Joints sharing a PDS id,
         * e.g. J2 and J3 on block 2, differ only by channel 1 or 2.
         */
        J1(1, 1), J2(2, 1), J3(2, 2), J4(3, 1), J5(3, 2), J6(4, 1), J7(4, 2);

        private final int _pdsId;

        private final int _channelId;

        private JointMap(final int pdsId, final int channelId) {
            _pdsId = pdsId;
            _channelId = channelId;
        }

        public int getPdsId() {
            return _pdsId;
        }

        public int getChannelId() {
            return _channelId;
        }

        /**
         * Maps by name, so adding a joint to JointEnum needs a matching case here. Any joint
         * outside J1 to J7 throws IllegalArgumentException rather than returning null.
         */
        static JointMap fromJointEnum(final JointEnum jointIn) {
            JointMap jointOut = null;
            switch (jointIn) {
                case J1:
                    jointOut = J1;
                    break;
                case J2:
                    jointOut = J2;
                    break;
                case J3:
                    jointOut = J3;
                    break;
                case J4:
                    jointOut = J4;
                    break;
                case J5:
                    jointOut = J5;
                    break;
                case J6:
                    jointOut = J6;
                    break;
                case J7:
                    jointOut = J7;
                    break;
                default:
                    throw new IllegalArgumentException("For LBR iiwa, joint must be between J1-J7.");
            }
            return jointOut;
        }

    }

    /**
     * Temperature sensors on joint level.
     */
    protected enum JointTemperatureSensor {

        /**
         * Temperature sensor in the motor.
         */
        MOTOR1(new int[] { 8704, 8720 }, 10),
        /**
         * Temperature sensor in the motor, with offset of 6.
         */
        MOTOR2(new int[] { 8704, 8720 }, 16),
        /**
         * First temperature sensor in the joint torque sensor.
         */
        JOINT_TORQUE_SENSOR_1(new int[] { 9216, 9232 }, 16),
        /**
         * Second temperature sensor in the joint torque sensor.
         */
        JOINT_TORQUE_SENSOR_2(new int[] { 9216, 9232 }, 18);

        /**
         * TIM bus index for accessing the flash. As some sensors are located in multiple
         * physical locations, we have to give a base address for each. The sub index is
         * then used to address the actual bus data.
         *
         * The entry is selected by the channel of the joint, see {@link JointMap}.
         */
        private final int[] _channelIdx;

        /**
         * Data type of the bus variables on this bus.
         */
        private final String _dataType = "UINT";

        /**
         * Bit length of the bus variables on this bus.
         */
        private final int _bitLength = 16;

        /**
         * Sub index for accessing the individual sensors.
         */
        private final int _subIndex;

        /**
         * Constructor for filling the fields of this object.
         *
         * @param channelIdx
         *            Array of TIM bus indices for accessing the different instances of this
         *            sensor, depending on the location of the sensor.
         * @param subIndex
         *            Sub index for the distinct sensors.
         *
         * @see #_channelIdx
         * @see #_subIndex
         */
        JointTemperatureSensor(final int[] channelIdx, final int subIndex) {
            // Copied so that changes to the caller's array cannot alter the indices held by the
            // enum constant.
            _channelIdx = Arrays.copyOf(channelIdx, channelIdx.length);
            _subIndex = subIndex;
        }

        public int getSubIndex() {
            return _subIndex;
        }

        public int getChannelIdx(final JointEnum joint) {
            // Channel ids are 1-based and the array is 0-based. For J3 (channel 2) MOTOR1 yields
            // the second entry, 8720. Each array must hold at least as many entries as the highest
            // channel id in JointMap.
            return _channelIdx[JointMap.fromJointEnum(joint).getChannelId() - 1];
        }

        public String getDataType() {
            return _dataType;
        }

        public int getBitLength() {
            return _bitLength;
        }

        /**
         * Throws IllegalArgumentException for joints outside J1 to J7, in the same way as
         * getChannelIdx.
         */
        public int getPdsId(final JointEnum joint) {
            return JointMap.fromJointEnum(joint).getPdsId();
        }
    }

    /**
     * Temperature sensors in the PDS control units.
     */
    protected enum PdsTemperatureSensor {

        /**
         * These values are sub indices. All four sensors share the single bus index 0x2002.
         */
        RCU1(0x02),
        RCU2(0x04),
        FCU_MOTOR(0x06),
        FCU_BRAKE(0x08);

        /**
         * TIM bus index for accessing the flash on the PDS control units.
         */
        private final int _index = 0x2002;

        /**
         * Data type of the bus variables on this bus.
         */
        private final String _dataType = "UINT";

        /**
         * Bit length of the bus variables on this bus.
         */
        private final int _bitLength = 16;

        /**
         * Sub index for accessing the individual sensors.
         */
        private final int _subIndex;

        /**
         * Constructor for filling the fields of this object.
         *
         * @param subIndex
         *            Sub index for the distinct sensors.
         *
         * @see #_subIndex
         */
        PdsTemperatureSensor(final int subIndex) {
            _subIndex = subIndex;
        }

        public int getSubIndex() {
            return _subIndex;
        }

        public int getChannelIdx() {
            return _index;
        }

        public String getDataType() {
            return _dataType;
        }

        public int getBitLength() {
            return _bitLength;
        }
    }

}
