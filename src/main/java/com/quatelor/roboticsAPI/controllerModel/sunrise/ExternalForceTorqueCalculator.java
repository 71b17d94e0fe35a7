package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.ForceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that determines external forces and torques from the overall joint torque measurement.
 */
public class ExternalForceTorqueCalculator {

    /** Timeout for the request on the robot controller */
    public static final int CALCULATION_TIMEOUT = 10;
    private static final Logger LOG = LoggerFactory.getLogger(ExternalForceTorqueCalculator.class);

    /**
     * Reply layout: measured torque, variance, tool count, then two entries per tool starting at
     * index 3.
     */
    private static final int INDEX_MEASURED_FORCE_TORQUE = 0;
    private static final int INDEX_VARIANCE = 1;
    private static final int INDEX_NUMBER_OF_TOOLS = 2;
    private static final int INDEX_START_EXTERNAL_FORCE_TORQUE = 3;
    private static final int SUBINDEX_EXTERNAL_FORCE_TORQUE = 0;
    private static final int SUBINDEX_CARTESIAN_FORCE_TORQUE = 1;

    private String _deviceName;
    private ISSRExecutor _ssrExecutor;

    /**
     * Creates a new instance of ExternalForceTorqueCalculator
     *
     * @param ssrExecutor
     *         connection to the controller
     * @param deviceName
     *         name of device on the controller
     */
    public ExternalForceTorqueCalculator(final ISSRExecutor ssrExecutor, final String deviceName) {
        if (ssrExecutor == null) {
            throw new IllegalArgumentException("The sunrise request service must not be 'null'.");
        }
        if (deviceName == null) {
            throw new IllegalArgumentException("The robot device must not be 'null'.");
        }

        this._ssrExecutor = ssrExecutor;
        this._deviceName = deviceName;
    }

    /**
     * Calculates the resulting force and torque affecting some tools.
     *
     * @param worldToRobRoot
     *         the transformation from the world to the robot root
     * @param flangeToMeasureFrame
     *         the transformation from the flange to the measure frame
     * @param measureFrameToOrientationFrame
     *         the transformation from the measure frame to the orientation frame
     * @param toolLoadData
     *         the load data of the tools
     *
     * @return a record containing the results of the calculation
     */
    public ExternalForceTorqueCalculationResult calculate(final ITransformation worldToRobRoot,
            final ITransformation flangeToMeasureFrame,
            final ITransformation measureFrameToOrientationFrame,
            final LoadData...toolLoadData) {

        if(toolLoadData == null) {
            throw new IllegalArgumentException("List of tools' load data must not be 'null'.");
        }

        final SSR requestSSR =
                SSRFactory.createCalculateExternalForceAndTorqueSSR(_deviceName,
                        flangeToMeasureFrame,
                        measureFrameToOrientationFrame,
                        worldToRobRoot,
                        toolLoadData);

        // Blocks for up to CALCULATION_TIMEOUT seconds waiting for the controller's reply.
        final Message requestAnswer = _ssrExecutor.sendSynchronousSSR(requestSSR, CALCULATION_TIMEOUT, TimeUnit.SECONDS);

        assureLoadDataParameterCount(toolLoadData, requestAnswer);

        return generateResult(requestAnswer);
    }

    /**
     * Verifies that the number of load data elements returned by the calculation is identical to the number of load
     * data elements passed to the calculation.
     *
     * @param toolLoadData
     *         actual number of load data elements
     * @param resultMessage
     *         response message
     */
    private static void assureLoadDataParameterCount(final LoadData[] toolLoadData, final Message resultMessage) {
        final int expectedSize = toolLoadData.length;
        // Each tool takes two reply parameters after the three header entries; e.g. 7 parameters
        // give (7 - 3) / 2 = 2 tools.
        final int actualSize = (resultMessage.getParamCount() - INDEX_START_EXTERNAL_FORCE_TORQUE) / 2;

        if (expectedSize != actualSize) {
            final String errorReason =
                    String.format("Number of calculated external force and torque values does not match the expected "
                                    + "size: expected=%d, calculated=%d",
                            expectedSize,
                            actualSize);
            LOG.error(errorReason);
            // A count mismatch throws before the reply is parsed, so generateResult can rely on
            // two entries per tool.
            throw new RuntimeException(errorReason);
        }
    }

