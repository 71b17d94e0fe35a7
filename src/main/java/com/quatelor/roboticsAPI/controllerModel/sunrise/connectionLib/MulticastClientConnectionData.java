package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * MulticastClientConnectionData is a client connection which only receives messages; sending is not allowed.
 *
 */
final class MulticastClientConnectionData extends ClientConnectionData {
    /**
     * Constructor of MulticastClientConnectionData.
     *
     * @param nameserver
     *            the nameserver.
     * @param name
     *            the client name.
     */
    public MulticastClientConnectionData(final NameserverProxy nameserver, final String name) {
        super(nameserver, name);
    }

    /**
     * This method returns the connection type for this connection data.
     *
     * @return the connectionType
     */
    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.MULTICAST_CLIENT;
    }

    /**
     * Disabled.
     */
    @Override
    protected void send(final Message message) {
        // Always throws, so this connection can only receive.
        throw new IllegalStateException("A MulticastClient may not send messages!");
    }
}
