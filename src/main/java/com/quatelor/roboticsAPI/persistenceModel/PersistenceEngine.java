package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.util.XmlUtil;
import com.quatelor.roboticsAPI.AbstractEngine;
import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.RoboticsAPIContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This {@link PersistenceEngine} handles the look up and creation of the {@link IDataSource}
 * instances.
 * <p>
 * <strong>NOTE</strong>: In case more than one {@link IDataSource} should be declared in the
 * configuration but only one will ever be configured as default using
 * <code>&lt;param name="DefaultDataSource" value="DataSourceName" /&gt;</code> then the
 * <code>DataSourceName</code> <strong>MUST</strong> be unique. Otherwise the value of that specific
 * parameter will be ignored.
 * </p>
 */
public class PersistenceEngine extends AbstractEngine implements IPersistenceEngine {
    private static final Logger LOG = LoggerFactory.getLogger(PersistenceEngine.class);
    private static final Class<?>[] DATASOURCE_CONSTRUCTOR_TYPES = new Class<?>[0];

    /**
     * The list of all declared data sources.
     */
    private final Map<String, IDataSource> _dataSources = new HashMap<String, IDataSource>();

    /**
     * The default data source configured.
     */
    private static final AtomicReference<IDataSource> DEFAULT_DATA_SOURCE = new AtomicReference<IDataSource>();

    /**
     * The temporary name holder of the default data source. Parameter value will be read during
     * {@link #setParameters(ControllerParameterSet)} and evaluated in
     * {@link #createDataSource(ControllerParameterSet)}.
     */
    private String _defaultDataSourceName;

    @Override
    public IDataSource getDefaultDataSource() {
        return DEFAULT_DATA_SOURCE.get();
    }

    /**
     * Resets the configured default data source.
     */
    public static void clearDefaultDataSource() {
        DEFAULT_DATA_SOURCE.set(null);
    }

    /**
     * Constructs the <code>PersistenceEngine</code>.
     */
    public PersistenceEngine(final RoboticsAPIContext context) {
        super(context);
    }

    @Override
    public void initialize() {
        try {
            loadDataSourcesFromURL(getContext().getConfigurationFile());
        } catch (final IOException e) {
            throw new IllegalStateException("Could not load data sources configuration file: "
                    + getContext().getConfigurationFile(), e);
        }
    }

    @Override
    public void setParameters(final ControllerParameterSet parameters) {
        // Only the name is stored here; it is compared as each source is created, so it must be
        // set before initialize runs.
        _defaultDataSourceName = (String) parameters.optionalParameter("DefaultDataSource", null);
    }

    /**
     * Loads the data sources configurations from a file.
     * 
     * @param file
     *            the file containing the data source configurations
     * @throws IOException
     */
    protected void loadDataSourcesFromFile(final File file) throws IOException {
        loadDataSourcesFromURL(file.toURI().toURL());
    }

    /**
     * Loads the data sources configurations from an url.
     * 
     * @param url
     *            the file containing the data source configurations
     * @throws IOException
     *             if the configuration could not be read
     * @throws IllegalStateException
     *             if the configuration could not be parsed
     */
    protected void loadDataSourcesFromURL(final URL url) throws IOException {

        final PersistenceConfiguration config = new PersistenceConfiguration(getContext());
        final InputStream in = url.openStream();
        try {
            final Document configFile = XmlUtil.getXmlDocument(in);
            config.loadFromDocument(configFile);
        } catch (SAXException e) {
            throw new IllegalStateException("Could not load data sources configuration file: " + url, e);
        } finally {
            // The stream is closed even when parsing fails; a SAXException is rethrown as
            // IllegalStateException.
            in.close();
        }

        for (final ControllerParameterSet descr : config.getConfigurationItems()) {
            createDataSource(descr);
        }
    }

