package com.quatelor.roboticsAPI.controllerModel.mapping;

import java.util.Collection;

/**
 * Base class for mapping of the tokens to commands.
 */
public abstract class AbstractMapper<T extends MappingToken<?>> {

	private AbstractMapperTable<T> _table;

	protected AbstractMapperTable<T> getMapperTable() {
		return _table;
	}

	/**
	 * beforeMap always runs before map; afterMap runs only through finishMapping, as a separate
	 * step.
	 */
	public final void performMapping(T info) {
		beforeMap(info);
		map(info);
	}

	public final void finishMapping(T info) {
		afterMap(info);
	}

	protected void beforeMap(T info) {
		// needs not to be overridden - default is do nothing
	}

	protected void afterMap(T info) {
		// needs not to be overridden - default is do nothing
	}

	protected abstract void map(T info);

	public abstract Collection<Class<?>> getMappingTypes();

	/**
	 * The table is stored before the types are checked, so a null type collection or element
	 * throws after _table is already set. Types registered before a null element stay registered.
	 */
	public final void register(AbstractMapperTable<T> table) {
		if (table == null) {
			throw new IllegalArgumentException("table is null");
		}
		_table = table;
		Collection<Class<?>> classes = getMappingTypes();
		if (classes == null) {
			throw new IllegalArgumentException(String.format("Mapper '%s' returned null for it's mapping types",
					toString()));
		}
		for (Class<?> cl : classes) {
			if (cl == null) {
				throw new IllegalArgumentException(String.format("Mapper '%s' returned null for a mapping types",
						toString()));
			}
			// A later registration for the same class replaces this mapper in the table.
			table.register(cl, this);
		}
	}

}
