/*
 * Carries length-prefixed messages over one TCP socket, either as the server side or as the client
 * side. As server, openClientPort binds a listening socket on the nameserver proxy's local IP with
 * an OS-chosen port, getAddress reports it as "addr@port", and acceptClient waits for one peer; as
 * client, setServerAddress parses "host@port". initialize must come after acceptClient or
 * setServerAddress: it picks client mode only when no accepted socket exists, then applies socket
 * options and opens the streams. send and tryReceive each hold their own lock and reuse buffers
 * that only grow. An I/O failure other than a receive timeout disposes the channel and raises
 * ConnectionLostException, unless a receive fails after disposal.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This channel uses an underlying TCP-channel to send and receive data.<br>
 * <br>
 * <b>Servers</b><br>
 * Creates a new {@link ServerSocket} on a call of {@link #openClientPort()}. That {@link ServerSocket} 'listens' on a port which is
 * assigned automatically by the OS. Unless a shared server socket is used, the server socket is closed after the call of
 * {@link #acceptClient()} and a new one is created on the next call of {@link #openClientPort()}.<br>
 * <br>
 * <b>Clients</b> <br>
 * Connect to the host and port given by {@link #setServerAddress(String)}.
 * 
 */
public class TcpChannel extends Channel {

  // ============================================= private static fields ================================================================================== //

  private static final Logger LOG = LoggerFactory.getLogger(TcpChannel.class);

  // ============================================== private static constants =============================================================================== //

  private static final int SO_LINGER = 2;

  /**
   * Disables Nagle's algorithm so small messages are sent at once instead of being held back to be
   * merged.
   */
  private static final boolean SO_TCP_NODELAY = true;

  /**
   * Applied in initialize both as the initial read timeout and, in client mode, as the connect
   * timeout.
   */
  private static final int SO_TIMEOUT = 4000;

  private static final int SO_SNDBUF = 65536;

  private static final int SO_RCVBUF = 65536;

  /**
   * Read once at class load from the optional defaults, falling back to 4000 ms; accept waits at
   * most this long for a peer.
   */
  private static final int TCP_SERVER_CHANNEL_ACCEPT_TIMEOUT = (Integer)RoboticsAPIDefaults.getOptionalParameter("TCP_SERVER_CHANNEL_ACCEPT_TIMEOUT", 4000);

  /**
   * When true, one static listening socket is kept open and reused by every instance instead of
   * one socket per accept.
   */
  private static final boolean TCP_SERVER_USE_SHARED_CHANNEL = 
      (Boolean)RoboticsAPIDefaults.getOptionalParameter("TCP_SERVER_USE_SHARED_CHANNEL", false);

  /**
   * Only ever assigned when the shared option is on; it stays open across accepts until
   * closeSharedServerSocket runs.
   */
  private static ServerSocket _sharedServerSocket;

  // ===================================================== private fields ================================================================================= //

  private volatile boolean _disposed;
  
  private String _host;

  private int _port;

  /**
   * Starts at -1, which no converted timeout equals here, so the first tryReceive always applies
   * its own timeout to the socket.
   */
  private int _currentTimeoutMillis = -1;

  /**
   * Separate locks for input and output let one thread send while another blocks in tryReceive.
   */
  private final ReentrantLock _inputStreamLock = new ReentrantLock();

  private InputStream _inputStream;

  private final ReentrantLock _outputStreamLock = new ReentrantLock();

  private OutputStream _outputStream;

  private final FastByteBuffer _wrappedLengthBuffer;

  /**
   * Starts at 32 KiB and is replaced by a larger buffer when a longer message arrives; it never
   * shrinks.
   */
  private FastByteBuffer _wrappedMessageBuffer = FastByteBuffer.allocate(32 * 1024);

  private final FastByteBuffer _wrappedSendLengthBuffer = FastByteBuffer.allocate(4);

  private FastByteBuffer _wrappedSendMessageBuffer = FastByteBuffer.allocate(32 * 1024);

  private Socket _clientSocket;

  private ServerSocket _serverSocket;

  // ================================================= public constructor(s) ================================================================================ //

  /**
   * Initializes a new instance of the {@link TcpChannel} class.
   */
  public TcpChannel() {
    _wrappedLengthBuffer = FastByteBuffer.allocate(4);
  }

