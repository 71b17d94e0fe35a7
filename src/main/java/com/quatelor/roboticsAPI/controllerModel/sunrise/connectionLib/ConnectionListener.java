package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener to receive messages for a {@link Connection}. Received messages are passed to the given {@link IMessageHandler}.
 */
public class ConnectionListener {
	private final static Logger LOG = LoggerFactory.getLogger(ConnectionListener.class);
	private ConnectionReceiver _receiveWorker;
	private final List<HandlingWorker> _handleWorkers;
	
    /**
     * Initializes a new instance.
     * 
     * @param inChannel The connection to listen on.
     * @param handler The handler for the received messages.
     */
	public ConnectionListener(Connection inChannel, IMessageHandler handler) {
		// One handling worker and no connection-lost callback.
		this(inChannel,handler, 1,null);
	}
	
    /**
     * Initializes a new instance.
     * 
     * @param inChannel The connection to listen on.
     * @param handler The handler for the received messages.
     * @param workerCount The count of the worker threads to use for the {@link ConnectionListener}.
     * @param listener a callback that is notified when the underlying connection is lost
     * @throws IllegalArgumentException If the inputChannel or handler are {@code null}, or workerCount is less than 1.
     */
	public ConnectionListener(Connection inChannel, IMessageHandler handler, int workerCount,ISunriseConnectionLost listener) {
		if(inChannel == null)
		{
			throw new IllegalArgumentException("inChannel is null");
		}
		if(handler == null)
		{
			throw new IllegalArgumentException("handler is null");
		}
		if(workerCount < 1)
		{
			throw new IllegalArgumentException("workerCount must be at least 1");
		}
		
		// All workers take from this one queue, which holds at most 300 messages.
		BlockingQueue<Message> messageQueue = new ArrayBlockingQueue<Message>(300);
		_handleWorkers = new ArrayList<HandlingWorker>(workerCount);
		// Workers start before the receiver, so queued messages have consumers from the start.
		for(int i = 0; i < workerCount; i++)
		{
			HandlingWorker handleWorker = new HandlingWorker(handler, messageQueue);
			handleWorker.start();
			_handleWorkers.add(handleWorker);
		}
		_receiveWorker = new ConnectionReceiver(messageQueue, inChannel,listener);
		_receiveWorker.start();
	}
	
	/**
	 * Releases all the resources used by this ConnectionListener.
	 */
	public synchronized void dispose(){
		// The receiver is stopped first so no new messages are queued while the workers shut down.
		tryCloseReceiveWorker();
		tryCloseHandleWorkers();
	}

	private void tryCloseReceiveWorker() {
		try
		{
			if(_receiveWorker != null)
			{
				_receiveWorker.dispose();
			}
		}
		catch(Exception ex)
		{
			LOG.warn("Error disposing ReceiverWorker.", ex);
		}
		finally
		{
			// Cleared even when dispose threw, so a second dispose skips the receiver.
			_receiveWorker = null;
		}
	}

	private void tryCloseHandleWorkers() {
		for(HandlingWorker worker : _handleWorkers)
		{
			tryCloseHandleWorker(worker);
		}
		_handleWorkers.clear();
	}

	/**
	 * A RuntimeException from one worker is logged so the remaining workers are still disposed.
	 */
	private void tryCloseHandleWorker(HandlingWorker worker) {
		try
		{
			worker.dispose();
		} catch(RuntimeException ex)
		{
			LOG.warn("Error disposing message handling worker.",ex);
		}
	}

    /**
     * @return True if this listener connected to other connection.
     */
	public synchronized boolean isConnected()
	{
	    // False after dispose, since the receiver is then null.
	    if(_receiveWorker != null && _receiveWorker.isConnected())
	    {
	        return true;
	    }
	    else {
            return false;
	    }
	}
}
