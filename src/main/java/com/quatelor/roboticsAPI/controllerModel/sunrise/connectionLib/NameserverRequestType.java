package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * The different request types that are supported by the
 * nameserver
 */
public enum NameserverRequestType {
    /**
     * The unknown command type
     */
    FALSE_TYPE(-1),
    /**
     * Sends a control command to the nameserver. In this case
     * "returnvalue" encodes the control command:
     * <ul>
     * <li>0 = include local nameserver connection into sub system</li>
     * <li>1 = remove local nameserver connection from sub system</li>
     * <li>2 = get local IP address as hex value</li>
     * </ul>
     */
    CONTROL_COMMAND(0),
    /**
     * Register the communication as a new connection
     */
    REGISTER_CONNECTION(1),
    /**
     * Used by the server to write back its IP address
     */
    SET_SERVER_ADDRESS(2),
    /**
     * Unregisters the connection from the nameserver
     */
    UNREGISTER_CONNECTION(3),
    /**
     * Get the connection information data for a client from the nameserver
     */
    GET_CONNECTION(4),
    /**
     * Notifies nameserver that client disconnected
     */
    CLIENT_DISCONNECTED(5),
    /**
     * These two constants have no description; their wire ids are 6 and 7.
     */
    IS_REGISTERED(6),
    SET_ADDRESS_REPLY(7),
    /**
     * Server closed connection to queried address. This leads to the unblocking of the
     * queried client, which reattempts for a new address.
     */
    CLOSE_ACCEPT_TASK(8);

    /**
     * Cached once, because values() returns a new array copy on every call.
     */
    private static NameserverRequestType[] _types = values();

    private int _id;

    /**
     * Initializes an local enumeration description
     * 
     * @param id
     *            the id to use as connection
     */
    NameserverRequestType(final int id) {
        // The id is the numeric request type sent to the nameserver. It is not the ordinal.
        _id = id;
    }

    /**
     * Returns the nameserver command type id of this type
     * 
     * @return the nameserver command type id of this type
     */
    public int getId() {
        return _id;
    }

    /**
     * Returns the request-type of the given id
     * 
     * @param id
     *            the nameserver command type id to resolve
     * 
     * @return the request-type of the given id
     */
    public static NameserverRequestType fromId(final int id) {
        // A linear scan of ten entries. The ids are unique, so the first match is the only one.
        for (NameserverRequestType type : _types) {
            if (type._id == id) {
                return type;
            }
        }
        // Any id not listed maps to FALSE_TYPE (-1) rather than throwing.
        return FALSE_TYPE;
    }
}
