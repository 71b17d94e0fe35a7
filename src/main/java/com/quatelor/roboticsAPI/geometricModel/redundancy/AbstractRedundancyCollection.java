/*
 * Redundancy parameters accumulate in a single parameter-set builder, which subclasses fill
 * through addParameter. getAllParameters, hashCode, equals and toString each build a set from that
 * builder, so they reflect whatever has been added so far. The self-referencing type parameter
 * lets subclass methods return their own type through self().
 */
package com.quatelor.roboticsAPI.geometricModel.redundancy;

import com.quatelor.roboticsAPI.params.IParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.IParameterSetBuilder;
import com.quatelor.roboticsAPI.params.ParameterSet;

/**
 * Base class for all redundancy collections. A redundancy collection groups redundancy resolution parameters for one
 * particular redundancy resolution strategy.
 * 
 */
public abstract class AbstractRedundancyCollection<T extends AbstractRedundancyCollection<T>> implements
		IRedundancyCollection {

	/**
	 * The only state of the collection; adding parameters after the collection is used in a
	 * hash-based container changes its hash code.
	 */
	private final IParameterSetBuilder<?> _paramBuilder;

	protected AbstractRedundancyCollection() {
		_paramBuilder = ParameterSet.builder();
	}

	protected AbstractRedundancyCollection(IParameterSet paramSet) {
		if (paramSet == null) {
			throw new IllegalArgumentException("paramSet is null");
		}
		// Starts the builder from the given set's parameters, so the new collection begins with
		// the same contents.
		_paramBuilder = ParameterSet.builder(paramSet);
	}

	protected final void addParameter(IParameter<?> newParam) {
		_paramBuilder.put(newParam);
	}

	/**
	 * Returns all parameters of the collection.
	 * 
	 * @return all parameters of the collection.
	 */
	@Override
	public IParameterSet getAllParameters() {
		return _paramBuilder.build();
	}

	@SuppressWarnings("unchecked")
	protected final T self() {
		// The cast holds only when a subclass passes its own class as T.
		return (T) this;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_paramBuilder == null) ? 0 : _paramBuilder.build().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact runtime classes, so two different subclasses holding equal parameters are
		// never equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AbstractRedundancyCollection<?> other = (AbstractRedundancyCollection<?>) obj;
		final IParameterSet thisParams = getAllParameters();
		final IParameterSet otherParams = other.getAllParameters();

		if (!thisParams.equals(otherParams)) {
			return false;
		}

		return true;
	}

	@Override
	public abstract IRedundancyCollection copy();

	@Override
	public String toString() {
		return getAllParameters().toString();
	}
}
