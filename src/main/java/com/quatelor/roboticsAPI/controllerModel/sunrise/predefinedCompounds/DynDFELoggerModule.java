package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundLoadResult;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCompoundMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCompoundType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This module offers functions to log arbitrary DFEs to a log file.
 * For this purpose, it is necessary to register the DFEs that should be logged.
 * To register a column vector/scalar, the function {@link #addDFEToLog(String, DataType, int, int)}
 * has to be called.
 * <p>
 * The data flow engine provides floating point vectors with arbitrary dimension. The call of the
 * function {@link #addConversionFactorToDFE(String, double)} allows to scale data values with a
 * factor.
 * <p>
 * When logging values the required system memory is calculated by the module. If the required
 * system memory is larger than {@link DynDFELoggerModule#MAX_MEM_BUFFER_SIZE} the loading of the
 * parameters fails.
 * <p>
 * The recording of the logger data starts at the activation and continues as long as the deactivate
 * method is called. How often the log data is written, depends on the parameter.
 * <p>
 * All parameters get cleared after the unload of the module.
 *
 */
public class DynDFELoggerModule extends Module
{

    /**
     * The supported states to record with the logger module.
     */
    public static enum RecordingState
    {
        /**
         * If the state is set, logger will record during the tuning of motion.
         */
        RECORD_IN_TUNING(1),
        /**
         * If the state is set, logger will record during the active state of the logger module.
         */
        RECORD_IN_ACTIVE(2),
        /**
         * If the state is set, logger will record during the maintaining state of the logger
         * module.
         */
        RECORD_IN_MAINTAINING(4);

        /**
         * Each state owns a separate bit (1, 2, 4), so any set of states ORs into one unique int
         * without collisions.
         */
        private int _bitmask;

        private RecordingState(int bitmask)
        {
            _bitmask = bitmask;
        }

        public int getBitmask()
        {
            return _bitmask;
        }

    }

    /**
     * The supported data types to log.
     */
    public static enum DataType
    {

        /**
         * These ids are written into the DFE parameter string and skip 1, so use getId() and never
         * ordinal().
         */
        INTEGER(0), DOUBLE(2), BOOL(3);

        private final int _id;

        private DataType(int id)
        {
            _id = id;
        }

        public int getId()
        {
            return _id;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(DynDFELoggerModule.class);
    private final static String NAME = "DynDFELogger";
    private static final String OBJECT_NAME = "SuMoDynDFELogger";

    /**
     * Byte limit for the log buffer: 16777216 bytes, which is 2^24 or 16 MiB.
     */
    private static final int MAX_MEM_BUFFER_SIZE = 16777216;
    /**
     * Every logged column is counted at 8 bytes in the memory check, whatever its DataType.
     */
    private static final int SIZEOF_DOUBLE = 8;

    private static final String PARAM_LOGFILE_NAME = "LogFileName";
    private static final String PARAM_TIMEOUT = "Timeout";
    private static final String PARAM_SAMPLE_INTERVAL = "SampleInterval";
    private static final String PARAM_RECORDING_STATES = "RecordingStates";
    private static final String PARAM_WRITE_WHEN_BUFFER_FULL = "WriteWhenBufferFull";
    private static final String PARAM_LOG_SIZE = "LogSize";

    private static final String PARAM_DFE = "DFE";
    private static final String PARAM_CONVFACTOR = "ConversionFactor";

    /**
     * Yields names like "ConversionFactor_007"; three digits cover indices 0 to 999.
     */
    private static final String DFE_CONVFACTOR_FORMAT_STRING = "%s_%03d";

    /**
     * Shared limit for the DFE and conversion factor counters, matching the three-digit index
     * range.
     */
    private static final int MAX_DFE_CONVFACTOR_PARAM_COUNT = 1000;

    /**
     * These counters only grow; each add call takes the next index, and the shown code never
     * resets them.
     */
    private int _dfeCount;
    private int _convFacCount;
    /**
     * Sum of rows times columns over all registered DFEs; the memory check multiplies it by
     * SIZEOF_DOUBLE.
     */
    private int _columnsToLog;

    /**
     * Creates a new {@link DynDFELoggerModule}. When choosing this constructor, the logger module
     * will create a file with the following scheme
     * <code>$GLOBAL.ProjHome/Logdata/RONR_DynDFELOG.dat</code>.
     */
    public DynDFELoggerModule()
    {
        // Sets no LogSize and no LogFileName, so both stay unset for this instance.
        super(NAME);
    }

    /**
     * Creates a new {@link DynDFELoggerModule}.
     *
     * @param instanceName
     *            the name of the instance.
     * @param logFileSize
     *            the number of samples that should be logged in one log file. The log file can hold
     *            up to 8388607 samples.
     * @param logFileName
     *            the log file name. When setting this parameter, it is necessary to add the file
     *            extension '.dat'. This string may be <code>null</code> to create a logfile with
     *            the automatically generated name. When choosing the extern variable
     *            <code>RONR</code>, the extern variable will be replaced by the time string
     *            '%Y%m%d_%H%M%S'.
     */
    public DynDFELoggerModule(final String instanceName, final int logFileSize,
            final String logFileName)
    {
        super(NAME);
        setInstanceName(instanceName);
        addParameter(PARAM_LOG_SIZE, logFileSize);
        // When null, no LogFileName parameter is added, so the automatically generated name
        // applies.
        if (logFileName != null)
        {
            addParameter(PARAM_LOGFILE_NAME, logFileName);
        }
    }

    /**
     * Creates a new {@link DynDFELoggerModule}.
     *
     * @param loadName
     *            the name of the implementation to load.
     * @param instanceName
     *            the name of the instance.
     * @param logFileSize
     *            the number of samples that should be logged in one log file. The log file can hold
     *            up to 8388607 samples.
     * @param logFileName
     *            the log file name. When setting this parameter, it is necessary to add the file
     *            extension '.dat'. This string may be <code>null</code> to create a logfile with
     *            the automatically generated name. When choosing the extern variable
     *            <code>RONR</code>, the extern variable will be replaced by the time string
     *            '%Y%m%d_%H%M%S'.
     */
    public DynDFELoggerModule(final String loadName, final String instanceName,
            final int logFileSize, final String logFileName)
    {
        super(loadName);
        setInstanceName(instanceName);
        addParameter(PARAM_LOG_SIZE, logFileSize);
        if (logFileName != null)
        {
            addParameter(PARAM_LOGFILE_NAME, logFileName);
        }
    }

    /**
     * Determines the name of the logfile that will be written. When choosing this parameter, it is
     * necessary to add the file extension '.dat'. This string may be <code>null</code> in order to
     * create a logfile with the automatically generated name. When choosing the extern variable
     * <code>RONR</code>, the extern variable will be replaced by the time string
     * '%Y%m%d_%H%M%S'.
     *
     * @param logfileName
     *            the log file name.
     */
    public void setLogfileName(final String logfileName)
    {
        addParameter(PARAM_LOGFILE_NAME, logfileName);
    }

    /**
     * Sets the maximum time [s] within which all values must be logged.
     *
     * @param timeout
     *            the timeout.
     */
    public void setTimeout(final int timeout)
    {
        // Store the timeout first, because checkLogMemoryRequirement reads it back through
        // getTimeout().
        addParameter(PARAM_TIMEOUT, timeout);
        checkLogMemoryRequirement();
    }

    /**
     * Sets the cycle time for DFE recording in units of the logger cycle time (sample interval). If
     * parameter is not set, the logger cycle interval will be set as default. The logger cycle time
     * was shown in the log file header.
     *
     * @param sampleInterval
     *            the sample interval.
     */
    public void setSampleInterval(final int sampleInterval)
    {
        // Zero is rejected as well, because the memory check divides the timeout by this value.
        if (sampleInterval <= 0)
        {
            throw new IllegalArgumentException("The sample interval must be positive.");
        }

        addParameter(PARAM_SAMPLE_INTERVAL, sampleInterval);
        checkLogMemoryRequirement();
    }

    /**
     * Sets the states, in which the DFEs are recorded.
     *
     * @param recordingStates
     *            a set of recording states.
     */
    public void setRecordingStates(final Set<DynDFELoggerModule.RecordingState> recordingStates)
    {
        // An empty set yields bitmask 0.
        int recordingStatesBitmask = 0;

        for (DynDFELoggerModule.RecordingState state : recordingStates)
        {
            recordingStatesBitmask |= state.getBitmask();
        }

        addParameter(PARAM_RECORDING_STATES, recordingStatesBitmask);
    }

    /**
     * Sets whether the buffer should be written in file as soon as it is full. This can result in
     * unexpected oscillations and delays in periodical DFEs.
     *
     * @param writeWhenBufferFull
     *            whether to write the buffer to file when it is full.
     */
    public void setWriteWhenBufferFull(final boolean writeWhenBufferFull)
    {
        final int value = (writeWhenBufferFull) ? 1 : 0;
        addParameter(PARAM_WRITE_WHEN_BUFFER_FULL, value);
    }

    /**
     * Sets the size of the log file. The logger will create one log file per measurement with the
     * specified size, if the module is deactivated.
     *
     * @param numberOfSamples
     *            the log file size.
     */
    public void setNumberOfSamples(final int numberOfSamples)
    {
        addParameter(PARAM_LOG_SIZE, numberOfSamples);
    }

    /**
     * Adds a DFE to the logging list in order to record it. Adds the description of the DFE columns
     * to the logging parameters.
     *
     * @param portName
     *            the full name of the DFE, which contains the data that should be logged. e.g.
     *            "DFE.Filter0.toCtrl"
     * @param dataType
     *            the {@link DataType} of the values that should be logged.
     * @param rowCount
     *            the size of the row vector. Must be positive.
     * @param columnCount
     *            the size of the column vector. Must be positive.
     */
    public void addDFEToLog(final String portName, final DataType dataType, final int rowCount,
            final int columnCount)
    {
        if (1 > rowCount || 1 > columnCount)
        {
            throw new IllegalArgumentException("The row and column sizes must be positive.");
        }

        // Spaces in the name become underscores because the fields are space-separated. For
        // example, "DFE.Filter0.toCtrl", DOUBLE, 6 by 1 gives "DFE.Filter0.toCtrl 2 6 1".
        final String parameter = String.format("%s %d %d %d", portName.trim().replace(" ", "_"),
                dataType.getId(), rowCount, columnCount);
        // Post-increment, so the first DFE is stored as "DFE_000".
        final String modulParamName = String.format("%s_%03d", PARAM_DFE, _dfeCount++);

        // Add DFE parameter
        addParameter(modulParamName, parameter);

        if (_dfeCount > MAX_DFE_CONVFACTOR_PARAM_COUNT)
        {
            throw new IllegalStateException("Too many parameters of type " + PARAM_DFE);
        }

        // A 6 by 1 DFE adds 6 columns, and a 3 by 4 DFE adds 12.
        _columnsToLog += rowCount * columnCount;
        checkLogMemoryRequirement();
    }

    /**
     * Adds a conversion factor for a registered DFE entry to be logged in order to scale the values
     * that are transferred to the log file. This conversion factor will be applied to all values of
     * the DFE. This does not scale the column or row vector dimension.</br>
     * As an example to explain the necessity for conversion factors:</br>
     * When recording zero point values of the encoder inputs, the encoder value should be scaled
     * back to radians. Assume we have the following encoder resolution (ToCtrl values) and assume
     * this transformation of zero point values to radians:<br/>
     * ENC ticks $\rightarrow$ rad: $\frac{2 \cdot \pi}{2^{21}}$</br>
     * Assuming the DFE component is named "DFE.ZeroPoint", we get the following conversion factor:</br>
     * <code>{@link #addConversionFactorToDFE(String, double) addConvFactorToDFE}("DFE.ZeroPoint", 2 * Math.PI / (1 << 21));</code>
     *
     * @param portName
     *            the full name of the DFE, which contains the data that should be logged. e.g.
     *            "DFE.zeroPoints"
     * @param conversionFactor
     *            the conversion factor for all data values contained in the DFE.
     */
    public void addConversionFactorToDFE(final String portName, final double conversionFactor)
    {
        // Locale.US keeps '.' as the decimal separator under any default locale; the factor is
        // written as a plain decimal with full precision.
        final String parameter = String.format(Locale.US, "%s %s",
                portName.trim().replace(" ", "_"),
                BigDecimal.valueOf(conversionFactor).toPlainString());

        final String modulParamName = String.format(DFE_CONVFACTOR_FORMAT_STRING,
                PARAM_CONVFACTOR, _convFacCount++);
        addParameter(modulParamName, parameter);

        if (_convFacCount > MAX_DFE_CONVFACTOR_PARAM_COUNT)
        {
            throw new IllegalStateException("Too many parameters of type " + PARAM_CONVFACTOR);
        }
    }

    /**
     * Throws when the buffer for timeout / sampleInterval lines of _columnsToLog doubles exceeds
     * MAX_MEM_BUFFER_SIZE. For example, timeout 100, interval 2 and 10 columns give 50 lines at 80
     * bytes, which is 4000 bytes. The check is skipped while the timeout is unset (-1) or zero.
     */
    private void checkLogMemoryRequirement()
    {
        int timeout = getTimeout();

        if (0 < timeout)
        {
            // Integer division: timeout 7 with interval 2 gives 3 lines.
            int numberOfLines = timeout / getSampleInterval();
            long memoryPerLine = (long) _columnsToLog * SIZEOF_DOUBLE;

            if (MAX_MEM_BUFFER_SIZE < numberOfLines * memoryPerLine)
            {
                throw new IllegalStateException(
                        "The current configuration of the DynDFE logger module would use more memory than the "
                                + MAX_MEM_BUFFER_SIZE
                                + " byte limit. Lower the timeout or try to log less values per sample.");
            }
        }
    }

    private int getSampleInterval()
    {
        // An unset interval counts as 1.
        return tryGetIntParameter(PARAM_SAMPLE_INTERVAL, 1);
    }

    private int getTimeout()
    {
        // -1 marks an unset timeout; the memory check skips any value that is not positive.
        return tryGetIntParameter(PARAM_TIMEOUT, -1);
    }

    /**
     * Returns defaultValue when getParameter throws IllegalArgumentException; the stored value is
     * cast to Integer.
     */
    private int tryGetIntParameter(final String parameterName, final int defaultValue)
    {
        try
        {
            return (Integer) getParameter(parameterName).getValue();
        }
        catch (IllegalArgumentException e)
        {
            LOG.trace("The " + parameterName + " parameter has not been set yet.", e);
            return defaultValue;
        }
    }

    /**
     * Loads a given instance of the {@link DynDFELoggerModule}.
     *
     * @param ssrExecutor
     *            the ssr executor
     * @param instanceName
     *            the instance name to load.
     *
     * @throws IllegalStateException
     *             if the compound is not loaded.
     * @return <code>true</code> in case of a successful loading of the module. <code>false</code>
     *         if the compound instance is already running.
     */
    public static boolean loadDynDFELogger(final ISSRExecutor ssrExecutor,
            final String instanceName)
    {

        final SSR ssrLoad = SSRFactory.createLoadCompound(SunriseCompoundType.MODULE, instanceName,
                OBJECT_NAME, SunriseCompoundMode.KERNELMODE, "");

        final Message response = ssrExecutor.sendSynchronousSSR(ssrLoad);
        final CompoundLoadResult loadResult = CompoundLoadResult
                .fromInt(response.getParamInt(0));
        // Both OK and OK_WITH_STILL_LOADED_COMPOUND_OBJ_FILE count as loaded. An instance that is
        // already running returns false, and every other result throws.
        if (CompoundLoadResult.OK != loadResult
                && CompoundLoadResult.OK_WITH_STILL_LOADED_COMPOUND_OBJ_FILE != loadResult)
        {
            if (loadResult == CompoundLoadResult.COMPOUND_INSTANCE_ALREADY_RUNNING)
            {
                return false;
            }
            throw new IllegalStateException("Unable to load DynDfeLogger Instance, reason: "
                    + loadResult);
        }
        return true;
    }

    /**
     * Unloads an instance of the {@link DynDFELoggerModule}.
     * This method unloads the specified dyn dfe logger instance.
     *
     * @param ssrExecutor
     *            the ssr executor
     * @param instanceName
     *            the instance name to unload.
     *
     * @return <code>true</code> in case of a successful unloading of the module. <code>false</code>
     *         if the unload result is not successful.
     */
    public static boolean unloadDynDFELogger(final ISSRExecutor ssrExecutor,
            final String instanceName)
    {
        final SSR ssrUnload = SSRFactory.createUnloadCompound(instanceName);
        final Message response = ssrExecutor.sendSynchronousSSR(ssrUnload);
        final CompoundLoadResult result = CompoundLoadResult.fromInt(response.getParamInt(0));
        // Accepts the same two success results as loading; any other result returns false and does
        // not throw.
        if (CompoundLoadResult.OK == result
                || CompoundLoadResult.OK_WITH_STILL_LOADED_COMPOUND_OBJ_FILE == result)
        {
            return true;
        }
        return false;
    }
}
