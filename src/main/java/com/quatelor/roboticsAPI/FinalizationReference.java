/*
 * Pairs a phantom reference with a cleanup callback that runs once the enqueued reference is
 * processed.
 */
package com.quatelor.roboticsAPI;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

public final class FinalizationReference extends PhantomReference<Object> {
	private IFinalizableObject _finalizableObject;

	public FinalizationReference(final Object referent, final IFinalizableObject finalizableObject,
			final ReferenceQueue<Object> queue) {
		super(referent, queue);
		this._finalizableObject = finalizableObject;
	}

	public IFinalizableObject getFinalizableObject() {
		return this._finalizableObject;
	}

	/**
	 * Clears the callback in finally, so a second call does nothing even when the first throws.
	 */
	public void finalizeObject() {
		if (this._finalizableObject != null) {
			try {
				this._finalizableObject.finalizeObject();
			} finally {
				this._finalizableObject = null;
			}
		}
	}
}
