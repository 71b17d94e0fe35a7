package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.util.CommonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements nameserver routines.
 * 
 * A single instance of this class ensures there is always one and only one connection to the
 * nameserver.
 */
@SuppressWarnings("deprecation")
public final class NameserverProxy {
    private static final Logger LOG = LoggerFactory.getLogger(NameserverProxy.class);
    /**
     * Socket read and connect timeout in milliseconds. It defaults to 5000 unless the optional
     * parameter overrides it.
     */
    private static final int NAMESERVER_SOCKET_TIMEOUT = (Integer) RoboticsAPIDefaults
        .getOptionalParameter("NAMESERVER_SOCKET_TIMEOUT", 5000);
    /**
     * Registry of proxies, one per host and port. It is guarded by the class lock in
     * getNameserverProxy, and entries are never removed.
     */
    private static final List<NameserverProxy> NAMESERVERS = new ArrayList<NameserverProxy>();

    /**
     * The request and response buffer is shared by every request of this proxy. Each use resets it
     * and holds its lock while filling, sending and reading it.
     */
    private final NameserverData _nameserverData = new NameserverData();
    /**
     * This is non-null only between connectToNameserver and the next close, or until
     * registerServerChannel hands the socket off. Every request opens and closes its own
     * connection.
     */
    private Socket _nameserverSocket;
    private InputStream _nameserverInput;
    private OutputStream _nameserverOutput;

    private final String _nameserverHost;
    private final int _nameserverPort;
    /**
     * Filled on each connect from the socket's local address. getLocalIP uses it as a lazy cache.
     */
    private String _localIP;

    /**
     * Initializes the nameserver by giving the host and port of the nameserver (typically the
     * controller)
     * 
     * @param host
     *            the host of the nameserver
     * @param port
     *            the port of the nameserver
     */
    private NameserverProxy(final String host, final int port) {
        if (host == null) {
            throw new IllegalArgumentException("host is null");
        } else if (port <= 0) {
            throw new IllegalArgumentException("port must be positive");
        }

        _nameserverHost = host;
        _nameserverPort = port;
    }

    /**
     * Returns the nameserver resp. creates one when the given host and port points to a new name
     * server resp. connection.
     * 
     * @param host
     *            the host of the nameserver
     * @param port
     *            the port of the nameserver
     * 
     * @return the unique nameserver proxy for he given host and port
     */
    public synchronized static NameserverProxy getNameserverProxy(final String host, final int port) {
        for (NameserverProxy proxy : NAMESERVERS) {
            // Matching is by plain string comparison of the host. The same machine given as a name
            // in one call and as an IP in another yields two separate proxies.
            if (proxy.getRemoteIP().equals(host) && proxy.getRemotePort() == port) {
                return proxy;
            }
        }

        // The constructor throws on a null host or a non-positive port before anything is added to
        // the registry.
        NameserverProxy ns = new NameserverProxy(host, port);
        NAMESERVERS.add(ns);

        return ns;
    }

    /**
     * Creates a client channel for the given connection
     * 
     * @param connection
     *            the client connection to create a channel for
     * 
     * @return the channel between client and server
     */
    synchronized Channel createClientChannel(final ClientConnectionData connection) {
        if (connection == null) {
            throw new IllegalArgumentException("connection is null");
        }

        checkNameserverConfiguration();

        // Throws if a socket is still held, so requests on one proxy must not overlap. The method
        // lock makes them run one at a time.
        connectToNameserver();

        // try to resolve the connection information
        CommunicationMedium chosenMedium;
        String serverAddress;
        try {
            // resolve connection over nameserver
            synchronized (_nameserverData) {
                _nameserverData.resetBuffer();
                createGetConnectionRequest(connection);
                sendNameserverRequest();
                // Response errors are raised before the medium and address are read, so a failed
                // lookup never builds a channel.
                _nameserverData.failOnError();

                chosenMedium = _nameserverData.getChosenCommunicationMedium();
                serverAddress = _nameserverData.getAddress();
            }
        }
        finally {
            // The connection is closed even when the request fails, so the next call can connect
            // again.
            disconnectFromNameserver();
        }

        // create local or remote connection
        Channel channel = null;
        // The medium is chosen by the nameserver from the TCPIP and AFLOCAL set that was offered.
        channel = chosenMedium.createChannel(this);
        channel.setServerAddress(serverAddress);

        return channel;
    }

