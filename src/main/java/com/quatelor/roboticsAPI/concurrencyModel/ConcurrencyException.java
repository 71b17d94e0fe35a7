package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * RuntimeException which is thrown if an exception occured caused by the
 * multithreading model.
 * 
 * 
 */
public class ConcurrencyException extends RuntimeException
{
	/**
	 * Fixed value keeps serialized forms of this exception compatible across builds of the class.
	 */
	private static final long	serialVersionUID	= -7121212667200414102L;

	/**
	 * Instantiates a new {@link ConcurrencyException}
	 * 
	 * @param cause
	 *            cause of exception
	 */
	public ConcurrencyException(Throwable cause)
	{
		// The message is fixed; the actual reason is carried only by the cause.
		super("An exception occured due to a concurrency cause.", cause);
	}

	public ConcurrencyException(String message)
	{
		super(message);
	}

}
