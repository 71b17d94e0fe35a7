package com.quatelor.io.internal;

/**
 * This class holds a corresponding information tuple for an IO specifying its
 * name and a boolean value, if it is connected or not.
 */
public class IoInformationElement
{
    // Members
    /** The name of the IO. */
    private String _ioName;
    /** Whether this IO is connected. */
    private boolean _isConnected;
    
    /**
     * @return the _ioName
     */
    public String getIoName() {
        // Returns the name exactly as stored; it may be null if null was given.
        return _ioName;
    }
    /**
     * @param ioName the _ioName to set
     */
    public void setIoName(String ioName) {
        this._ioName = ioName;
    }
    /**
     * @return the _isConnected
     */
    public boolean isConnected() {
        return _isConnected;
    }
    /**
     * @param isConnected the _isConnected to set
     */
    public void setConnected(boolean isConnected) {
        this._isConnected = isConnected;
    }
    
    /**
     * Constructor.
     * 
     * @param ioName
     *            Name of the IO
     * @param isConnected
     *            True if this IO is connected.
     */
    public IoInformationElement(String ioName, boolean isConnected)
    {
        // Initialize parameters.
        _ioName = ioName;
        // The connection state is fixed by the caller; the class itself never derives it from the
        // IO.
        _isConnected = isConnected;
    }
}
