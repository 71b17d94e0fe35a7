package com.quatelor.roboticsAPI.geometricModel;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Helper class to generate unique names for scene graph objects.
 *
 */
public final class SceneGraphObjectNameGenerator
{
	private final static SceneGraphObjectNameGenerator Instance = new SceneGraphObjectNameGenerator();
	/**
	 * The counter is static, so every name from any caller shares one sequence; getInstance only
	 * returns the single holder.
	 */
	private static AtomicLong _sequence = new AtomicLong();

	/** separator between baseName and sequence number. */
	private static final String SEPARATOR = "_";

	private SceneGraphObjectNameGenerator()
	{
	}

	/**
	 * @return a {@link SceneGraphObjectNameGenerator}.
	 */
	public static SceneGraphObjectNameGenerator getInstance()
	{
		return Instance;
	}

	/**
	 * Generates a unique name using the given baseName.
	 * 
	 * @param baseName
	 * @return a unique name composed of baseName, a separator and an incremental number.
	 */
	public String getUniqueName(String baseName)
	{
		// A null baseName throws NullPointerException here. Example: baseName "Tool" after two
		// earlier calls yields "Tool_3".
		return baseName.concat(SEPARATOR) + getNextSequenceNumber();
	}

	private long getNextSequenceNumber()
	{
		return _sequence.incrementAndGet();
	}

	/**
	 * Set sequence number to zero.
	 */
	public void resetSequence()
	{
		// After a reset the numbering starts again at 1, so names handed out before may be
		// produced a second time.
		_sequence.set(0);
	}
}
