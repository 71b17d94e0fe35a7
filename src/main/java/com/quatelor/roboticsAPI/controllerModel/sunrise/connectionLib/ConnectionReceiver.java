/*
 * Reads messages from a Connection on its own daemon thread and adds them to a shared blocking
 * queue, logging and dropping any message the queue rejects. The thread is created inside the task
 * context captured at construction. When receive throws ConnectionLostException, the loop ends and
 * the listener is told. dispose clears the running flag, disposes the connection and waits up to
 * one second for the thread.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.common.UnhandledExceptionHandler;
import com.quatelor.threading.ITaskContext;
import com.quatelor.threading.TaskContext;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConnectionReceiver implements Runnable {
	private final static Logger LOG = LoggerFactory.getLogger(ConnectionReceiver.class);
	
	private final BlockingQueue<Message> _messageQueue;
	private final Connection _inChannel;
	private Thread _runningThread;
	private ITaskContext _taskContext;
	private volatile boolean _running = true;
	private final ISunriseConnectionLost _listener;

	/**
	 * @param messageQueue
	 *            queue the received messages are added to
	 * @param inChannel
	 *            connection the messages are received from
	 * @param listener
	 *            notified when the connection is lost
	 */
	ConnectionReceiver(final BlockingQueue<Message> messageQueue, final Connection inChannel, final ISunriseConnectionLost listener) {
		if(messageQueue == null) {
			throw new IllegalArgumentException("messageQueue is null");
		}
		if(inChannel == null) {
			throw new IllegalArgumentException("inChannel is null");
		}
		if(listener == null) {
			throw new IllegalArgumentException("handler is null");
		}
		_inChannel = inChannel;
		_messageQueue = messageQueue;
		_listener = listener;
		// Captured on the constructing thread so that start creates the worker thread in this same
		// context, whichever thread later calls start.
		_taskContext = TaskContext.get();
	}

	@Override
	public void run() {
		try {
			while(_running) {
				Message message = _inChannel.receive();
				if(message != null) {
					try {
						// add throws IllegalStateException instead of blocking when a bounded
						// queue is full, so the receive loop keeps running and only this message
						// is lost.
						_messageQueue.add(message);
					} catch(IllegalStateException ise) {
						LOG.warn(new StringBuilder("Unable to process message, processing queue is full. Message ignored: ").append(message).toString(), ise);
					}
				}
			}
		} catch(ConnectionLostException ex) {
			// The exception is passed as the trailing argument only at trace level, so the stack
			// trace is logged only then.
			LOG.debug("Connection lost to '{}'", _inChannel, LOG.isTraceEnabled()?ex:null);
			// Runs on the receiver thread, after the loop has ended.
			_listener.connectionLost();
		}
	}

	void start() {		
		// Also refuses a start after dispose, because dispose leaves _running false.
		if(_runningThread != null || !_running) {
			throw new IllegalStateException("receiver can only be started once");
		}
		
		try(final TaskContext.Switch s = TaskContext.switchTo(_taskContext)) {
			LOG.trace("Creating thread in {}", s);
			_runningThread = new Thread(this);
			_runningThread.setName("Connection Receiver worker");
			_runningThread.setDaemon(true);
			_runningThread.setUncaughtExceptionHandler(new UnhandledExceptionHandler());
			_runningThread.start();
		}
	}

	public void dispose() {
		if(_running) {
			_running = false;
			try {
				_inChannel.dispose();
				// join waits at most one second and then returns even if the thread is still
				// running; the loop checks _running only after receive returns.
				_runningThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				_runningThread = null;
			}
		}
	}

	public boolean isConnected() {
		return _inChannel.isInitialized();
	}

}
