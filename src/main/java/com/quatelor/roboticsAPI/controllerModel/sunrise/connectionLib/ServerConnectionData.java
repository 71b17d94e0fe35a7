package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.common.UnhandledExceptionHandler;
import com.quatelor.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the data necessary by a server connection.
 * 
 */
class ServerConnectionData extends ConnectionData implements Runnable {

  /**
   * Read timeout on the nameserver socket, so the accepting loop wakes at least once a second to
   * check the stop flag.
   */
  private static final int SOCKET_TIMEOUT = 1000;

  private final AtomicBoolean _stop = new AtomicBoolean();

  private final NameserverData _nameserverData = new NameserverData();

  private final List<Channel> _innerChannels = new ArrayList<Channel>();

  private Thread _acceptingThread;

  private Socket _nameserverSocket;

  private InputStream _nameserverInput;

  private OutputStream _nameserverOutput;

  private final NameserverProxy _nameserver;

  /**
   * Fair lock guarding the inner channel list; it is also held across a client handshake, so sends
   * and receives wait while a client is being accepted.
   */
  private final Lock _lock = new ReentrantLock(true);

  /**
   * Initializes a new instance of the {@link ServerConnectionData} class.
   * 
   * @param nameserver
   *          the nameserver proxy to use
   * @param name
   *          the connection name
   */
  ServerConnectionData(NameserverProxy nameserver, String name) {
    super(name);
    if (nameserver == null) {
      throw new IllegalArgumentException("nameserver is null");
    }
    _nameserver = nameserver;
  }

  /**
   * @see com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionData#dispose()
   */
  @Override
  protected void dispose() {
    dispose(true);
  }

  /**
   * disposes the {@link ServerConnectionData}
   * 
   * @param joinThread
   *          <code>true</code> if resources should be disposed in all but the accepting thread; <br/>
   *          <code>false</code> if caller is the accepting thread
   */
  private void dispose(boolean joinThread) {
    // Only the first caller gets past this; a second dispose, including the one from the accepting
    // thread's finally block, returns at once.
    if (!_stop.compareAndSet(false, true)) {
      return;
    }

    Thread acceptingThread = _acceptingThread;
    if (acceptingThread == null) {
      // Never initialized, so there is no nameserver connection and no channel to release.
      return;
    }

    // Unregistering and closing the nameserver socket first also unblocks a read pending in the
    // accepting thread.
    tryCleanDisconnectFromNameserver();

    // The accepting thread passes false, since a thread cannot join itself.
    if (joinThread) {
      try {
        // We'll use interrupt here, since there may be a socket operation
        // running that would not react on '_stop', but on interrupt.
        acceptingThread.interrupt();
        acceptingThread.join(2000);
      } catch (InterruptedException e) {
        // Just ignore.
        Thread.currentThread().interrupt();
      }

      if (acceptingThread.isAlive()) {
        // Thrown after the stop flag is set and the nameserver resources are closed; the thread
        // field and inner channels are left as they are.
        throw new IllegalStateException("Thread didn't react to stop request");
      }
    }

    _acceptingThread = null;

    // Iterates over a copy, so a channel callback that changes the list cannot break the loop.
    Channel[] channels = _innerChannels.toArray(new Channel[_innerChannels.size()]);
    for (Channel c : channels) {
      c.dispose();
    }
    _innerChannels.clear();

  }

  /**
   * @see com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionData#getConnectionType()
   */
  @Override
  protected ConnectionType getConnectionType() {
    return ConnectionType.SERVER;
  }

  /**
   * @see com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionData#initialize()
   */
  @Override
  protected void initialize() throws IOException {
    // Already started; a second call is a no-op even if the thread has since ended, since dispose
    // clears this field only on its own path.
    if (_acceptingThread != null) {
      return;
    }
    boolean success = false;
    try {
      _nameserverSocket = _nameserver.registerServerChannel(this);
      _nameserverSocket.setSoTimeout(SOCKET_TIMEOUT);
      _nameserverInput = _nameserverSocket.getInputStream();
      _nameserverOutput = _nameserverSocket.getOutputStream();

      // Cleared again so a connection disposed earlier can be started anew.
      _stop.set(false);
      _acceptingThread = new Thread(this);
      _acceptingThread.setDaemon(true);
      _acceptingThread.setUncaughtExceptionHandler(new UnhandledExceptionHandler());
      _acceptingThread.setName("Accepting thread");
      _acceptingThread.start();
      success = true;
    }
    finally {
      if (!success) {
        // On any failure the nameserver registration is undone and the socket closed, and the
        // exception still propagates.
        tryCleanDisconnectFromNameserver();
      }
    }

  }

  /**
   * @see com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionData#isInitialized()
   */
  @Override
  protected boolean isInitialized() {
    if (_acceptingThread == null) {
      return false;
    }
    if (!_acceptingThread.isAlive()) {
      return false;
    }
    return true;
  }

  /**
   * Sends the current data to the nameserver.
   */
  private void sendDataToNameserver() {
    try {
      _nameserverOutput.write(_nameserverData.getBuffer());
    } catch (Exception ex) {
      throw new IllegalStateException("Could not send data to nameserver", ex);
    }
  }

