/*
 * Reads the connection settings for a Sunrise controller once, in the constructor, from a
 * ControllerParameterSet and keeps them in final fields that the getters return. The name server
 * address and port come through requiredParameter. The address may be the name of a system
 * property or environment variable, whose value then replaces it. Connection timeout, reconnect
 * interval and the two keep-alive timeouts fall back to the defaults below when not set, and the
 * application-state timeout stays null when not set. Every numeric value is parsed from text, so a
 * malformed one makes the constructor throw NumberFormatException.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SunriseConnectionConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(SunriseConnectionConfiguration.class);

    /**
     * Milliseconds, since SunriseConnectionInitializer compares it with System.currentTimeMillis
     * differences: 600000 is ten minutes of retrying.
     */
    private static final long DEFAULT_CONNECTION_TIMEOUT = 600000L;
    private static final long DEFAULT_RECONNECT_INTERVAL = 15000L;
    
    /**
     * These defaults are Strings because the keep-alive values are cast to String before parsing,
     * so a configured value must be a String too.
     */
    private static final String KEEP_ALIVE_SEND_TIMEOUT = "15000";
    private static final String KEEP_ALIVE_RECEIVE_TIMEOUT = "0";    

    private final String _nameServerAdress;
    private final int _nameServerPort;
    private final long _connectionTimeout;
    private final long _reconnectInterval;
    private final int _keepAliveSendTimeout;
    private final int _keepAliveReceiveTimout;
    private final String _appStateSPRActiveTimeout;

    public SunriseConnectionConfiguration(ControllerParameterSet parameters) {
        _nameServerAdress = extractNameServerAdress(parameters);
        _nameServerPort = extractNameServerPort(parameters);
        _connectionTimeout = extractConnectionTimeout(parameters);
        _reconnectInterval = extractReconnectInterval(parameters);
        _keepAliveSendTimeout = extractKeepAliveSendTimeout(parameters);
        _keepAliveReceiveTimout = extractKeepAliveReceiveTimeout(parameters);        
        _appStateSPRActiveTimeout = extractApplicationStateSPRActiveTimeOut(parameters);
    }

    /**
     * Resolution order is system property, then environment variable, then the literal value. For
     * example, if the address is "NS_HOST", only the environment variable NS_HOST is set, and no
     * such property exists, that variable's value is returned. If neither exists, "NS_HOST" itself
     * is returned and is later treated as a host name.
     */
    private static String extractNameServerAdress(ControllerParameterSet parameters) {
        String address = (String) parameters.requiredParameter("NameserverAddress");
        String environmentVariable = null;
        String systemProperty = null;
        // The lookups are skipped for a null address, because getenv and getProperty reject a null
        // name; null is then returned unchanged.
        if (address != null) {
            environmentVariable = System.getenv(address);
            systemProperty = System.getProperty(address);
        }
        if (systemProperty != null) {
            LOG.debug("Resolving NameserverAddress attribute matching system property: {} -> {}", address,
                    systemProperty);
            address = systemProperty;
        }
        // resolve using environment variable only if not resolved system property
        else if (environmentVariable != null) {
            LOG.debug("Resolving NameserverAddress attribute matching environment variable: {} -> {}", address,
                    environmentVariable);
            address = environmentVariable;
        }
        return address;
    }

    private static int extractNameServerPort(ControllerParameterSet parameters) {
        return Integer.parseInt((String) parameters.requiredParameter("NameserverPort"));
    }

    private static long extractConnectionTimeout(ControllerParameterSet parameters) {
        // toString lets the configured value be either a number object or its decimal text, and
        // the long default goes through the same path.
        long connectionTimeout = Long.parseLong(parameters.optionalParameter("ConnectionTimeout",
                DEFAULT_CONNECTION_TIMEOUT).toString());
        return connectionTimeout;
    }

    private static long extractReconnectInterval(ControllerParameterSet parameters){
        long reconnectInterval = Long.parseLong(parameters.optionalParameter("ReconnectInterval",
                DEFAULT_RECONNECT_INTERVAL).toString());
        return reconnectInterval;
    }
    
    private static int extractKeepAliveSendTimeout(ControllerParameterSet parameters){
        return Integer.parseInt((String) parameters.optionalParameter("KeepAliveSendTimeout", KEEP_ALIVE_SEND_TIMEOUT));
    }

    private static int extractKeepAliveReceiveTimeout(ControllerParameterSet parameters){
        return Integer.parseInt((String) parameters.optionalParameter("KeepAliveReceiveTimeout", KEEP_ALIVE_RECEIVE_TIMEOUT));
    }

    private static String extractApplicationStateSPRActiveTimeOut(ControllerParameterSet parameters) {
        // A null default means "not configured"; SunriseConnectionInitializer then leaves the
        // global default untouched.
        return (String) parameters.optionalParameter("ApplicationStateSprActiveTimeout", null);
    }
    
    public String getNameServerAdress() {
        return _nameServerAdress;
    }

    public int getNameServerPort() {
        return _nameServerPort;
    }

    public long getConnectionTimeout() {
        return _connectionTimeout;
    }

    public long getReconnectInterval() {
        return _reconnectInterval;
    }

    public int getKeepAliveSendTimeout() {
        return _keepAliveSendTimeout;
    }

    public int getKeepAliveReceiveTimout() {
        return _keepAliveReceiveTimout;
    }

    public String getAppStateSPRActiveTimeout() {
        return _appStateSPRActiveTimeout;
    }
}
