package com.quatelor.roboticsAPI.ioModel;

/**
 * Class for simplifying the handling of a group of io information
 * 
 *
 */
public class GroupedIOInformation {

	private final String _ioGroupName;
	private final IoInformationElement[] _ioInformationElements;

	/**
	 * Instantiates a new {@code GroupedIOInformation}.
	 * 
	 * @param ioGroupName
	 *            Name of the IO-Group
	 * @param ioInformationElements
	 *            Information about the configured Inputs and Outputs
	 */
	public GroupedIOInformation(String ioGroupName, IoInformationElement[] ioInformationElements) {
		this._ioGroupName = ioGroupName;
		// The array is copied so later caller changes to it don't affect this object; the elements
		// themselves are shared.
		this._ioInformationElements = ioInformationElements.clone();
	}

	/**
	 * @return name of the IO Group
	 */
	public final String getGroupName() {
		return _ioGroupName;
	}

	/**
	 * @return IoInformationElement[] Array of essential IO information
	 */
	public final IoInformationElement[] getIoInformationElements() {
		if (_ioInformationElements == null) {
			return null;
		}
		
		// Returns a new copy on each call, so callers cannot change the stored array.
		return _ioInformationElements.clone();
	}

}
