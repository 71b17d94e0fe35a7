/*
 * Builds a SunriseConnection from a SunriseConnectionConfiguration. create first stores the
 * optional application-state timeout as a global default. It then resolves the name server host to
 * an IP address, obtains a NameserverProxy for that address and port, and retries
 * getSunriseConnection until one attempt succeeds or the connection timeout has elapsed. Between
 * failed attempts it sleeps for the reconnect interval. When time runs out, the last failure
 * becomes the cause of the IllegalStateException it throws.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.NameserverProxy;
import com.quatelor.threading.ThreadUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SunriseConnectionInitializer {

    private static final String APP_STATE_ACTIVE_TIMEOUT_SECS = "APP_STATE_ACTIVE_TIMEOUT_SECS";
    private static final Logger LOG = LoggerFactory.getLogger(SunriseConnectionInitializer.class);

    private SunriseConnectionInitializer() {
    }

    private static SunriseConnection initializeSunriseConnection(NameserverProxy nameserver, long timeout, long reconnectInterval, int keepaliveSendTimeout, int keepaliveReceiveTimeout) {

        long start = System.currentTimeMillis();
        SunriseConnection connection = null;
        Throwable lastThrown = null;
        // The deadline is only checked before each attempt, so with the default 600000 ms timeout
        // and 15000 ms interval there are about 40 attempts, and the total time can overrun by one
        // attempt. A timeout of zero or less makes no attempt and throws with a null cause.
        while (System.currentTimeMillis() - start < timeout) {
            try {
                connection = SunriseConnection.getSunriseConnection(nameserver, keepaliveSendTimeout, keepaliveReceiveTimeout);
                return connection;
            }
            catch (SunriseConnectionException e) {
                lastThrown = e;
                // The exception object is passed only when trace is enabled, so at debug level
                // just the message is logged, without a stack trace.
                LOG.debug(e.getMessage(), LOG.isTraceEnabled() ? e : null);
                ThreadUtil.milliSleep(reconnectInterval);
            }
            catch (RuntimeException e) {
                lastThrown = e;
                LOG.debug("Could not connect to Sunrise realtime.", e);
                ThreadUtil.milliSleep(reconnectInterval);
            }
        }
        throw new IllegalStateException("Could not establish connection with sunrise realtime.", lastThrown);
    }

    public static SunriseConnection create(String controller, SunriseConnectionConfiguration config) {
        setAppStateSPRActiveTimeout(config);
        String nameServerAdress = config.getNameServerAdress();
        int nameServerPort = config.getNameServerPort();

        String hostIpAdress = resolveHostIpAdress(nameServerAdress, controller);

        NameserverProxy nameserver = NameserverProxy.getNameserverProxy(hostIpAdress, nameServerPort);

        long connectionTimeout = config.getConnectionTimeout();
        long reconnectInterval = config.getReconnectInterval();
        int keepAliveSendTimeout = config.getKeepAliveSendTimeout();
        int keepAliveReceiveTimout = config.getKeepAliveReceiveTimout();

        return initializeSunriseConnection(nameserver, connectionTimeout, reconnectInterval, keepAliveSendTimeout, keepAliveReceiveTimout);
    }

    private static void setAppStateSPRActiveTimeout(SunriseConnectionConfiguration configuration) {
        String appStateSPRActiveTimeout = configuration.getAppStateSPRActiveTimeout();
        if (appStateSPRActiveTimeout != null) {
            // A non-numeric value throws NumberFormatException here, before any name server lookup
            // or connection attempt.
            RoboticsAPIDefaults.set(APP_STATE_ACTIVE_TIMEOUT_SECS, Integer.parseInt(appStateSPRActiveTimeout));
        }
    }

    private static String resolveHostIpAdress(String ipString, String controller) {
        String hostIpAdress;
        try {
            // Accepts a host name or a literal IP; a host name is resolved through the system
            // resolver, and the numeric address text is what the proxy receives.
            hostIpAdress = InetAddress.getByName(ipString).getHostAddress();
        }
        catch (UnknownHostException e) {
            throw new IllegalStateException(new StringBuilder("IP address for ").append(ipString)
                    .append(" controller ").append(controller).append(" is incorrect").toString(),
                    e);
        }
        return hostIpAdress;
    }

}
