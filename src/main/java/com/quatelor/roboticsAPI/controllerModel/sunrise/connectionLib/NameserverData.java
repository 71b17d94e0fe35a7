package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.Locale;
import java.util.Set;

/**
 * The purpose of this class is the setting up the name server data.
 */
public class NameserverData {
    /**
     * Fixed 260-byte layout: request type at 0, connection name at 4, connection type at 68,
     * medium mask at 72, chosen medium at 76, address at 80, max clients at 148, return value at
     * 160, error text from 164.
     */
    public static final int DATA_LENGTH = 260;

    private static final int MAX_ADDRESS_LENGTH = 64;

    private final byte[] _buffer = new byte[DATA_LENGTH];
    private final FastByteBuffer _wrappedBuffer = FastByteBuffer.wrap(_buffer);

    /**
     * Resets the buffer.
     */
    public void resetBuffer() {
        _wrappedBuffer.reset();
    }

    /**
     * Getter for Buffer.
     *
     * @return the buffer.
     */
    public byte[] getBuffer() {
        // Returns the array itself, not a copy, so bytes written here are what the accessors read.
        return _buffer;
    }

    /**
     * If {@link #setReturnValue} was set to a negative value, the nameserver wrote an error message to the buffer that can be
     * read with this method and then be thrown as an {@link IllegalStateException}.
     */
    public void failOnError() {
        if (_wrappedBuffer.getInt(160) < 0) {
            // The error text fills the last 96 bytes, 164 + 96 = 260. Trimming drops the zero
            // padding.
            final String errMessage = new String(_buffer, 164, 96).trim();
            throw new IllegalStateException(errMessage);
        }
    }

    /**
     * Sets the return value in the buffer.
     *
     * @param value
     *            the return value.
     */
    public void setReturnValue(final int value) {
        _wrappedBuffer.putInt(value, 160);
    }

    /**
     * Sets an error message in the buffer.
     *
     * @param errorMessage
     *            the error message string that will be set in the buffer.
     */
    public void setErrorMessage(final String errorMessage) {
        _wrappedBuffer.putString(errorMessage, 164);

    }

    /**
     * Returns the chosen communication medium.
     *
     * @return the chosen communication medium.
     */
    public CommunicationMedium getChosenCommunicationMedium() {
        return CommunicationMedium.fromId(_wrappedBuffer.getInt(76));
    }

    /**
     * Sets the chosen communication medium.
     *
     * @param medium
     *            the chosen communication medium.
     */
    public void setChosenCommunicationMedium(final CommunicationMedium medium) {
        _wrappedBuffer.putInt(medium.getId(), 76);
    }

    /**
     * Returns the request type.
     *
     * @return the request type.
     */
    public NameserverRequestType getRequestType() {
        return NameserverRequestType.fromId(_wrappedBuffer.getInt(0));
    }

    /**
     * Sets the request type.
     *
     * @param type
     *            the request type.
     */
    public void setRequestType(final NameserverRequestType type) {
        _wrappedBuffer.putInt(type.getId(), 0);
    }

    /**
     * Sets the address.
     *
     * @param address
     *            the address.
     */
    public void setAddress(final String address) {
        final byte[] bytes = address.getBytes();
        // The address is encoded with the default charset and cut to 64 bytes.
        final int length = Math.min(bytes.length, MAX_ADDRESS_LENGTH);
        _wrappedBuffer.put(bytes, 80, length);
        // The terminator sits at 80 + length, so it is at most at 144, before max clients at 148.
        _wrappedBuffer.put((byte) 0, 80 + length);
    }

    /**
     * Sets the connection name.
     *
     * @param connectionName
     *            the connection name.
     */
    public void setConnectionName(final String connectionName) {
        // The name starts at 4, and the connection type field begins at 68.
        _wrappedBuffer.putString(connectionName, 4);
    }

    /**
     * Returns the connection name.
     *
     * @return the connection name.
     */
    public String getConnectionName() {
        return _wrappedBuffer.getString(4);
    }

    /**
     * Sets the connection type.
     *
     * @param connectionType
     *            the connection type.
     */
    public void setConnectionType(final ConnectionType connectionType) {
        _wrappedBuffer.putInt(connectionType.getId(), 68);
    }

    /**
     * Sets the communication mediums.
     *
     * @param mediums
     *            the communication mediums.
     */
    public void setCommunicationMedium(final Set<CommunicationMedium> mediums) {
        int mediumId = 0;
        for (final CommunicationMedium medium : mediums) {
            // The ids are ORed, so each medium needs its own bit for the mask to be decodable. An
            // empty set writes 0.
            mediumId |= medium.getId();
        }
        _wrappedBuffer.putInt(mediumId, 72);
    }

    /**
     * Sets the maximal number of allowed clients.
     *
     * @param maxClients
     *            the maximum number of clients.
     */
    public void setMaxClient(final int maxClients) {
        _wrappedBuffer.putInt(maxClients, 148);
    }

    /**
     * This method returns the system type: 1 on VxWorks, otherwise 2.
     */
    private int getSystemType() {
        final String os = System.getProperty("os.name");
        // Lower-casing with Locale.ENGLISH keeps the match independent of the default locale.
        if ((os != null) && os.toLowerCase(Locale.ENGLISH).contains("vxworks")) {
            return 1;
        }
        else {
            return 2;
        }
    }

    /**
     * Sets the system type, which depends on whether the application runs on VxWorks.
     */
    public void setSystemType() {
        final int systemType = getSystemType();
        // Writes the same four bytes that failOnError reads as the return value.
        _wrappedBuffer.putInt(systemType, 160);
    }

    /**
     * Returns the address.
     *
     * @return The address.
     */
    public String getAddress() {
        // Reads all 64 address bytes and trims, which strips the zero terminator and padding.
        return new String(_buffer, 80, MAX_ADDRESS_LENGTH).trim();
    }

    public boolean hasEmptyBuffer() {
        // Empty means only that the read offset of the wrapped buffer is still 0.
        if (_wrappedBuffer.getCurrentReadOffset() == 0) {
            return true;
        }
        else {
            return false;
        }
    }

}
