/*
 * Takes messages from a shared blocking queue on a daemon thread and passes each one, in queue
 * order and one at a time, to an IMessageHandler. The thread is created in the task context
 * captured at construction. dispose clears the running flag, interrupts the thread and waits at
 * most one second.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.common.UnhandledExceptionHandler;
import com.quatelor.threading.ITaskContext;
import com.quatelor.threading.TaskContext;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandlingWorker implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(HandlingWorker.class);
	
	private final IMessageHandler _handler;
	private Thread _runningThread;
	private final ITaskContext _taskContext;
	private final BlockingQueue<Message> _messageQueue;
	private volatile boolean _running = true;

	HandlingWorker(final IMessageHandler handler, final BlockingQueue<Message> messageQueue) {
		if(handler == null) {
			throw new IllegalArgumentException("handler is null");
		}
		if(messageQueue == null) {
			throw new IllegalArgumentException("messageQueue is null");
		}
		_handler = handler;
		_messageQueue = messageQueue;
		_taskContext = TaskContext.get();
	}
	
	@Override
	public void run() {
		try {
			for(;_running;) {
				// take blocks while the queue is empty, and _running is checked again only after a
				// message has been handled.
				Message message = _messageQueue.take();
				if(message != null) {
					// The handler runs on this worker thread; a RuntimeException it throws is not
					// caught here, so it ends the thread and reaches the uncaught exception
					// handler.
					_handler.handleMessage(message);
				}
			}
		} catch (final InterruptedException e) {
			LOG.warn("Thread has been interrupted");
			// Catching InterruptedException clears the interrupt flag, so it is set again.
			Thread.currentThread().interrupt();
		}
	}

	void start() {
		if(_runningThread != null || !_running) {
			throw new IllegalStateException("handler can only be started once");
		}
		
		try(final TaskContext.Switch s = TaskContext.switchTo(_taskContext)) {
			LOG.trace("Starting thread in {}", s);
			_runningThread = new Thread(this);
			_runningThread.setName("MessageHandlingWorker");
			_runningThread.setDaemon(true);
			_runningThread.setUncaughtExceptionHandler(new UnhandledExceptionHandler());
			_runningThread.start();
		}
	}

	public void dispose() {
		if(_running) {
			_running = false;
			try {
				// Needed because a take blocked on an empty queue would never see _running change.
				_runningThread.interrupt();
				_runningThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				_runningThread = null;
			}
		}
	}
	
}