    /**
     * Create a get-connection request for the nameserver for the given connection
     * 
     * @param connection
     *            the connection request to create a get-connection request for
     */
    private void createGetConnectionRequest(final ClientConnectionData connection) {
        _nameserverData.setRequestType(NameserverRequestType.GET_CONNECTION);
        _nameserverData.setConnectionName(connection.getName());
        _nameserverData.setConnectionType(connection.getConnectionType());
        _nameserverData.setCommunicationMedium(EnumSet.of(CommunicationMedium.TCPIP, CommunicationMedium.AFLOCAL));
        // The request has no max-client field; only registration sets one.
        _nameserverData.setSystemType();
    }

    /**
     * Create a register-connection request for the nameserver for the given connection
     * 
     * @param connection
     *            the connection request to register
     */
    private void createRegisterConnectionRequest(final ServerConnectionData connection) {
        _nameserverData.setRequestType(NameserverRequestType.REGISTER_CONNECTION);
        _nameserverData.setConnectionName(connection.getName());
        _nameserverData.setConnectionType(connection.getConnectionType());
        _nameserverData.setCommunicationMedium(EnumSet.of(CommunicationMedium.TCPIP, CommunicationMedium.AFLOCAL));
        // Gives 1 for a SERVER connection type and 0 for any other type.
        _nameserverData.setMaxClient(getMaxClients(connection));
        _nameserverData.setSystemType();
    }

    /**
     * Create a close-connection request for the nameserver for the given connection
     * 
     * @param connection
     *            the connection request to create a close-connection request for
     */
    private void createCloseConnectionRequest(final ClientConnectionData connection) {
        _nameserverData.setRequestType(NameserverRequestType.CLIENT_DISCONNECTED);
        _nameserverData.setConnectionName(connection.getName());
    }

    /**
     * Returns the maximum number of clients for the given server connection
     * 
     * @param connection
     *            the connection to return the maximum number of clients for
     * 
     * @return the maximum number of clients for the given connection
     */
    private int getMaxClients(final ServerConnectionData connection) {
        return connection.getConnectionType() == ConnectionType.SERVER ? 1 : 0;
    }

    /**
     * Closes the client channel for the given connection
     * 
     * @param connection
     *            the client connection to close the channel for
     */
    synchronized void closeClientChannel(final ClientConnectionData connection) {
        if (connection == null) {
            throw new IllegalArgumentException("connection is null");
        }

        checkNameserverConfiguration();

        // A leftover socket only logs a warning here. The request then goes out over that existing
        // socket and is closed afterwards.
        try {
            connectToNameserver();
        }
        catch (IllegalStateException ise) {
            // Log this exception as warning but don't rethrow it
            LOG.warn("Trying to connect to already connected nameserver", ise);
        }

        try {
            // resolve connection
            synchronized (_nameserverData) {
                _nameserverData.resetBuffer();
                createCloseConnectionRequest(connection);
                sendNameserverRequest();
                _nameserverData.failOnError();
            }
        }
        finally {
            disconnectFromNameserver();
        }
    }

