package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.io.IIoDefinition;

/**
 * Base class for conditions that are based on an {@link IIoDefinition}. The controller name of such a condition is
 * the controller name of its IO.
 */
public abstract class IoCondition extends AbstractCondition {

	/**
	 * Never null after construction, because the constructor rejects null. getControllerName
	 * relies on this.
	 */
	private final IIoDefinition _ioDefinition;


	/**
	 * Condition that is based on IOs.
	 *
	 * @param aIOData
	 *            the {@link IIoDefinition} the condition refers to.
	 */
	public IoCondition(IIoDefinition aIOData) {
		super();
		if (aIOData == null) {
			throw new IllegalArgumentException("IO parameter must not be null!");
		}
		this._ioDefinition = aIOData;

	}

	/**
	 * Returns the {@link IIoDefinition} for this condition.
	 *
	 * @return IO definition
	 */
	public IIoDefinition getIoDefinition() {
		return this._ioDefinition;
	}

	@Override
	public String getControllerName() {
		return this._ioDefinition.getControllerName();
	}
}
