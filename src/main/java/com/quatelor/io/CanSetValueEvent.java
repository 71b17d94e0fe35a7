/*
 * Holds a fixed list of IO definitions together with the settable state they changed to, and is
 * handed to listeners.
 */
package com.quatelor.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Carries information about a change of {@link IIoValueProvider#canSetValue}.
 */
public class CanSetValueEvent {
	private final Collection<IIoDefinition> _ioDefinitions;
	private final boolean _canSetValue;

	public CanSetValueEvent(Collection<IIoDefinition> ioDefinitions, boolean canSetValue) {
		// The caller's collection is copied, so later changes to it do not alter the event.
		_ioDefinitions = new ArrayList<>(ioDefinitions);
		_canSetValue = canSetValue;
	}

	public Collection<IIoDefinition> getIoDefinitions() {
		return Collections.unmodifiableCollection(_ioDefinitions);
	}

	public boolean canSetValue() {
		return _canSetValue;
	}
}
