/*
 * Decodes a controller reply listing compounds into read-only value objects. createFromMessage
 * turns each blob parameter of the message, in order, into one CompoundInfo through the private
 * constructor. That constructor reads fields at fixed byte offsets of a FastByteBuffer wrapped
 * around the blob. The layout it assumes is a string at 0, a string at 64, six 4-byte ints from
 * 128 to 148, and a final string at 152. Instances expose only getters and a formatted toString.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a class which several informations about a compound.
 *
 *
 */
public final class CompoundInfo
{
    private String _moduleName;
    private String _objectName;
    /**
     * Decoded by ordinal, so reordering the CompoundAnchorState constants changes which state
     * every stored index maps to.
     */
    private CompoundAnchorState _state;
    private boolean _isRTP;

    private int _compoundMajorVersion;
    private int _compoundMinorVersion;

    private int _compoundFrameworkMajorVersion;
    private int _compoundFrameworkMinorVersion;

    private String _compoundFrameworkName;

    /**
     * 
     * Creates a compound info instance from the given blob.
     * 
     * @param blob
     *            the blob containing the compound information
     */
    private CompoundInfo(byte[] blob)
    {
        FastByteBuffer buffer = FastByteBuffer.wrap(blob);

        _moduleName = buffer.getString(0);
        // The object name begins 64 bytes after the module name's start, so the module name must
        // fit in that span.
        _objectName = buffer.getString(64);
        int stateIndex = buffer.getInt(128);
        // The raw int indexes values() directly: 0 maps to EMPTY and 4 to COMPOUND_ACTIVE. A
        // negative index or one above 8 throws ArrayIndexOutOfBoundsException and aborts the whole
        // list.
        _state = CompoundAnchorState.values()[stateIndex];
        _isRTP = CommonUtil.numberToBoolean(buffer.getInt(132));
        // Ints follow every 4 bytes from 128 to 148, so the framework name at 152 starts right
        // after the last one.
        _compoundMajorVersion = buffer.getInt(136);
        _compoundMinorVersion = buffer.getInt(140);
        _compoundFrameworkMajorVersion = buffer.getInt(144);
        _compoundFrameworkMinorVersion = buffer.getInt(148);
        _compoundFrameworkName = buffer.getString(152);
    }

    /**
     * 
     * Creates the list of compound informations.
     * 
     * @param getSystemModuleListResponse
     *            the response message from the controller
     * @return the list of compound infos
     */
    public static List<CompoundInfo> createFromMessage(Message getSystemModuleListResponse)
    {
        List<CompoundInfo> retVal = new ArrayList<CompoundInfo>();
        // A message with no parameters yields an empty list; each parameter is read with
        // getParamBlob.
        for (int i = 0; i < getSystemModuleListResponse.getParamCount(); i++)
        {
            final CompoundInfo info = new CompoundInfo(getSystemModuleListResponse.getParamBlob(i));
            retVal.add(info);
        }
        return retVal;
    }

    public String getModuleName()
    {
        return _moduleName;
    }

    public String getObjectName()
    {
        return _objectName;
    }

    public CompoundAnchorState getState()
    {
        return _state;
    }

    public boolean isRTP()
    {
        return _isRTP;
    }

    public int getCompoundMajorVersion()
    {
        return _compoundMajorVersion;
    }

    public int getCompoundMinorVersion()
    {
        return _compoundMinorVersion;
    }

    public int getCompoundFrameworkMajorVersion()
    {
        return _compoundFrameworkMajorVersion;
    }

    public int getCompoundFrameworkMinorVersion()
    {
        return _compoundFrameworkMinorVersion;
    }

    public String getCompoundFrameworkName()
    {
        return _compoundFrameworkName;
    }

    @Override
    public String toString()
    {
        // Versions render as major.minor, so 3 and 12 print as 3.12.
        return String.format("Compound: %s, Object: %s, State = %s, isRTP = %b, Version: %s, FrameworkVersion: %s, FrameworkName %s", _moduleName, _objectName, _state.toString(),
                _isRTP, _compoundMajorVersion + "." + _compoundMinorVersion, _compoundFrameworkMajorVersion + "." + _compoundFrameworkMinorVersion, _compoundFrameworkName);
    }
}
