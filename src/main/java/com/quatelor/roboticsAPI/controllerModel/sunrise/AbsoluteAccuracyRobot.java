/*
 * Checks with the controller whether absolute accuracy is active and copies the robot's
 * calibration files into a destination folder. The check sends one machine data request and caches
 * the answer for the object's lifetime. setDeviceRootPath must be given a non-empty path before
 * copyAbsoluteAccuracyFiles is called, or the copy throws. The copy creates destination/robotName
 * and copies three fixed files. It then reads SerialNumber from RobotInfo.xml and copies the first
 * prec_rob*.xml file whose name contains that serial number.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.IAbsoluteAccuracy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Manages robots absolute accuracy configuration files.
 */
public class AbsoluteAccuracyRobot implements IAbsoluteAccuracy {

    private static final Logger LOG = LoggerFactory.getLogger(AbsoluteAccuracyRobot.class);
    /**
     * All three fixed files must exist in the robot's source folder; if any is missing,
     * copySingleFile throws and the copy returns false.
     */
    private static final String MACHINEDAT_FILE = "$machine" + ".dat";
    private static final String ROBCOR_FILE = "$robcor" + ".dat";
    private static final String ROBOTINFO_FILE = "RobotInfo" + ".xml";
    private static final String SERIAL_NUMBER_TAG = "SerialNumber";

    private boolean _isAbsAccuracyAvailable;
    /**
     * Marks the cached answer as valid; both fields are read and written only inside the
     * synchronized isAbsoluteAccuracyEnabled.
     */
    private boolean _isAbsAccuracyAvailableKnown;
    /**
     * Stays null until setDeviceRootPath gets a non-empty path, and an empty path resets it to
     * null; a null argument throws NullPointerException at isEmpty.
     */
    private String _deviceFolderPath;

    private final ISSRExecutor _ssrExecutor;
    private final String _robotName;

    public AbsoluteAccuracyRobot(String robotName, ISSRExecutor ssrExecutor) {
        _ssrExecutor = ssrExecutor;
        _robotName = robotName;
    }

    public void setDeviceRootPath(String deviceFolderPath) {
        if (!deviceFolderPath.isEmpty()) {
            _deviceFolderPath = deviceFolderPath;
            LOG.debug("Device folder set for " + IAbsoluteAccuracy.class.getSimpleName() + " capability: {}.", _deviceFolderPath);
        } else {
            _deviceFolderPath = null;
            LOG.error("Device folder property is invalid.");
        }
    }

    @Override
    public synchronized boolean isAbsoluteAccuracyEnabled() {
        // The first result is kept, false included; if the request throws, the flag stays unset
        // and the next call asks again.
        if (!_isAbsAccuracyAvailableKnown) {
            _isAbsAccuracyAvailable = isAbsAccuracyActive();
            _isAbsAccuracyAvailableKnown = true;
        }
        return _isAbsAccuracyAvailable;
    }

    @Override
    public boolean copyAbsoluteAccuracyFiles(Path destination) {
        /*
         * Validate current state.
         */
        if (!isAbsoluteAccuracyEnabled()) {
            throw new IllegalStateException("Absolute accuracy not enabled.");
        }

        // Only existence is checked, so a path to a regular file passes here and fails later at
        // createDirectories.
        if (!destination.toFile().exists()) {
            throw new IllegalArgumentException("The folder " + destination.toString() + " was not found.");
        }

        if (_deviceFolderPath == null) {
            throw new IllegalStateException("The controller device folder path is not set correctly.");
        }

        /*
         * Create the directory.
         */
        Path destinationFolder = Paths.get(destination + "/" + _robotName);
        try {
            // No error if the folder already exists.
            Files.createDirectories(destinationFolder);
        } catch (IOException e) {
            LOG.error("The folder {} could not be created.", destinationFolder, e);
            return false;
        }

        /*
         * Copy files.
         */
        Path sourceFolder;
        try {
            sourceFolder = Paths.get(_deviceFolderPath + "/" + _robotName);
            // Files.copy is called without replace options, so copying twice into the same
            // destination fails with an IOException and the method returns false.
            copySingleFile(MACHINEDAT_FILE, sourceFolder, destinationFolder);
            copySingleFile(ROBCOR_FILE, sourceFolder, destinationFolder);
            copySingleFile(ROBOTINFO_FILE, sourceFolder, destinationFolder);

            /* Parse robot info file to get the serial number. */
            File robotInfoFile = new File(sourceFolder.toString() + "/" + ROBOTINFO_FILE);
            Document robotInfoDocument = XmlUtil.getXmlDocument(robotInfoFile);
            // Only the text of the first SerialNumber element is used.
            String serialNumber = XmlUtil.getElementsByTagName(robotInfoDocument, SERIAL_NUMBER_TAG).get(0)
                .getTextContent();

            /* Look for the serial number in the file names. */
            String[] fileList = sourceFolder.toFile().list((dir, name) -> name.startsWith("prec_rob") && name.endsWith(".xml"));

            // The first name containing the serial wins; a substring test means serial 123 also
            // matches prec_rob_1234.xml.
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].contains(serialNumber)) {
                    copySingleFile(fileList[i], sourceFolder, destinationFolder);
                    // true is returned only after the model file has been copied as well.
                    return true;
                }
            }

            LOG.error("Model file with the serial number {} could not be found.", serialNumber);
            return false;

        } catch (IOException | SAXException e) {
            // Any failure while copying or parsing yields false; files already copied stay in the
            // destination.
            LOG.error("Exception: {}", e.toString(), e);
            return false;
        }
    }

    /**
     * Verifies the controller has the absolute accuracy.
     * 
     * @return Boolean depending if the controller has the absolute accuracy.
     */
    private boolean isAbsAccuracyActive() {
        final SSR ssr = SSRFactory.createMachineDataRequest(_robotName, "absAccStatus");
        // Blocks until the controller replies; only absAccStatus equal to 1 counts as active, any
        // other value as inactive.
        final Message msg = _ssrExecutor.sendSynchronousSSR(ssr);
        // absAccStatus=1 : active
        if (msg.getParamInt("absAccStatus") == 1) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the name in both folders; a missing source and any copy failure both surface as an
     * IOException whose message names the file.
     */
    private static void copySingleFile(String filename, Path robotFolder, Path destinationFolder) throws IOException {
        LOG.info("Copying file {} from {} to {}.", filename, robotFolder, destinationFolder);
        try {
            /* Verify if the file exists. */
            Path sourceFile = robotFolder.resolve(filename);
            if (!sourceFile.toFile().exists()) {
                throw new IOException("File " + sourceFile + " not found.");
            }

            /* Copy the single file */
            Path destinationFile = destinationFolder.resolve(filename);
            Files.copy(sourceFile, destinationFile);

        } catch (IOException e) {
            throw new IOException("Exception while copying file : " + filename, e);
        }
    }
}
