package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * The different return types of the Nameserver.
 * 
 */
public enum NameserverRetVal {
    /**
     * The only positive code besides NS_SUCCESS. Success is positive and errors are negative.
     */
    NS_INFO_CONNECTION_NOT_REGISTERED(2),
    /**
     * Nameserver returns positive, if was successful
     */
    NS_SUCCESS(1),
    /**
     * Nameserver returns negative number in case of error. In case of unknown request type was
     * received by nameserver
     */
    NS_ERROR_UNKNOWN_REQUEST_RECEIVED(-1),
    /**
     * Nameserver: Connection is not registered with nameserver
     */
    NS_ERROR_CONNECTION_NOT_REGISTERED(-2),
    /**
     * Nameserver: Can't register a Client as a connection
     */
    NS_ERROR_CANNOT_REGISTER_A_CLIENT_AS_A_CONNECTION(-3),
    /**
     * Nameserver: Not supported communication information received
     */
    NS_ERROR_UNKNOWN_COMMUNICATION_TYPE(-4),
    /**
     * Nameserver: Connection already registered
     */
    NS_ERROR_CONNECTION_ALREADY_REGISTERED(-5),
    /**
     * Client: Communication medium mismatch in nameserver request
     */
    NS_ERROR_COMMUNICATION_TYPE_MISMATCH_AT_CLIENT_REQUEST(-6),
    /**
     * Nameserver: Max number of clients is reached
     */
    NS_ERROR_MAX_NUM_CLIENTS_REACHED(-7),
    /**
     * Nameserver: No common Media found
     */
    NS_ERROR_NO_COMMON_MEDIUM(-8),
    /**
     * Nameserver: Server lost connection while establish remote connection
     */
    NS_ERROR_SERVER_LOSS(-9),
    /**
     * Nameserver: Server does not support any of the requested communication media
     */
    NS_ERROR_SERVER_DOESNT_SUPPORT_ANY_MEDIA(-10),
    /**
     * Nameserver: server already building register or get connection
     */
    NS_ERROR_SERVGER_ALREADY_BUILDING(-11);

    /**
     * The wire code is what identifies each value. The ids are not contiguous, so the ordinal
     * cannot stand in for them.
     */
    private int _id;

    /**
     * Initializes an local enumeration description
     * 
     * @param id
     *            the id to use as connection
     */
    private NameserverRetVal(final int id) {
        _id = id;
    }

    /**
     * Returns the nameserver return value id of this type
     * 
     * @return the nameserver return value id of this type
     */
    public int getId() {
        return _id;
    }
}