    /**
     * Creates and configures the directed data source using the given <code>properties</code>.
     * Constructor parameters are evaluated from given <code>parameterSet</code>. Failure to create
     * the data source do not result in an exception, but leads to a logged warning.
     * 
     * @param dataSourceAttributes
     *            the properties for the population of the <code>ControllerParameterSet</code>
     * @return the created data source, the already set default data source of the same name, or
     *         <code>null</code> if it could not be instantiated
     */
    private IDataSource createDataSource(final ControllerParameterSet dataSourceAttributes) {
        IDataSource source = null;
        try {
            final String name = (String) dataSourceAttributes.requiredParameter("Name");

            final IDataSource defaultDataSource = DEFAULT_DATA_SOURCE.get();
            // If a default source with this name already exists, it is reused and no second
            // instance is created.
            if (defaultDataSource != null && name.equals(defaultDataSource.getName())) {
                return defaultDataSource;
            }

            source = (IDataSource) getContext().createInstance(
                    (String) dataSourceAttributes.requiredParameter("Class"), DATASOURCE_CONSTRUCTOR_TYPES);
            // The source is registered before configuration, so it stays in the map even if
            // setParameters or open then throws.
            _dataSources.put(name, source);
            source.setContext(getContext());
            source.setParameters(dataSourceAttributes);

            if (name.equals(_defaultDataSourceName)) {
                // compareAndSet ensures the first engine to claim the default keeps it; later
                // engines only log a warning.
                if (DEFAULT_DATA_SOURCE.compareAndSet(null, source)) {
                    LOG.info("Default data source is set to: {}", source);
                } else {
                    LOG.warn("Default data source configuration for persistence engine is already set. The setting in {} will be ignored",
                            getContext().getConfigurationFile());
                }
            }

            // AutoOpen defaults to "true"; any value other than "true" (case ignored) leaves the
            // source closed.
            final boolean autoOpen = Boolean.valueOf((String) dataSourceAttributes.optionalParameter("AutoOpen", "true"));
            if (autoOpen && !source.isOpen()) {
                source.open();
            }
        } catch (final RuntimeException e) {
            // Creation errors are only logged, so a bad entry does not stop the remaining sources
            // from loading.
            LOG.warn("Could not create data source '" + dataSourceAttributes.<Object> requiredParameter("Class"), e);
        }
        return source;
    }

    @Override
    public <T extends IDataSource> T getDataSource(final Class<T> sourceinterface, final String name) {
        final IDataSource defaultDataSource = DEFAULT_DATA_SOURCE.get();
        // Whenever the default matches the requested type, it is returned and the name argument is
        // ignored.
        if (defaultDataSource != null && sourceinterface.isInstance(defaultDataSource)) {
            @SuppressWarnings("unchecked")
            final T manager = (T) defaultDataSource;
            return manager;
        }
        final IDataSource ds = _dataSources.get(name);
        if (ds == null) {
            throw new IllegalArgumentException(String.format("Data source with name '%s' is not found", name));
        }
        if (!sourceinterface.isInstance(ds)) {
            throw new IllegalArgumentException(String.format("Data source with name '%s' has unexpected type '%s'.", name, ds.getClass()));
        }
        @SuppressWarnings("unchecked")
        final T casted = (T) ds;
        return casted;
    }

    @Override
    public <T extends IDataSource> T getDataSource(final Class<T> sourceinterface) {
        final IDataSource defaultDataSource = DEFAULT_DATA_SOURCE.get();
        if (defaultDataSource != null && sourceinterface.isInstance(defaultDataSource)) {
            @SuppressWarnings("unchecked")
            final T manager = (T) defaultDataSource;
            return manager;
        }
        // With no matching default, the HashMap's iteration order decides which of several
        // matching sources is returned.
        for (final IDataSource ds : _dataSources.values()) {
            if (sourceinterface.isInstance(ds)) {
                @SuppressWarnings("unchecked")
                final T casted = (T) ds;
                return casted;
            }
        }
        throw new IllegalArgumentException(String.format("Data source with type '%s' was not found.", sourceinterface));
    }

    @Override
    public void dispose() {

        final IDataSource defaultDataSource = DEFAULT_DATA_SOURCE.get();
        // Only an open XML default source is saved, and this happens before any source is closed.
        if (defaultDataSource instanceof XmlApplicationDataSource && defaultDataSource.isOpen()) {
            try {
                ((XmlApplicationDataSource) defaultDataSource).saveFile(true);
            } catch (final RuntimeException e) {
                LOG.warn("Could not save datasource {} during disposal of PersistenceEngine {}", defaultDataSource, this, e);
            }
        }

        for (final IDataSource ds : _dataSources.values()) {

            // Releases the default only if this engine owns it, so another engine's default stays
            // untouched.
            DEFAULT_DATA_SOURCE.compareAndSet(ds, null);

            try {
                if (ds.isOpen()) {
                    LOG.debug("Closing datasource {}", ds.getName());
                    ds.close();
                }
            } catch (final RuntimeException e) {
                LOG.warn("Could not close datasource {} during disposal of PersistenceEngine {}", ds, this, e);
            }
        }
        _dataSources.clear();
    }

    @Override
    public Class<? extends IEngine> getEngineType() {
        return IPersistenceEngine.class;
    }

}
