/*
 * Keeps a client link to a Sunrise controller reached through a nameserver proxy. It registers
 * over a short-lived channel, then opens an outgoing and an incoming channel named in the
 * registration answer. Outgoing traffic goes through send, which restarts a periodic keep-alive
 * sender. Each incoming message restarts a receive watchdog and is offered to the registered
 * visitors in order until one reports it handled. Ids are packed into one long from the registered
 * instance id, a type flag and a per-type counter. connect must run before sending, and losing the
 * link notifies listeners, clears them and disposes the connection.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.ControllerErrorReason;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISprIdMapping;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFuture;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SegmentedMessageSerializer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCommandType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Connection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageHandler;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISunriseConnectionLost;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.NameserverProxy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.threading.ThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseConnection implements IMessageHandler, ISunriseConnection,
		ISunriseConnectionLost {

	private final static String SPR_IS_NULL = "spr is null";
	private final static Logger LOG = LoggerFactory
			.getLogger(SunriseConnection.class);

	/**
	 * This constant holds the System-Version of Sunrise which is needed for
	 * the Register-Message.
	 */
	public static final String CURRENT_SUNRISE_VERSION = "2.0.0";

	/**
	 * Needed for Register-Message
	 */
	private static final String SUNRISE_API_REGISTER_SEGMENT_VERSION = "1.2";

	/**
	 * This is the timeout for registering to the Sunrise Controller in seconds.
	 */
	private static final int REGISTER_TIMEOUT_SECONDS = (Integer) RoboticsAPIDefaults
			.getOptionalParameter("REGISTER_TIMEOUT_SECONDS", 5);

	/**
	 * bit-mask for the command counter
	 */
	private static final long COMMAND_COUNTER_MASK = 0xFFFF_FFFFl;

	/**
	 * bit-mask for the instance id
	 */
	private static final long INSTANCE_ID_MASK = 0xFFFF_0000_0000_0000l;

	/**
	 * bit-mask for the message type
	 */
	private static final long TYPE_MASK = 0xFFFF_0000_0000l;

	/**
	 * type flag for SPRs
	 */
	private static final long SPR_TYPE = 0x0001_0000_0000l;

	/**
	 * type flag for SSRs
	 */
	private static final long SSR_TYPE = 0x0002_0000_0000l;

	/**
	 * type flag for SPR stacks
	 */
	private static final long SPR_STACK_TYPE = 0x0003_0000_0000l;

	/**
	 * Incremented by one for each new SPR id. The new value of this counter
	 * is the local part of the SPR id.
	 */
	private final AtomicLong _sprCounter = new AtomicLong();
	/**
	 * Counter for SPR stack ids; like _sprCounter it is incremented before use, so the first id
	 * carries counter 1.
	 */
	private final AtomicLong _sprStackCounter = new AtomicLong();
	/**
	 * Counter for SSR ids, used the same way as _sprCounter.
	 */
	private final AtomicLong _ssrCounter = new AtomicLong();

	private final KeepAliveReceiver _keepAliveReceiver = new KeepAliveReceiver();
	private final KeepAliveSender _keepAliveSender = new KeepAliveSender();
	/**
	 * A single thread runs both keep-alive tasks, so they never overlap each other; this executor
	 * object is also the lock guarding both futures, and its shutdown in dispose stops the reset
	 * methods from scheduling anything new.
	 */
	private final ScheduledExecutorService _keepAliveExecutor = Executors
			.newSingleThreadScheduledExecutor(new NamedThreadFactory(ThreadUtil
					.getMainThreadGroup(), "KeepAlive", true,
					Thread.MAX_PRIORITY, null));
	/**
	 * Milliseconds; also sent to the controller in the register message and returned by
	 * getResponseTimeout. Keep-alives go out every quarter of it, and a value of zero or less
	 * disables them.
	 */
	protected final int _keepAliveSendTimeout;
	/**
	 * Milliseconds the incoming side may stay silent before connectionLost is triggered; zero or
	 * less disables the watchdog.
	 */
	protected final int _keepAliveReceiveTimeout;

	/**
	 * Visitors are tried in insertion order, the redispatch visitor first. Copy-on-write lets
	 * dispatch iterate while visitors are added or removed.
	 */
	private final CopyOnWriteArrayList<IMessageVisitor> _messageVisitors = new CopyOnWriteArrayList<IMessageVisitor>();
	private final CopyOnWriteArrayList<ISunriseConnectionLost> _connectionListeners = new CopyOnWriteArrayList<ISunriseConnectionLost>();

	private final NameserverProxy _nameserver;

	/**
	 * Defaults that connect replaces with the controller's registration answer.
	 */
	private RegistrationData _registrationData = new RegistrationData(
			"Unknown", 0l, "", "");

	/**
	 * Calls handleMessage for incoming traffic; its state alone decides isConnected. Null before
	 * connect and after dispose.
	 */
	private ConnectionListener _incomingListener;

	/**
	 * Set by connect and nulled by dispose; send treats null as a lost connection.
	 */
	private Connection _outChannel;

	/**
	 * Read and written only inside the synchronized dispose, which makes repeated disposal a
	 * no-op.
	 */
	private boolean _isDisposed;

	/**
	 * Both futures are read and replaced only while holding the _keepAliveExecutor monitor.
	 */
	private ScheduledFuture<?> _keepAliveSendFuture;
	private ScheduledFuture<?> _keepAliveReceiveFuture;

	/**
	 * Rethrowing after the log makes scheduleAtFixedRate suppress all later runs, so one failure
	 * stops the keep-alives until resetKeepAliveSendTimer schedules them again.
	 * IllegalStateException is caught inside sendKeepAlive and never reaches here.
	 */
	private final class KeepAliveSender implements Runnable {

		@Override
		public void run() {
			try {
				LOG.trace("Sending KeepAlive to '{}'", _nameserver);
				sendKeepAlive();
			} catch (final RuntimeException e) {
				LOG.error("Sending KeepAlive to '{}' failed: {}. StackTrace:\n{}",
						new Object[] { _nameserver, e.getMessage(), e.getStackTrace() });
				throw e;
			}
		}
	}

	/**
	 * Runs only when the receive timeout elapses without handleMessage rescheduling it.
	 * connectionLost then notifies listeners and disposes the connection.
	 */
	private final class KeepAliveReceiver implements Runnable {

		@Override
		public void run() {
			LOG.warn("KeepAlive receive timeout {} on Sunrise connection to '{}'",
					_keepAliveReceiveTimeout, _nameserver);
			connectionLost();
		}
	}

	/**
	 * Values from the register answer; instanceId is already shifted into the top 16 bits of the
	 * long.
	 */
	protected static class RegistrationData {
		final String remoteSystemVersion;
		final long instanceId;
		final String inName;
		final String outName;

		public RegistrationData(String remoteSystemVersion, long instanceId,
				String inName, String outName) {
			this.remoteSystemVersion = remoteSystemVersion;
			this.instanceId = instanceId;
			this.inName = inName;
			this.outName = outName;
		}
	}

	/**
	 * Opens no channels; connect must follow. Field initializers run before this body, so
	 * _redispatchMessageVisitor is set when it is added here.
	 */
	protected SunriseConnection(NameserverProxy nameserver,
			int keepAliveSendTimeout, int keepAliveReceiveTimeout) {
		if (nameserver == null) {
			throw new IllegalArgumentException("nameserver is null");
		}
		_nameserver = nameserver;
		_keepAliveSendTimeout = keepAliveSendTimeout;
		_keepAliveReceiveTimeout = keepAliveReceiveTimeout;

		addMessageVisitor(_redispatchMessageVisitor);
	}

	/**
	 * The second argument becomes the send timeout, whose quarter is the actual send period. Any
	 * runtime failure, including one already wrapped by connect, is wrapped again with the
	 * nameserver in the message.
	 */
	public static SunriseConnection getSunriseConnection(
			NameserverProxy nameserver, int keepAliveSendInterval,
			int keepAliveReceiveTimeout) {
		if (nameserver == null) {
			throw new IllegalArgumentException("nameserver is null");
		}
		LOG.trace("getSunriseConnection: keepAliveSendInterval {}, keepAliveReceiveTimeout {}",
				keepAliveSendInterval, keepAliveReceiveTimeout);
		try {
			LOG.debug("Requested sunrise connection for nameserver {} with keep alive timeoutes {}/{}.",
							nameserver, keepAliveReceiveTimeout,
							keepAliveSendInterval);
			SunriseConnection connection = new SunriseConnection(nameserver,
					keepAliveSendInterval, keepAliveReceiveTimeout);
			connection.connect();
			return connection;
		} catch (RuntimeException e) {
			throw new SunriseConnectionException("Could not create sunrise connection to '"
					+ nameserver + "'.", e);
		}
	}

	/**
	 * Registration comes first because the instance id and both channel names come from its
	 * answer. Timers start only after the out channel and listener exist, so a keep-alive never
	 * finds them unset. Only SunriseConnectionException is rewrapped here; other runtime
	 * exceptions pass through.
	 */
	protected void connect() {
		try {
			Connection registrationChannel = createRegistrationConnection();
			_registrationData = register(registrationChannel);

			_outChannel = createOutConnection(_registrationData.instanceId,
					_registrationData.inName);
			Connection inChannel = createInConnection(_registrationData.instanceId,
					_registrationData.outName);

			// This object serves both as message handler and as connection-lost callback for the
			// incoming channel.
			_incomingListener = new ConnectionListener(inChannel, this, 1, this);
			resetKeepAliveSendTimer();
			resetKeepAliveReceiveTimer();
			LOG.debug("Created sunrise connection for nameserver {} with keep alive timeoutes {}/{}.",
					_nameserver, _keepAliveReceiveTimeout, _keepAliveSendTimeout);
		} catch (SunriseConnectionException ex) {
			throw new SunriseConnectionException("Could not connect to '"
					+ _nameserver + "'.", ex);
		}
	}

	/**
	 * Reads parameters 4 to 7 of the acknowledge. The int is cast to long before the shift; an int
	 * shifted by 48 would only move 16 bits. For example, 2 becomes 0x0002_0000_0000_0000.
	 */
	private static RegistrationData extractRegistrationData(
			Message registerAnswer) {
		return new RegistrationData(registerAnswer.getParamString(4),
				((long) registerAnswer.getParamInt(5)) << 48,
				registerAnswer.getParamString(6), registerAnswer.getParamString(7));
	}

	protected Connection createOutConnection(long instanceId, String name) {
		Connection outChannel = new Connection(ConnectionType.MULTI_CLIENT,
				name, _nameserver);
		outChannel.initialize();
		return outChannel;
	}

	protected Connection createInConnection(long instanceId, String name) {
		Connection inChannel = new Connection(ConnectionType.CLIENT, name,
				_nameserver);
		inChannel.initialize();
		return inChannel;
	}

	/**
	 * Left uninitialized here; register initializes it inside its try, so the finally disposes it
	 * even if initialize fails.
	 */
	protected Connection createRegistrationConnection() {
		Connection registrationChannel = new Connection(
				ConnectionType.MULTI_CLIENT, getRegisterChannelName(), _nameserver);

		return registrationChannel;
	}

	/**
	 * The registration channel is disposed in every case. A null answer means the timeout expired.
	 * An ERROR-type answer is judged by its type alone, before any parameter checks, and its first
	 * parameter becomes the refusal text.
	 */
	protected RegistrationData register(Connection registrationChannel) {
		Message registerResponse = null;
		try {
			registrationChannel.initialize();
			registrationChannel.send(createRegisterMessage());
			registerResponse = registrationChannel.tryReceive(
					REGISTER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} finally {
			registrationChannel.dispose();
		}
		if (registerResponse == null) {
			throw new SunriseConnectionException(
					"No response to registration message within "
							+ REGISTER_TIMEOUT_SECONDS + " seconds.");
		}
		if (registerResponse.getType() == MessageType.ERROR.getId()) {
			throw new SunriseConnectionException(
					registerResponse.getParamString(0),
					ControllerErrorReason.SUNRISE_CONNECTION_REFUSED);
		}
		checkRegisterAcknowledge(registerResponse);
		return extractRegistrationData(registerResponse);
	}

	/**
	 * The message id is 0 because no instance id exists yet. Both keep-alive timeouts are sent, so
	 * the controller learns the values this side uses.
	 */
	private Message createRegisterMessage() {
		Message registerMessage = new Message(0, MessageType.REGISTER.getId());
		registerMessage.addParam("SEG_BEGIN");
		registerMessage.addParam("REGISTER_REQUEST");
		registerMessage.addParam(SUNRISE_API_REGISTER_SEGMENT_VERSION);
		registerMessage.addParam(3);
		registerMessage.addParam(getLocalSystemVersion());
		registerMessage.addParam("RoboticsAPI");
		registerMessage.addParam(_keepAliveSendTimeout);
		registerMessage.addParam(_keepAliveReceiveTimeout);
		registerMessage.addParam("SEG_END");
		return registerMessage;
	}

	/**
	 * Sends close-API and then close-connections for this instance. If the first send throws, the
	 * second is skipped and the error is only logged. The send timer reset inside send schedules
	 * nothing, because dispose has already shut the executor down.
	 */
	private void sendTerminateMessages() {
		if (isConnected()) {
			try {
				Message close1Message = new Message(
						getInstanceId(),
						MessageType.COMMAND.getId());
				close1Message.addParam(SunriseCommandType.CLOSE_API
						.getId());
				send(close1Message);
				Message close2Message = new Message(
						getInstanceId(),
						MessageType.COMMAND.getId());
				close2Message.addParam(SunriseCommandType.CLOSE_CONNECTIONS
						.getId());
				send(close2Message);
			} catch (RuntimeException ex) {
				LOG.warn("Error sending one of the terminate messages.", ex);
			}
		}
	}

	/**
	 * Cancels without interrupting and reschedules from now. For example, a 2000 ms timeout gives
	 * a keep-alive after 500 ms and every 500 ms after that. Integer division means a positive
	 * timeout must be at least 4, or scheduleAtFixedRate rejects the zero period.
	 */
	protected void resetKeepAliveSendTimer() {
		synchronized (_keepAliveExecutor) {
			if (_keepAliveSendFuture != null) {
				_keepAliveSendFuture.cancel(false);
				_keepAliveSendFuture = null;
			}
			if (_keepAliveSendTimeout > 0 && !_keepAliveExecutor.isShutdown()) {
				int keepAliveSendInterval = _keepAliveSendTimeout / 4;
				_keepAliveSendFuture = _keepAliveExecutor
						.scheduleAtFixedRate(_keepAliveSender, keepAliveSendInterval,
								keepAliveSendInterval, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * One-shot watchdog; every received message cancels and restarts it, so it fires only after a
	 * full timeout of silence.
	 */
	protected void resetKeepAliveReceiveTimer() {
		synchronized (_keepAliveExecutor) {
			if (_keepAliveReceiveFuture != null) {
				_keepAliveReceiveFuture.cancel(false);
				_keepAliveReceiveFuture = null;
			}
			if (_keepAliveReceiveTimeout > 0 && !_keepAliveExecutor.isShutdown()) {
				_keepAliveReceiveFuture = _keepAliveExecutor.schedule(_keepAliveReceiver,
						_keepAliveReceiveTimeout, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Sends without the timer reset, so the running periodic task doesn't cancel and reschedule
	 * itself. When the out channel is already gone, send throws IllegalStateException, which is
	 * logged at trace level only.
	 */
	private void sendKeepAlive() {
		try {
			if (isConnected()) {
				send(new Message(getInstanceId(),
						MessageType.KEEP_ALIVE.getId()), false);
			} else {
				LOG.error("KeepAlive was not sent, because isConnected() == false");
			}
		} catch (IllegalStateException ex) {
			LOG.trace("sendKeepAlive failed, probably because the connection was already closed. Exception: {}",
					ex);
		}
	}

	/**
	 * Checks run in order: reject text in parameter 1, then exactly nine parameters, then
	 * acknowledge text. "Startup in progress" carries reason NONE, "Startup of Sunrise failed"
	 * carries SUNRISE_CONNECTION_REFUSED, and any other rejection carries no reason.
	 */
	private static void checkRegisterAcknowledge(final Message message) {
		if ("REGISTER_REJECT".equalsIgnoreCase(message
				.getParamString(1))) {
			String remoteSystemVersion = message.getParamString(4);
			String errorMessage = message.getParamString(5);
			String exceptionMessage = "Register request was rejected from remote system ["
					+ remoteSystemVersion + "]: " + errorMessage;
			if ("Startup in progress".equals(errorMessage)) {
				throw new SunriseConnectionException(errorMessage,
						ControllerErrorReason.NONE);
			} else if ("Startup of Sunrise failed"
					.equals(errorMessage)) {
				throw new SunriseConnectionException(exceptionMessage,
						ControllerErrorReason.SUNRISE_CONNECTION_REFUSED);
			} else {
				throw new SunriseConnectionException(exceptionMessage);
			}
		} else if (message.getParamCount() != 9) {
			throw new SunriseConnectionException(
					"Expected nine parameters in Register-response but was "
							+ message.getParamCount(),
					ControllerErrorReason.SUNRISE_COMMUNICATION_FORMAT_ERROR);
		} else if (!"REGISTER_ACKNOWLEDGE"
				.equalsIgnoreCase(message.getParamString(1))) {
			int errorCode = message.getParamInt(5);
			throw new SunriseConnectionException(
					"Did not get a register acknowledge. Errorcode is "
							+ errorCode, ControllerErrorReason.SUNRISE_CONNECTION_REFUSED);
		}
	}

	/**
	 * True only after connect has created the listener, and only while it reports its channel
	 * connected.
	 */
	@Override
	public boolean isConnected() {
		if (_incomingListener != null && _incomingListener.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public String getRemoteIP() {
		return _nameserver.getRemoteIP();
	}

	@Override
	public long getInstanceId() {
		return _registrationData.instanceId;
	}

	@Override
	public String getRemoteSystemVersion() {
		return _registrationData.remoteSystemVersion;
	}

	/**
	 * The lock and flag make a second call return at once. Timers are cancelled and the executor
	 * stopped before the terminate messages go out. Those messages are sent before the channels
	 * are disposed, because sending needs _outChannel and isConnected needs the listener.
	 */
	@Override
	public synchronized void dispose() {
		if (_isDisposed) {
			return;
		}
		_isDisposed = true;

		synchronized (_keepAliveExecutor) {
			if (_keepAliveSendFuture != null) {
				_keepAliveSendFuture.cancel(true);
				_keepAliveSendFuture = null;
			}
			if (_keepAliveReceiveFuture != null) {
				_keepAliveReceiveFuture.cancel(true);
				_keepAliveReceiveFuture = null;
			}
			_keepAliveExecutor.shutdownNow();
		}

		sendTerminateMessages();
		if (_incomingListener != null) {
			_incomingListener.dispose();
			_incomingListener = null;
		}
		if (_outChannel != null) {
			_outChannel.dispose();
			_outChannel = null;
		}
		LOG.debug("Sunrise connection to '{}' disposed. (keepAliveSendTimeout={},keepAliveReceiveTimeout={})",
				_nameserver, _keepAliveSendTimeout, _keepAliveReceiveTimeout);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Connection with '" + _nameserver.toString() + "'";
	}

	protected String getLocalSystemVersion() {
		return CURRENT_SUNRISE_VERSION;
	}

	protected String getRegisterChannelName() {
		return "CM_REGISTER_CHANNEL";
	}

	/**
	 * Any outgoing message stands in for a keep-alive, so this variant postpones the next
	 * scheduled one.
	 */
	public void send(final Message message) {
		send(message, true);
	}

	/**
	 * A null out channel triggers connectionLost, which disposes this object, before the exception
	 * is thrown. The pending keep-alive is cancelled before the send and rescheduled after it.
	 */
	private void send(final Message message, final boolean resetKeepAliveTimer) {
		if (_outChannel == null) {
			connectionLost();
			LOG.error("Connection already closed");
			throw new IllegalStateException("Connection already closed");
		}
		if (resetKeepAliveTimer) {
			synchronized (_keepAliveExecutor) {
				if (_keepAliveSendFuture != null) {
					_keepAliveSendFuture.cancel(false);
					_keepAliveSendFuture = null;
				}
			}
		}
		_outChannel.send(message);
		if (resetKeepAliveTimer) {
			resetKeepAliveSendTimer();
		}

	}

	/**
	 * Keeps only the top 16 bits of the instance id, then ORs in the type bits 32–47 and the
	 * counter bits 0–31. For example, instance 0x0002_0000_0000_0000, SPR_TYPE and counter 7 give
	 * 0x0002_0001_0000_0007. Counters above 32 bits wrap.
	 */
	protected long createNewId(long type, long counter) {
		return ((_registrationData.instanceId & ~COMMAND_COUNTER_MASK & ~TYPE_MASK)
				| (type & TYPE_MASK) | (counter & COMMAND_COUNTER_MASK));
	}

	@Override
	public long createNewSPRId() {
		return createNewId(SPR_TYPE, _sprCounter.incrementAndGet());
	}

	protected long createNewSPRStackId() {
		return createNewId(SPR_STACK_TYPE, _sprStackCounter.incrementAndGet());
	}

	@Override
	public long createNewSSRId() {
		return createNewId(SSR_TYPE, _ssrCounter.incrementAndGet());
	}

	@Override
	public void sendSSR(final SSRFuture ssr) {
		if (ssr == null) {
			throw new IllegalArgumentException("ssr is null");
		}
		Message message = SegmentedMessageSerializer.serialize(ssr);
		send(message);
	}

	@Override
	public void sendSPR(final SPR spr, final ISprIdMapping ids) {
		if (spr == null) {
			throw new IllegalArgumentException(SPR_IS_NULL);
		}
		final Message message = SegmentedMessageSerializer.serialize(spr, ids);
		send(message);
	}

	/**
	 * The message id is the SPR id itself; the only parameter is the UPDATE command.
	 */
	@Override
	public void updateSPR(final long sprId) {
		final Message message = new Message(sprId, MessageType.COMMAND.getId());
		message.addParam(SunriseCommandType.UPDATE.getId());
		send(message);
	}

	@Override
	public void cancelSPR(final SPRRuntime spr) {
		if (spr == null) {
			throw new IllegalArgumentException(SPR_IS_NULL);
		}
		final Message message = new Message(spr.getId(), MessageType.COMMAND.getId());
		message.addParam(SunriseCommandType.CANCEL.getId());
		send(message);
	}

	/**
	 * Compares only bits 32–47, so the instance id and counter are ignored.
	 */
	public static boolean isSSR(final Message message) {
		long type = message.getId() & TYPE_MASK;

		if (type == SSR_TYPE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * SPR stack ids carry type 3 and therefore don't count as SPRs here.
	 */
	public static boolean isSPR(final Message message) {
		long type = message.getId() & TYPE_MASK;

		if (type == SPR_TYPE) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageHandler
	 * #handleMessage
	 * (com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message)
	 */
	@Override
	public void handleMessage(Message message) {
		resetKeepAliveReceiveTimer();
		dispatchMessage(message);
	}

	/**
	 * The first visitor reporting the message handled ends the loop. A runtime exception from a
	 * visitor is logged and skips the visitors after it.
	 */
	private void dispatchMessage(Message message) {
		try {
			boolean messageHandled = false;
			for (IMessageVisitor visitor : _messageVisitors) {
				messageHandled = message.accept(visitor).wasMessageHandled();
				if (messageHandled) {
					break;
				}
			}

			if (!messageHandled) {
				LOG.trace("Message was not handled: {}", message);
			}
		} catch (RuntimeException ex) {
			LOG.warn("Error while handling message.", ex);
		}
	}

	/**
	 * Reached from the receive watchdog, from send on a closed channel, and from callers.
	 * Listeners are notified before both lists are cleared, and dispose runs last.
	 */
	@Override
	public void connectionLost() {
		for (ISunriseConnectionLost listener : _connectionListeners) {
			listener.connectionLost();
		}
		_connectionListeners.clear();
		_messageVisitors.clear();

		dispose();
	}

	/**
	 * Final, so the call from the constructor can't reach a subclass override. Duplicates are
	 * ignored.
	 */
	@Override
	public final void addMessageVisitor(final IMessageVisitor visitor) {
		_messageVisitors.addIfAbsent(visitor);
	}

	@Override
	public void removeMessageVisitor(IMessageVisitor visitor) {
		_messageVisitors.remove(visitor);
	}

	@Override
	public void addConnectionLostListener(final ISunriseConnectionLost listener) {
		_connectionListeners.addIfAbsent(listener);
	}

	@Override
	public void removeConnectionLostListener(
			final ISunriseConnectionLost listener) {
		_connectionListeners.remove(listener);
	}

	@Override
	public int getResponseTimeout() {
		return _keepAliveSendTimeout;
	}

	/**
	 * redispatchMessage feeds the context's message through dispatchMessage again, across all
	 * visitors including this one. It then marks the context handled so the outer loop stops.
	 */
	private final IMessageVisitor _redispatchMessageVisitor = new MessageVisitorAdapter() {
		@Override
		public void visitListMessage(Context context) {
			LOG.trace("visitListMessage({})", context.getMessage());
			super.visitListMessage(context);
		}

		@Override
		protected void redispatchMessage(Context context) {
			dispatchMessage(context.getMessage());
			context.setMessageHandled(true);
		}
	};
}
