package com.quatelor.io;

/**
 * Represents a listener on a change of {@link IIoValueProvider#canSetValue}
 * 
 */
public interface ICanSetValueListener {

	/**
	 * Implementer will be called as soon as {@link IIoValueProvider#canSetValue}
	 * for a set of IO definitions changes.
	 * 
	 * @param event
	 *            information about the IO that changed its value
	 */
	public void onCanSetValueChanged(CanSetValueEvent event);
}
