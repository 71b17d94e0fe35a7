package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MultiServerConnectionData offers a connection, which receives messages from many client, and sends only to the client which sent the last
 * message.
 *
 */
class MultiServerConnectionData extends ServerConnectionData {
    private static final Logger LOG = LoggerFactory.getLogger(MultiServerConnectionData.class);

    /**
     * Set by tryReceive and cleared by send, which forces strict receive, send, receive
     * alternation.
     */
    private Channel _lastClientWhichSentMessage;

    /**
     * Constructor for objects of this class.
     *
     * @param nameserver
     *            the nameserver.
     * @param name
     *            the name.
     */
    public MultiServerConnectionData(final NameserverProxy nameserver, final String name) {
        super(nameserver, name);
    }

    /**
     * This method returns the connection type for this connection data.
     *
     * @return the connectionType
     */
    @Override
    protected ConnectionType getConnectionType() {
        return ConnectionType.MULTI_SERVER;
    }

    /**
     * Sends message only to the client, which has sent the last received message.
     *
     * @param message
     *            message you want to send.
     */
    @Override
    protected void send(final Message message) {
        if (_lastClientWhichSentMessage == null) {
            throw new IllegalStateException("Call Receive before");
        }
        // send(null) sends nothing but still clears the client, ending the exchange without a
        // reply.
        if (message != null) {
            _lastClientWhichSentMessage.send(message);
        }
        _lastClientWhichSentMessage = null;
    }

    /**
     * Receives multiple messages from different clients. You are only able to send messages to the client, which has sent the last received
     * message.
     *
     * @param timeOutDuration
     *            the time out duration.
     * @param timeOutUnit
     *            the time out unit.
     * @return message you have received.
     */
    @Override
    protected Message tryReceive(final int timeOutDuration, final TimeUnit timeOutUnit) {
        if (_lastClientWhichSentMessage != null) {
            throw new IllegalStateException("Call Send before");
        }
        final Channel clients[] = getCurrentClients();
        // With no clients it sleeps the whole timeout before returning null, so polling callers do
        // not spin.
        if ((clients == null) || (clients.length == 0)) {
            try {
                Thread.sleep(timeOutUnit.toMillis(timeOutDuration));
            }
            catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
        // One deadline is shared by all clients, so the total wait stays near the timeout rather
        // than timeout times client count.
        final long deadline = System.nanoTime() + timeOutUnit.toNanos(timeOutDuration);
        // Polls a snapshot from last to first. Removing a failed client does not shift the indexes
        // still to visit.
        for (int i = clients.length - 1; i >= 0; i--) {
            try {
                // A timeout of 0 waits without limit, so a positive timeout that is spent still
                // gives each client 1 ms.
                final int remaining = timeOutDuration > 0
                        ? (int) Math.max(1L, TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime()))
                        : (int) timeOutUnit.toMillis(timeOutDuration);
                // The first client that yields a message wins, and the rest are not polled in this
                // call.
                final Message m = clients[i].tryReceive(remaining, TimeUnit.MILLISECONDS);
                if (m == null) {
                    continue;
                }
                _lastClientWhichSentMessage = clients[i];
                return m;
            }
            catch (final ConnectionLostException cle) {
                LOG.trace("Lost connection to channel {}", clients[i].getAddress(), cle);
                removeClient(clients[i]);
            }
            catch (final Exception ex) {
                LOG.debug("Ignoring exception in tryReceive for channel {}", clients[i].getAddress(), ex);
                // Any failure, not only a lost connection, drops the client.
                removeClient(clients[i]);
            }
        }
        return null;
    }

}
