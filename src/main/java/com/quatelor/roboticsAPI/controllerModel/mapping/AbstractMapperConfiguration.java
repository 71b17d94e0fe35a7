/*
 * Builds mapper instances from configuration entries and registers them into one mapper table.
 * After loading, each entry's class is instantiated and registered under the types it reports.
 */
package com.quatelor.roboticsAPI.controllerModel.mapping;

import com.quatelor.roboticsAPI.TagBasedConfiguration;
import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.util.ResolveUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the configuration of the mapper classes.
 */
public abstract class AbstractMapperConfiguration<T extends MappingToken<?>> extends TagBasedConfiguration {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractMapperConfiguration.class);

	private final AbstractMapperTable<T> _table;

	public AbstractMapperConfiguration(AbstractMapperTable<T> table) {
		super("Mapper");
		if (table == null) {
			throw new IllegalArgumentException("table is null");
		}
		_table = table;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void afterLoad() {
		// Each item must carry a "Class" parameter. That class is resolved relative to this
		// configuration's class and created through its no-argument constructor.
		for (ControllerParameterSet descr : getConfigurationItems()) {
			try {
				Class<?> mapperClass = ResolveUtil.loadClass(getClass(),
						(String) descr.requiredParameter("Class"));
				AbstractMapper<T> mapper = (AbstractMapper<T>) mapperClass.newInstance();
				mapper.register(_table);
			} catch (IllegalAccessException | InstantiationException e) {
				LOG.warn("Could not load mapper: " + descr.requiredParameter("Class"), e);
			}
		}
	}
}
