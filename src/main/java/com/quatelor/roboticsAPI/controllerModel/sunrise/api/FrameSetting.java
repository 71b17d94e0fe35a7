/*
 * Abstract base for a named relation from a reference frame to a target frame, extended by both
 * static and dynamic frame settings. Both names are required and stay fixed after construction.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISegment;

public abstract class FrameSetting implements ISegment {

	private final String _referenceName;

	private final String _targetName;

	/**
	 * A null name throws IllegalArgumentException; empty strings are accepted.
	 */
	protected FrameSetting(final String referenceName, final String targetName) {
		if (referenceName == null) {
			throw new IllegalArgumentException("referenceName is null");
		}
		if (targetName == null) {
			throw new IllegalArgumentException("targetName is null");
		}
		this._referenceName = referenceName;
		this._targetName = targetName;
	}

	/** @return - reference name */
	public String getReferenceName() {
		return _referenceName;
	}

	/**
	 * Returns the outgoing segment name
	 * 
	 */
	public String getTargetName() {
		return _targetName;
	}

}