  /**
   * Closes the nameserver resources.
   */
  private void closeResources() {
    CommonUtil.close(_nameserverInput);
    CommonUtil.close(_nameserverOutput);
    CommonUtil.close(_nameserverSocket);

    _nameserverSocket = null;
    _nameserverInput = null;
    _nameserverOutput = null;
  }

  /**
   * Unregisters this server connection from the nameserver.
   */
  private void unregisterFromNameserver() {
    _nameserverData.setRequestType(NameserverRequestType.UNREGISTER_CONNECTION);
    _nameserverData.setConnectionName(getName());
    sendDataToNameserver();
  }

  /**
   * Tries to disconnect from the nameserver cleanly. If an error occurs, no exception is thrown.
   */
  private void tryCleanDisconnectFromNameserver() {
    try {
      unregisterFromNameserver();
    } catch (Exception e) {
      // ignore
    }
    closeResources();
  }

  /**
   * Called every time a nameserver request was received.
   */
  private void handleCurrentNameserverRequest() {
    // Checked first, so an error reply from the nameserver stops handling before the request type
    // is used.
    _nameserverData.failOnError();

    NameserverRequestType type = _nameserverData.getRequestType();
    if (type == NameserverRequestType.CLOSE_ACCEPT_TASK) {
      // The exception ends the accepting loop, and its finally block disposes this connection.
      throw new IllegalStateException("Server was forced by nameserver to close accept task");
    }
    else if (type == NameserverRequestType.SET_SERVER_ADDRESS) {
      Channel c = null;
      CommunicationMedium medium = _nameserverData.getChosenCommunicationMedium();
      // The channel's port is opened before the reply, so the address sent back is the one a
      // client will connect to.
      c = medium.createChannel(_nameserver);
      c.openClientPort();
      _nameserverData.setAddress(c.getAddress());
      _lock.lock();
      try {
        // Reply, accept and initialize happen under the lock, so no send or receive sees a channel
        // that is not yet connected.
        sendDataToNameserver();
        c.acceptClient();
        c.initialize();
        _innerChannels.add(c);
      }
      finally {
        _lock.unlock();
      }
    }
  }

  /**
   * Repeatedly listens for incoming nameserver requests and handles them accordingly.
   */
  @Override
  public void run() {
    try {
      while (!_stop.get()) {
        try {
          // Each nameserver message must arrive in one read filling exactly 260 bytes; a short or
          // split read is treated as a protocol error.
          int length = _nameserverInput.read(_nameserverData.getBuffer());
          if (length == -1) {
            // End of stream means the nameserver closed the connection; the loop ends and the
            // connection is disposed.
            return;
          }

          if (length != 260) {
            throw new IllegalStateException("Nameserver returned an invalid length: " + length);
          }

          handleCurrentNameserverRequest();
        } catch (SocketTimeoutException ex) {
          // We do nothing.
          // This exception is thrown if no data could be read in a specific time frame.
          // This mechanism is used for cyclic termination check.
        }
      }
    } catch (IOException e) {
      // Just exit
    } finally {
      dispose(false);
    }
  }

  @Override
  protected void send(Message message) {
    if (message == null) {
      throw new IllegalArgumentException("message is null");
    }
    _lock.lock();
    try {
      if (!_innerChannels.isEmpty()) {
        // Only the first client gets messages; an empty list drops the message silently.
        _innerChannels.get(0).send(message);
      }
    }
    finally {
      _lock.unlock();
    }
  }

  /**
   * Removes a client from the list of current clients.
   * 
   * @param client
   *          the client to remove
   * @return <code>true</code> if the client was removed; <br/>
   *         <code>false</code> otherwise.
   */
  protected boolean removeClient(Channel client) {
    _lock.lock();
    try {
      return _innerChannels.remove(client);
    }
    finally {
      _lock.unlock();
    }
  }

  @Override
  protected Message tryReceive(int timeout, TimeUnit timeUnit) {
    try {
      _lock.lock();

      if (_innerChannels.isEmpty()) {
        // since there is no client connected to this server we can not wait for a message.
        // the receive function should return at least after its given timeout.
        try {
          // With no client, this sleeps for the timeout, at least 1 ms, so callers polling in a
          // loop do not spin. The lock is held meanwhile.
          Thread.sleep(Math.max(1, timeUnit.toMillis(timeout))); // we want to wait at least 1 ms
          // return null to indicate timeout
          return null;
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return null;
        }
      }
      return _innerChannels.get(0).tryReceive(timeout, timeUnit);
    } catch (RuntimeException ex) {
      // Any failure from the first client drops it, so the next client in the list is used next.
      // An empty list at this point would throw here instead.
      _innerChannels.remove(0);
      throw ex;
    }
    finally {
      _lock.unlock();
    }
  }

  /**
   * Gets all current clients.
   * 
   * @return the current clients.
   */
  protected Channel[] getCurrentClients() {
    _lock.lock();
    try {
      Channel[] currentClients = new Channel[_innerChannels.size()];
      _innerChannels.toArray(currentClients);
      return currentClients;
    }
    finally {
      _lock.unlock();
    }
  }
}
