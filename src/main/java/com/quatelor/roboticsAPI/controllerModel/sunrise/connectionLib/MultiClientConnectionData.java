package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Differs from ClientConnectionData only in reporting MULTI_CLIENT as its connection type.
 */
final class MultiClientConnectionData extends ClientConnectionData {
    /**
     * Initializes a new Multi Client.
     *
     * @param nameserver
     *            the nameserver
     * @param name
     *            the name
     */
    public MultiClientConnectionData(final NameserverProxy nameserver, final String name) {
        super(nameserver, name);
    }

    /**
     * This method returns the connection type for this connection data.
     *
     * @return the connectionType
     */
    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.MULTI_CLIENT;
    }
}
