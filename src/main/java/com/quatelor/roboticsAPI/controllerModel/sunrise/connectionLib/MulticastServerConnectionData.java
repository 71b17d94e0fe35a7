package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends to every current client and never receives.
 */
class MulticastServerConnectionData extends ServerConnectionData {
    private static final Logger LOG = LoggerFactory.getLogger(MulticastServerConnectionData.class);

    /**
     * Constructor for Objects of this class.
     *
     * @param nameserver
     *            the nameserver.
     * @param name
     *            the name.
     */
    public MulticastServerConnectionData(final NameserverProxy nameserver, final String name) {
        super(nameserver, name);
    }

    /**
     * This method returns the connection type for this connection data.
     *
     * @return the connectionType
     */
    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.MULTICAST_SERVER;
    }

    /**
     * Sends the message to every client.
     *
     * @param message
     *            the message you want to send.
     */
    @Override
    protected void send(final Message message) {
        final Channel[] currentClients = getCurrentClients();
        for (int i = 0; i < currentClients.length; i++) {
            try {
                // One client's failure drops only that client, and delivery continues with the
                // rest.
                currentClients[i].send(message);
            }
            catch (final Exception ex) {
                LOG.warn("Could not send message to client.", ex);
                removeClient(currentClients[i]);
            }
        }
    }

    /**
     * Throws an Exception when you try to call this method, because you can only send messages and not receive.
     *
     * @param timeOutDuration
     *            time out duration.
     * @param timeOutUnit
     *            time out unit.
     * @return The received message. (will not return, but throw the exception below)
     */
    @Override
    protected Message tryReceive(final int timeOutDuration, final TimeUnit timeOutUnit) {
        // Always throws, so this connection can only send.
        throw new IllegalStateException("A MulticastServer may not receive messages!");
    }

}
