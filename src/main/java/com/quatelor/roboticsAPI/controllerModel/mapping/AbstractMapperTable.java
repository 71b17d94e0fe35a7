/*
 * Maps exact runtime classes to mappers. It dispatches a token to the mapper registered for the
 * class of the token's current object to map. Mappers add themselves through register, and a later
 * registration for the same class replaces the earlier one.
 */
package com.quatelor.roboticsAPI.controllerModel.mapping;

import java.util.IdentityHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table to store all required mappers.
 */
public abstract class AbstractMapperTable<T extends MappingToken<?>> {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractMapperTable.class);

	/**
	 * Keyed by Class in an IdentityHashMap, so lookup uses the object's exact class. A subclass of
	 * a registered type finds no mapper unless it was registered itself.
	 */
	private final Map<Class<?>, AbstractMapper<T>> _mappers = new IdentityHashMap<>();

	protected AbstractMapperTable() {
		// nothing to do
	}

	public abstract AbstractMapperConfiguration<T> getConfiguration();

	public AbstractMapper<T> findMapper(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("mapping information are null");
		}

		AbstractMapper<T> mapper = _mappers.get(obj.getClass());
		if (mapper == null) {
			throw new IllegalArgumentException("no mapper found for given object type " + obj.getClass());
		}
		return mapper;
	}

	public void startMapping(T info) {
		AbstractMapper<T> mapper = findMapper(info.getObjectToMap());
		mapper.performMapping(info);
	}

	/**
	 * Points the token at another object so that the mapper for that object's class runs. The
	 * earlier object is put back once startMapping returns.
	 */
	public void startMappingFor(Object objectToMap, T info) {
		Object originalObjectToMap = info.getObjectToMap();
		info.setObjectToMap(objectToMap);
		startMapping(info);
		info.setObjectToMap(originalObjectToMap);
	}

	public void finishMapping(T info) {
		AbstractMapper<T> mapper = findMapper(info.getObjectToMap());
		mapper.finishMapping(info);
	}

	public void register(Class<?> clazz, AbstractMapper<T> mapper) {
		if (clazz == null) {
			throw new IllegalArgumentException("clazz is null");
		}
		if (mapper == null) {
			throw new IllegalArgumentException("mapper is null");
		}

		AbstractMapper<T> previousMapper = _mappers.put(clazz, mapper);
		if (previousMapper != null) {
			LOG.info("Mapper {} for type {} replaced by mapper {}.", previousMapper, clazz, mapper);
		}
	}
}
