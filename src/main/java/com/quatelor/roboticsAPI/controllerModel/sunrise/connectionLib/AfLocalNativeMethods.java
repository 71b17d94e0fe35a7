package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Specifies native methods, which are used in the ConnectionLib for communication via AfLocal.
 * This is an internal functionality and it should be used only within the class AfLocalChannel.
 * 
 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.AfLocalChannel
 */
public final class AfLocalNativeMethods {
    
    /**
     * Only static native methods; the class is not meant to be instantiated.
     */
    private AfLocalNativeMethods() {
    }
    
    /**
     * Calls return a handle or status; AfLocalChannel treats negative values as errors, and a
     * receive result of 0 as a timeout.
     */
    public native static int sendMessageOverSocket(int socket, byte[] messageBuffer, int length);
    public native static int receiveMessageFromSocket(int socket, byte[] messageBuffer);
    public native static int openServerSocket();
    public native static int closeSocket(int socket);
    public native static int acceptClient(int serverSocket);
    public native static String getSocketAddress(int socket);
    public native static int openClientSocket();
    public native static int connectSocket(int socket, String path);
    public native static int setSocketTimeout(int socket, int timeoutMillis);
}
