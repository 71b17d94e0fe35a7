/*
 * Carries state through one mapping run. It holds the container, the container's command as both
 * the fixed original command and the changeable object to map, a default parameter set, and
 * free-form tags that mappers can share.
 */
package com.quatelor.roboticsAPI.controllerModel.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all mapping tokens.
 */
public abstract class MappingToken<T extends ICommandContainer> {
	
	private final Map<String, Object> _tags = new HashMap<>();
	private Object _objectToMap;
	private final Object _sourceCommand;
	private final T _container;
	private final IParameterSet _defaultParams;

	protected MappingToken(T container) {
		if (container == null) {
			throw new IllegalArgumentException("container is null");
		}
		_container = container;
		_sourceCommand = _container.getCommand();
		// The object to map starts as the command. Mapper tables may later swap it for nested
		// objects, while getOriginalCommand keeps the source.
		setObjectToMap(_sourceCommand);

		// initialize parameter set from container
		IParameterSet params = null;
		if (container instanceof SunriseExecutionContainer) {
			SunriseExecutionContainer cont = (SunriseExecutionContainer) container;
			if (cont.getDefaultParams() != null) {
				params = cont.getDefaultParams();
			}
		}
		// Default parameters come from a SunriseExecutionContainer when it has them. Any other
		// container, or a null set, yields an empty built parameter set.
		_defaultParams = params == null ? ParameterSet.builder().build() : params;
	}

	public Object getTag(String key) {
		return _tags.get(key);
	}

	public void setTag(String key, Object value) {
		_tags.put(key, value);
	}

	public T getContainer() {
		return _container;
	}

	public Object getObjectToMap() {
		return _objectToMap;
	}

	public final void setObjectToMap(Object obj) {
		_objectToMap = obj;
	}

	public Object getOriginalCommand() {
		return _sourceCommand;
	}

	public IParameterSet getDefaultParams() {
		return _defaultParams;
	}
}