    /**
     * Extracts the resulting force and torque data in tools coordinates from the result message of the controller.
     *
     * @param requestAnswer
     *         the result message from the controller
     *
     * @return the calculated external forces and torque
     */
    private ExternalForceTorqueCalculationResult generateResult(final Message requestAnswer) {
        final ExternalForceTorqueCalculationResult result = new ExternalForceTorqueCalculationResult();

        result._measuredTorque = requestAnswer.getParamDoubleArray(INDEX_MEASURED_FORCE_TORQUE);
        // Invert sign of the measured values
        for (int i = 0; i < result._measuredTorque.length; i++) {
            result._measuredTorque[i] = -result._measuredTorque[i];
        }

        result._variance = requestAnswer.getParamDoubleArray(INDEX_VARIANCE);
        result._numberOfTools = requestAnswer.getParamInt(INDEX_NUMBER_OF_TOOLS);

        // Iterates over the tool count reported by the controller, which the earlier check has
        // matched to the input count.
        for (int resultCounter = 0; resultCounter < result._numberOfTools; resultCounter++) {
            final int startIndex = INDEX_START_EXTERNAL_FORCE_TORQUE + resultCounter * 2;

            final ExternalForceTorqueValues toolForceTorque = new ExternalForceTorqueValues();

            // Tool i reads indices 3 + 2i and 4 + 2i; e.g. tool 1 uses indices 5 and 6.
            toolForceTorque._externalTorque = requestAnswer.getParamDoubleArray(startIndex + SUBINDEX_EXTERNAL_FORCE_TORQUE);

            final double[] cartesianForceTorque = requestAnswer.getParamDoubleArray(startIndex + SUBINDEX_CARTESIAN_FORCE_TORQUE);

            // Assumes 6 elements: force xyz in 0-2 and torque xyz in 3-5; every tool shares the
            // same overall variance.
            final ForceData sensorData = new ForceData(Vector.of(
                    cartesianForceTorque[0],
                    cartesianForceTorque[1],
                    cartesianForceTorque[2]),
                    Vector.of(
                            cartesianForceTorque[3],
                            cartesianForceTorque[4],
                            cartesianForceTorque[5]),
                    Vector.of(
                            result._variance[0],
                            result._variance[1],
                            result._variance[2]),
                    Vector.of(
                            result._variance[3],
                            result._variance[4],
                            result._variance[5]));

            toolForceTorque._cartesianForceTorque = sensorData;

            result._externalForceTorque.add(toolForceTorque);
        }

        return result;
    }

    /**
     * Contains all results of the external forces and torque calculation - every value (unless otherwise specified) is
     * vector of size 6 (3 translational force components: Fx/Fy/Fz and 3 rotational torque components: Tx/Ty/Tz).
     */
    public static class ExternalForceTorqueCalculationResult {
        private double[] _measuredTorque = new double[0];
        private double[] _variance = new double[0];
        private int _numberOfTools = 0;

        /**
         * The result list is filled with one entry per tool, in the order of the reply.
         */
        private final List<ExternalForceTorqueValues> _externalForceTorque = new ArrayList<>(1);

        private ExternalForceTorqueCalculationResult() {
        }

        /**
         * Returns the cartesian force and torque of the robot.
         *
         * @return cartesian force torque measured
         */
        public double[] getMeasuredTorque() {
            return _measuredTorque;
        }

        /**
         * Returns the variance of the force-torque-result.
         *
         * @return variance
         */
        public double[] getVariance() {
            return _variance;
        }

        /**
         * Returns the amount of load data elements used for the calculation.
         *
         * @return number of load data items
         */
        public int getNumberOfLoadDataElements() {
            return _numberOfTools;
        }

        /**
         * Returns the {@link List} of all results calculated for each load data element used in the calculation.
         *
         * @return the result
         */
        public List<ExternalForceTorqueValues> getExternalForceTorque() {
            return _externalForceTorque;
        }

        @Override
        public String toString() {
            return String.format("Measured force: %s;\n"
                            + "Variance: %s;\n"
                            + "Number of tools: %d;\n"
                            + "External force torque: %s",
                    Arrays.toString(_measuredTorque),
                    Arrays.toString(_variance),
                    _numberOfTools,
                    Arrays.toString(_externalForceTorque.toArray(new ExternalForceTorqueValues[_numberOfTools])));
        }
    }

    /**
     * Stores the external forces and torque of calculation.
     */
    public static class ExternalForceTorqueValues {

        private double[] _externalTorque = null;
        private ForceData _cartesianForceTorque = null;

        private ExternalForceTorqueValues() {
        }

        /**
         * Determines the external joint level torque of the externally applied forces and torque.
         *
         * @return the external torque
         */
        public double[] getExternalTorque() {
            return _externalTorque;
        }

        /**
         * Determines the applied cartesian external forces and torque of the robot.
         *
         * @return a {@link ForceData} containing cartesian values and variance
         */
        public ForceData getCartesianForceTorque() {
            return _cartesianForceTorque;
        }

        @Override
        public String toString() {
            return String.format("External torque: %s;\n"
                            + "Cartesian force torque: %s",
                    Arrays.toString(_externalTorque),
                    _cartesianForceTorque.toString());
        }
    }
}