  static {
    // The shutdown hook is registered only in shared mode, the only mode where a static listening
    // socket can outlive its channels.
    if (TCP_SERVER_USE_SHARED_CHANNEL) {
      LoggerFactory.getLogger(TcpChannel.class).debug("TCP_SERVER_USE_SHARED_CHANNEL : {}", TCP_SERVER_USE_SHARED_CHANNEL);
      Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

        @Override
        public void run() {
            closeSharedServerSocket();
        }
      }));
    }
  }

  /**
   * Sends the given message over the connected socket.
   */
  @Override
  protected void send(Message message) {
    if (_clientSocket == null) {
      throw new IllegalStateException("channel is not connected");
    }

    // Checked before locking so an oversized message fails without touching the stream or the
    // connection.
    int length = message.getMessageLength();
    // The same 10 MiB limit that the receive side enforces.
    if (length > Message.MAX_SUNRISE_LENGTH) {
      throw new IllegalArgumentException("Message is too big: " + length +
          ". Max length is " + Message.MAX_SUNRISE_LENGTH);
    }
    
    LOG.trace("TcpChannel {}:{} send {} bytes", _host, _port, length);
    
    _outputStreamLock.lock();
    try {
      // For example, a 40000-byte message exceeds the 32768-byte starting limit, so a 40000-byte
      // buffer replaces it and is kept for later sends.
      if (_wrappedSendMessageBuffer.getLimit() < length) {
        _wrappedSendMessageBuffer = FastByteBuffer.allocate(length);
      }
      try {
      MessageUtilities.sendMessageOverStream(_outputStream, message, 
          _wrappedSendMessageBuffer, _wrappedSendLengthBuffer, Message.MAX_SUNRISE_LENGTH);
      }
      catch (IOException e) {
        LOG.error("IOException: {}\nStacktrace: {}", e, Arrays.toString(e.getStackTrace()));
        // The socket is torn down before the exception is thrown, so isInitialized reports false
        // afterwards.
        onConnectionLost();
        throw new ConnectionLostException(e);
      }
    }
    finally {
      _outputStreamLock.unlock();
    }
  }

  /**
   * Tries to receive a message within the given timeout; returns <code>null</code> if none arrived.
   */
  @Override
  protected Message tryReceive(int timeout, TimeUnit timeUnit) {
    if (_clientSocket == null) {
      throw new IllegalStateException("channel is not connected");
    }
    if (timeUnit == null) {
      throw new IllegalArgumentException("timeUnit is null");
    }

    _inputStreamLock.lock();
    try {
      // Java sockets treat a timeout of 0 as infinite, so a zero timeout blocks until data
      // arrives; 2 seconds becomes 2000.
      int timeoutMillis = (int)timeUnit.toMillis(timeout);
      // setSoTimeout is called only when the requested value differs from the last one applied,
      // avoiding a socket call per receive.
      if (timeoutMillis != _currentTimeoutMillis) {
        _clientSocket.setSoTimeout(timeoutMillis);
        _currentTimeoutMillis = timeoutMillis;
        LOG.trace("Current timeout changed to {} ms", _currentTimeoutMillis);
      }
      
      int messageLength = MessageUtilities.receiveMessageLengthFromStream(_inputStream, _wrappedLengthBuffer);
      // A negative or oversized length is raised as an IOException, so it falls into the generic
      // catch below and drops the connection.
      if (messageLength < 0 || messageLength > Message.MAX_SUNRISE_LENGTH) {
        throw new IOException("Invalid message length: " + messageLength +
            ". Max length is " + Message.MAX_SUNRISE_LENGTH);
      }
      if (_wrappedMessageBuffer.getLimit() < messageLength) {
        _wrappedMessageBuffer = FastByteBuffer.allocate(messageLength);
      }
      
      return MessageUtilities.receiveMessageFromStream(_inputStream, messageLength, _wrappedMessageBuffer);
    }
    catch (SocketTimeoutException e) {
      LOG.trace("SocketTimeoutException: {}", e.toString());
      // The timeout elapsed before we could receive a message with the given length.
      return null;
    }
    catch (Exception e) {
      LOG.trace("TcpChannel exception on {}:{}", _host, _port, e);
      // dispose closes the streams from another thread, which makes a blocked read fail; that
      // failure is then reported as no message rather than as a lost connection.
      if (_disposed) {
        // channel was already disposed. A reason for exceptions is to be expected.
        return null;
      }
      onConnectionLost();
      throw new ConnectionLostException(e);
    }
    finally {
      _inputStreamLock.unlock();
    }
  }

  private void onConnectionLost() {
    LOG.debug("Connection lost to {}:{}", _host, _port);
    dispose();
  }

  // =========================================== protected methods overriding Channel ======================================================================= //

  @Override
  protected void dispose() {
    // The flag is set before the streams are closed so that a concurrent tryReceive failing on a
    // closed stream sees it and returns null; the listening socket is left alone.
    LOG.trace("TcpChannel.dispose() {}:{} START", _host, _port);
    _disposed = true;
    CommonUtil.close(_inputStream);
    CommonUtil.close(_outputStream);
    CommonUtil.close(_clientSocket);
    _clientSocket = null;
    _inputStream = null;
    _outputStream = null;
    LOG.trace("TcpChannel.dispose() {}:{} DONE", _host, _port);
  }

  @Override
  protected void initialize() {
    try {
      // An accepted socket from acceptClient means server mode; without one, a new socket is
      // created and connected as a client.
      boolean isClient = _clientSocket == null;

      if (isClient) {
        if (_host == null) {
          throw new IllegalStateException("Cannot create the channel in client mode because the host is "
              + "not set (setServerAddress was not called)");
        }

        _clientSocket = new Socket();
      }

      _clientSocket.setTcpNoDelay(SO_TCP_NODELAY);
      _clientSocket.setSoTimeout(SO_TIMEOUT);
      _clientSocket.setReceiveBufferSize(SO_RCVBUF);
      _clientSocket.setSendBufferSize(SO_SNDBUF);
      _clientSocket.setSoLinger(true, SO_LINGER);
      if (isClient) {
        // The connect timeout reuses the 4000 ms read timeout just set.
        _clientSocket.connect(new InetSocketAddress(_host, _port), _clientSocket.getSoTimeout());
      }
      _inputStream = _clientSocket.getInputStream();
      _outputStream = _clientSocket.getOutputStream();
      LOG.debug("Created socket to {}:{}", _host, _port);
    } catch (IOException e) {
      // Any socket failure leaves the channel disposed, and it is wrapped as an unchecked
      // exception.
      onConnectionLost();
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected boolean isInitialized() {
    return _clientSocket != null;
  }

  @Override
  protected void setServerAddress(String address) {
    // For example " hostA @ 30001 " yields host "hostA" and port 30001; a string without '@' fails
    // with an index exception and a non-numeric port with NumberFormatException.
    String[] parts = address.split("@");
    _host = parts[0].trim();
    _port = Integer.valueOf(parts[1].trim());
  }

  @Override
  protected void openClientPort() {
    // Only one listening socket per channel may be open at a time.
    if (_serverSocket != null) {
      throw new IllegalStateException("Already opened a client port");
    }
    _serverSocket = createServerSocket();
  }

  private ServerSocket createServerSocket() {
    // In shared mode the first created socket is returned to every later caller.
    if (TCP_SERVER_USE_SHARED_CHANNEL && _sharedServerSocket != null) {
      return _sharedServerSocket;
    }
    ServerSocket serverSocket = null;
    try {
      serverSocket = new ServerSocket();
      serverSocket.setSoTimeout(TCP_SERVER_CHANNEL_ACCEPT_TIMEOUT);
      serverSocket.setReuseAddress(true);
      // Port 0 lets the OS choose a free port on the proxy's local IP; getAddress later reports
      // which one.
      serverSocket.bind(new InetSocketAddress(InetAddress.getByName(getNameserverProxy().getLocalIP()), 0));
      if (TCP_SERVER_USE_SHARED_CHANNEL) {
        _sharedServerSocket = serverSocket;
      }
      return serverSocket;
    } catch (IOException ex) {
      IllegalStateException exception = new IllegalStateException("Could not spawn accept socket for TCP socket", ex);
      // A socket that was created but failed to configure or bind is closed, and any error from
      // closing is attached to the thrown exception.
      if (serverSocket != null) {
        try {
          serverSocket.close();
        } catch (IOException e) {
          exception.addSuppressed(e);
        }
      }
      throw exception;
    }
  }

  @Override
  protected String getAddress() {
    // Returns the literal text "null" when neither socket exists; a listening socket takes
    // precedence over none, and a connected one is reported in the same "addr@port" form.
    if (_clientSocket == null && _serverSocket == null) {
      return "null";
    }
    if (_clientSocket == null) {
      String addressString = _serverSocket.getInetAddress().toString();
      // InetAddress.toString gives "hostname/literal", so keeping the text after '/' leaves only
      // the numeric address.
      addressString = addressString.substring(addressString.indexOf('/') + 1);
      return String.format("%s@%d", addressString, _serverSocket.getLocalPort());
    }
    String addressString = _clientSocket.getInetAddress().toString();
    addressString = addressString.substring(addressString.indexOf('/') + 1);
    return String.format("%s@%d", addressString, _clientSocket.getLocalPort());
  }

  @Override
  protected void acceptClient() {
    if (_serverSocket == null) {
      throw new IllegalStateException("No client port is opened.");
    }
    try {
      // The finally closes the per-channel listening socket whether accept succeeded or not, so
      // the next openClientPort binds a new port; in shared mode it stays open for other channels.
      _clientSocket = acceptClientSocket();
    } finally {
      if (!TCP_SERVER_USE_SHARED_CHANNEL) {
        closeServerSocket();
      }
    }
  }

  /**
   * Run by the shutdown hook; also clears the reference so a later createServerSocket would bind a
   * new socket.
   */
  protected static void closeSharedServerSocket() {
    CommonUtil.close(_sharedServerSocket);
    _sharedServerSocket = null;
  }

  protected void closeServerSocket() {
    CommonUtil.close(_serverSocket);
    _serverSocket = null;
  }

  protected Socket acceptClientSocket() {
    try {
      // Blocks for at most the accept timeout; a timeout and any other failure are both raised as
      // IllegalStateException with distinct messages.
      return _serverSocket.accept();
    } catch (SocketTimeoutException ex) {
      throw new IllegalStateException("Client did not connect in expected time", ex);
    } catch (Exception ex) {
      throw new IllegalStateException("Could not accept client socket", ex);
    }
  }

  @Override
  protected CommunicationMedium getMedium() {
    return CommunicationMedium.TCPIP;
  }
}
