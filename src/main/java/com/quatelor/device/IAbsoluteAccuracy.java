package com.quatelor.device;

import java.nio.file.Path;

/**
 * Provides access to the absolute accuracy state and its files.
 * 
 */
public interface IAbsoluteAccuracy
{
    /**
     * Checks whether absolute accuracy is enabled.
     * 
     * @return true, if absolute accuracy is enabled
     */
    public boolean isAbsoluteAccuracyEnabled();

    /**
     * Copies all files related to <b>Absolute Accuracy</b> to the given path.
     * 
     * @param targetPath
     *            the path to copy the files to.
     * @return true, if copy was successful
     */
    public boolean copyAbsoluteAccuracyFiles(Path targetPath);

}