    /**
     * Sends the request to the nameserver that was prepared and then receives the nameserver's
     * response
     */
    private void sendNameserverRequest() {
        try {
            _nameserverOutput.write(_nameserverData.getBuffer());
            _nameserverOutput.flush();

            // The response overwrites the request in the same buffer. A single read must return
            // exactly 260 bytes, so a reply split across reads is rejected.
            final int length = _nameserverInput.read(_nameserverData.getBuffer());
            if (length != 260) {
                throw new IllegalStateException("Received invalid answer from nameserver");
            }
        }
        catch (Exception ex) {
            // Every I/O failure, and the length check, is surfaced as an IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Checks if there is a valid nameserver configuration
     */
    private void checkNameserverConfiguration() {
        if (_nameserverHost == null) {
            throw new IllegalStateException("Nameserver is not configured");
        }
    }

    /**
     * Connects with the nameserver
     */
    private void connectToNameserver() {
        if (_nameserverSocket != null) {
            throw new IllegalStateException("Nameserver is already connected or was not disconnected");
        }

        try {
            _nameserverSocket = new Socket();
            // Reuse-address and no-delay are set before connect, because some socket options take
            // effect only at bind or connect time.
            _nameserverSocket.setReuseAddress(true);
            _nameserverSocket.setTcpNoDelay(true);

            _nameserverSocket.setSoTimeout(NAMESERVER_SOCKET_TIMEOUT);
            // Linger is set to 5 seconds, so close blocks up to 5 seconds while unsent data is
            // flushed.
            _nameserverSocket.setSoLinger(true, 5);
            // The connect timeout reuses the read timeout.
            _nameserverSocket.connect(new InetSocketAddress(_nameserverHost, _nameserverPort), _nameserverSocket
                .getSoTimeout());
            _localIP = _nameserverSocket.getLocalAddress().getHostAddress();

            _nameserverInput = _nameserverSocket.getInputStream();
            _nameserverOutput = _nameserverSocket.getOutputStream();
        }
        catch (Exception ex) {
            // Clears any half-opened socket so the next connect does not fail its
            // already-connected check.
            safeSocketClose();
            throw new IllegalStateException(String.format("Could not connect to nameserver of host:port %s:%d.",
                _nameserverHost, _nameserverPort), ex);
        }
    }

    /**
     * Disconnects from the nameserver
     */
    private void disconnectFromNameserver() {
        if (_nameserverSocket == null) {
            // This fires only when disconnect is called with no open socket.
            throw new IllegalArgumentException("Nameserver is not connected");
        }

        safeSocketClose();
    }

    /**
     * Tries to safely close all nameserver sockets and streams
     */
    private void safeSocketClose() {
        CommonUtil.close(_nameserverInput);
        CommonUtil.close(_nameserverOutput);
        // The streams are closed before the socket. Afterwards all three fields are nulled so a
        // later connect is allowed.
        CommonUtil.close(_nameserverSocket);

        _nameserverSocket = null;
        _nameserverInput = null;
        _nameserverOutput = null;
    }

    /**
     * Creates a server channel by register this channel at the nameserver.
     * 
     * @param connection
     *            the server connection to creat a channel for
     * 
     * @return the channel between server and local client
     */
    public synchronized Socket registerServerChannel(final ServerConnectionData connection) {
        if (connection == null) {
            throw new IllegalArgumentException("connection is null");
        }

        checkNameserverConfiguration();

        connectToNameserver();

        try {
            synchronized (_nameserverData) {
                _nameserverData.resetBuffer();
                createRegisterConnectionRequest(connection);
                sendNameserverRequest();
                _nameserverData.failOnError();
            }
        }
        catch (RuntimeException ex) {
            safeSocketClose();
            throw ex;
        }

        // get the registration socket
        Socket socket = _nameserverSocket;

        // clear fields and do not disconnect from nameserver
        _nameserverSocket = null;
        _nameserverInput = null;
        _nameserverOutput = null;

        return socket;
    }

    @Override
    public String toString() {
        // show the remote IP to determine controller by the user
        return _nameserverHost + ":" + _nameserverPort;
    }

    /**
     * This method is not synchronized, unlike the request methods, so it can race with them over
     * the socket fields.
     */
    public String getLocalIP() {
        // lazy loading of the localIP field
        if (_localIP == null) {
            // "connectToNameserver()" sets "_localIP" field
            connectToNameserver();
            try {
                // control command
                synchronized (_nameserverData) {
                    _nameserverData.setRequestType(NameserverRequestType.CONTROL_COMMAND);
                    // Control command 2, which asks the nameserver for the local IP. The buffer is
                    // not reset first, so other fields keep their previous values. _localIP itself
                    // comes from the socket, not from the reply.
                    _nameserverData.setReturnValue(2);

                    sendNameserverRequest();
                }
            }
            finally {
                disconnectFromNameserver();
            }
        }

        return _localIP;
    }

    public String getRemoteIP() {
        return _nameserverHost;
    }

    public int getRemotePort() {
        return _nameserverPort;
    }

    public boolean isReachable() {
        try {
            // Uses a 2000 ms probe. Any exception, including an unknown host, counts as
            // unreachable.
            return InetAddress.getByName(_nameserverHost).isReachable(2000);
        }
        catch (Exception e) {
            LOG.debug("Exception while checking name server reachability", e);
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_nameserverHost == null) ? 0 : _nameserverHost.hashCode());
        result = prime * result + _nameserverPort;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NameserverProxy other = (NameserverProxy) obj;
        if (_nameserverHost == null) {
            if (other._nameserverHost != null) {
                return false;
            }
        }
        else if (!_nameserverHost.equals(other._nameserverHost)) {
            return false;
        }
        if (_nameserverPort != other._nameserverPort) {
            return false;
        }
        return true;
    }
}
