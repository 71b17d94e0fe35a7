package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRFuture;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISegment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation of {@link ISSRFuture}.
 */
public class SSRFuture implements ISegment, ISSRFuture {
	private static final Logger LOG = LoggerFactory.getLogger(SSRFuture.class);

	/**
	 * Parameter positions inside an ERROR response message: code, module, id, developer text, in
	 * that order.
	 */
	private static final int PARAM_INDEX_ERROR_MESSAGE_ERROR_CODE = 0;
	private static final int PARAM_INDEX_ERROR_MESSAGE_KXR_MODULE = 1;
	private static final int PARAM_INDEX_ERROR_MESSAGE_KXR_ID = 2;
	private static final int PARAM_INDEX_ERROR_MESSAGE_DEV_TEXT = 3;

	private final SSR _ssr;
	private final long _id;

	/**
	 * Counted down exactly once by setCompleted; get blocks on it until the response arrives or
	 * the timeout passes.
	 */
	private final CountDownLatch _blocker = new CountDownLatch(1);
	private volatile Message _responseMessage;
	private final long _createdAt;
	private final long _defaultTimeoutMs;
	/**
	 * While a caller is blocked in get, isExpired reports false even after the default timeout has
	 * passed.
	 */
	private boolean _beingWaited;

	public SSRFuture(SSR ssr, long id) {
		// SSR_TIMEOUT_SECS is read as an Integer and converted to milliseconds, so a value of 30
		// gives 30000 ms.
		this._defaultTimeoutMs = TimeUnit.MILLISECONDS.convert(((Integer) RoboticsAPIDefaults
				.getRequiredParameter("SSR_TIMEOUT_SECS")).intValue(), TimeUnit.SECONDS);
		this._ssr = ssr;
		this._id = id;
		this._createdAt = System.currentTimeMillis();
		ssr.setFuture(this);
	}

	public long getId() {
		return _id;
	}

	/**
	 * @return True if no results came in within time out
	 */
	public boolean isExpired() {
		// Both conditions must hold: older than the default timeout and no thread currently
		// waiting in get.
		if (((System.currentTimeMillis() - this._createdAt) > this._defaultTimeoutMs) && (!this._beingWaited)) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRFuture#get()
	 */
	@Override
	public Message get() {
		return get(_defaultTimeoutMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRFuture#get(long,
	 *      java.util.concurrent.TimeUnit)
	 */
	@Override
	public Message get(long timeout, TimeUnit timeUnit) {
		try {
			// Set before awaiting so isExpired cannot report this future as expired while a caller
			// waits.
			this._beingWaited = true;
			boolean successful = this._blocker.await(timeout, timeUnit);
			// A null response after a successful await is treated as a timeout too.
			if ((!successful) || (this._responseMessage == null)) {
				String message = String.format(
						"Sunrise did not respond to SSR %s [0x%016X] request within %d %s.",
						_ssr.getRequestType(), Long.valueOf(_id), timeout, timeUnit);

				throw new SsrExecutionException(this, message);
			}
			// An ERROR response is logged with its module, id and developer text, then raised as
			// an exception, so callers of get never receive an error message.
			if (this._responseMessage.getType() == MessageType.ERROR.getId()) {
				LOG.error(String.format(
						"SSR %s [0x%016X] is invalid: %s.%s (%s)",
						_ssr.getRequestType(),
						_id,
						getErrorKxrModule(),
						getErrorKxrId(),
						getErrorDevText()));

				throw new SsrExecutionException(this);
			}
		} catch (InterruptedException e) {
			// Interruption is rethrown as ThreadInterruptedException; in that case the return
			// below is not reached.
			ThreadInterruptedException.interruptAndThrow(e);
		} finally {
			// Cleared on every exit path, including timeout and error.
			this._beingWaited = false;
		}
		return _responseMessage;
	}

	/**
	 * @param responseMessage
	 *            the responseMessage to set
	 */
	public void setCompleted(Message responseMessage) {
		// A future may be completed only once; the check runs only when assertions are enabled.
		assert (this._responseMessage == null);
		this._responseMessage = responseMessage;

		// The response is stored before the countdown so a woken waiter always sees it.
		this._blocker.countDown();
	}

	/**
	 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRFuture#getResponseMessage()
	 */
	@Override
	public Message getResponseMessage() {
		return this._responseMessage;
	}

	/**
	 * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRFuture#isCompleted()
	 */
	@Override
	public boolean isCompleted() {
		if (this._responseMessage != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns error code stored in error message of this SSR or null if it
	 * executed successfully or is not completed.
	 * 
	 * @return {@link SSRExecutionFailureReason} for error or null, if there is
	 *         none.
	 */
	@Override
	public SSRExecutionFailureReason getErrorReason() {
		// Null until an ERROR response has arrived; a successful or pending request has no reason.
		if (hasCompletedWithError()) {
			int errorCode = this._responseMessage.getParamInt(PARAM_INDEX_ERROR_MESSAGE_ERROR_CODE);
			return SSRExecutionFailureReason.getFailureReasonFromErrorCode(errorCode);
		}
		return null;
	}

	/**
	 * Returns KXR module name stored in error message of this SSR or null if it
	 * executed successfully or is not completed.
	 * 
	 * @return Name of KXR module or null
	 */
	@Override
	public String getErrorKxrModule() {
		if (hasCompletedWithError()) {
			return this._responseMessage.getParamString(PARAM_INDEX_ERROR_MESSAGE_KXR_MODULE);
		}
		return null;
	}

	/**
	 * Returns ID of information in KXR module stored in error message of this
	 * SSR or null if it executed successfully or is not completed.
	 * 
	 * @return ID of information in KXR module or null
	 */
	@Override
	public String getErrorKxrId() {
		if (hasCompletedWithError()) {
			return this._responseMessage.getParamString(PARAM_INDEX_ERROR_MESSAGE_KXR_ID);
		}
		return null;
	}

	/**
	 * Returns the developer text stored in error message of this SSR or null
	 * if it executed successfully or is not completed.
	 * 
	 * @return Developer text or null
	 */
	@Override
	public String getErrorDevText() {
		if (hasCompletedWithError()) {
			return this._responseMessage.getParamString(PARAM_INDEX_ERROR_MESSAGE_DEV_TEXT);
		}
		return null;
	}

	/**
	 * returns true if this processing stage has completed and an error occurred.
	 * 
	 * @return true if error occurred, otherwise false.
	 */
	@Override
	public boolean hasCompletedWithError() {
		if (_responseMessage != null) {
			if (_responseMessage.getType() == MessageType.ERROR.getId()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the {@link SSR} that is related to this future
	 */
	@Override
	public SSR getSSR() {
		return this._ssr;
	}

	@Override
	public String getComponentType() {
		return this._ssr.getRequestType();
	}

	@Override
	public int getChecksum() {
		// Always 0.
		return 0;
	}

	@Override
	public String getComponentVersion() {
		return this._ssr.getComponentVersion();
	}

}
