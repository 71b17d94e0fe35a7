package com.quatelor.roboticsAPI;

import com.quatelor.resource.IResource;
import com.quatelor.resource.IResourceManager;
import com.quatelor.resource.ResourceNotRegisteredException;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.controllerModel.IControllerInitializeBehaviour;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.DeviceFactory;
import com.quatelor.roboticsAPI.deviceModel.IDeviceFactory;
import com.quatelor.roboticsAPI.persistenceModel.PersistenceEngine;
import com.quatelor.roboticsAPI.uiModel.UIEngine;
import com.quatelor.util.ResolveUtil;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Represents a concrete context that is used while initializing the RoboticsApi.
 * 
 * It transports the values from the connected xml configuration file.
 * 
 */
public class RoboticsAPIContext implements IRoboticsApiContext, IResourceManager {

    private static final Logger LOG = LoggerFactory.getLogger(RoboticsAPIContext.class);

    /**
     * The default file name for the configuration file.
     */
    public static final String DEFAULT_FILE_NAME = "RoboticsAPI.config.xml";

    private static final ShutdownWorker SHUTDOWN_WORKER = new ShutdownWorker();

    private final Class<?> _applicationClass;

    private final URL _configURL;

    /**
     * Filled by initialize; stays null when no URL was given.
     */
    private Document _configFile;

    private boolean _isInitialized;

    /**
     * The controllers by name, in the order of the configuration file.
     */
    private final Map<String, Controller> _controllers = new LinkedHashMap<>();

    /**
     * The engines by their engine type, in the order of registration.
     */
    private final Map<Class<? extends IEngine>, IEngine> _engines = new LinkedHashMap<>();

    private Controller _firstController;


    /**
     * Creates a new {@link RoboticsAPIContext}.
     * 
     * @param applicationClass
     *            the class serving as the base component of the application; resources and
     *            classes are resolved relative to it
     * @param configFile
     *            the location of the context file
     */
    protected RoboticsAPIContext(final Class<?> applicationClass, final URL configFile) {
        _applicationClass = applicationClass;
        _configURL = configFile;
    }

    /**
     * Returns null for a context with no URL; any read or parse failure is wrapped in
     * IllegalStateException.
     */
    private Document loadConfigurationFile() {
        if (_configURL == null) {
            return null;
        }
        try (InputStream configStream = _configURL.openStream()) {
            return XmlUtil.getXmlDocument(configStream);
        } catch (final Exception ex) {
            throw new IllegalStateException("Could not load configuration file!", ex);
        }
    }

    @Override
    public ControllerParameterSet getControllerParameters(final String controllerName) {
        // The document is searched again on every call; results are not cached.
        final TagBasedConfiguration cfg = new TagBasedConfiguration("Controller");
        // Relies on initialize having run: with no document loaded, loadFromDocument throws
        // IllegalArgumentException.
        cfg.loadFromDocument(_configFile);

        for (final ControllerParameterSet controller : cfg) {
            // Each Controller element needs a Name parameter; the first match wins if names
            // repeat.
            if (controllerName.equals(controller.requiredParameter("Name"))) {
                return controller;
            }
        }

        throw new IllegalArgumentException("Parameters for controller not found: " + controllerName);
    }

    /**
     * Gives the current underlying configuration file.
     * 
     * @return the configuration file or null if no configuration file is used
     */
    public URL getConfigurationFile() {
        return _configURL;
    }

    @Override
    public String toString() {
        if (_configURL == null) {
            return "RoboticsAPIContext [DefaultContext]";
        }
        return "RoboticsAPIContext [" + _configURL.toString() + "]";
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * Calling again reloads the file: a context already initialized is disposed first.
     */
    public void initialize() {
        if (isInitialized()) {
            dispose();
        }

        // dispose again if loading fails, then rethrow
        try {
            _configFile = loadConfigurationFile();
        } catch (final RuntimeException e) {
            // Leaves the context marked not initialized before the failure reaches the caller.
            dispose();
            throw e;
        }

        // Set only after a load that did not throw.
        _isInitialized = true;
        SHUTDOWN_WORKER.add(this);

        try {
            registerEngine(new DeviceFactory(this));
            registerEngine(new PersistenceEngine(this));
            registerEngine(new UIEngine(this));
            if (_configFile != null) {
                final TagBasedConfiguration cfg = new TagBasedConfiguration("Controller");
                cfg.loadFromDocument(_configFile);
                setFirstController(loadControllers(cfg, _controllers, new HashMap<String, ControllerParameterSet>()));
            }
        } catch (final RuntimeException e) {
            dispose();
            throw e;
        }
    }

    /**
     * Creates and initializes each described controller and adds it by name.
     * 
     * @return the first controller initialized, or null if there is none
     */
    protected Controller loadControllers(final Iterable<ControllerParameterSet> descriptions,
            final Map<String, Controller> controllers, final Map<String, ControllerParameterSet> invalidControllers) {
        Controller firstController = null;
        for (final ControllerParameterSet description : descriptions) {
            final Controller controller = createController(description);
            controllers.put(controller.getName(), controller);
            try {
                controller.initialize();
            } catch (final RuntimeException ex) {
                throw new IllegalStateException("Could not initialize controller '" + controller.getName() + "'", ex);
            }
            if (firstController == null) {
                firstController = controller;
            }
        }
        return firstController;
    }

    /**
     * Creates the controller of the class named by the description's Class parameter and passes
     * the description to it as its parameters.
     */
    protected Controller createController(final ControllerParameterSet description) {
        final Controller controller = createInstance((String) description.requiredParameter("Class"),
                new Class<?>[] { RoboticsAPIContext.class, String.class }, this, description.requiredParameter("Name"));
        controller.setParameters(description);
        return controller;
    }

    protected void setFirstController(final Controller controller) {
        _firstController = controller;
    }

    /**
     * @return the first controller of the configuration that was initialized, or null
     */
    public Controller getDefaultController() {
        return _firstController;
    }

    /**
     * Disposes the engines and the controllers, the ones registered last first.
     */
    public synchronized void dispose() {
        if (!_isInitialized) {
            return;
        }

        _isInitialized = false;
        final List<IEngine> engines;
        synchronized (_engines) {
            engines = new ArrayList<>(_engines.values());
            _engines.clear();
        }
        for (int i = engines.size() - 1; i >= 0; i--) {
            try {
                engines.get(i).dispose();
            } catch (final RuntimeException e) {
                LOG.warn("Could not dispose engine {}", engines.get(i), e);
            }
        }
        final List<Controller> controllers = new ArrayList<>(_controllers.values());
        _controllers.clear();
        _firstController = null;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).dispose();
        }
        SHUTDOWN_WORKER.remove(this);
    }

    /**
     * Registers the engine under its engine type, replacing an engine of the same type, and
     * initializes it.
     */
    public void registerEngine(final IEngine engine) {
        synchronized (_engines) {
            _engines.put(engine.getEngineType(), engine);
        }
        engine.initialize();
    }

    /**
     * @return the engine registered under the given engine type, or null
     */
    public <T extends IEngine> T tryGetEngine(final Class<T> engineType) {
        synchronized (_engines) {
            return engineType.cast(_engines.get(engineType));
        }
    }

    /**
     * @throws IllegalStateException
     *             if no engine is registered under the given engine type
     */
    public <T extends IEngine> T getEngine(final Class<T> engineType) {
        final T engine = tryGetEngine(engineType);
        if (engine == null) {
            throw new IllegalStateException("No engine of type " + engineType.getName() + " registered in " + this);
        }
        return engine;
    }

    public IDeviceFactory getDeviceFactory() {
        return getEngine(IDeviceFactory.class);
    }

    /**
     * @throws IllegalArgumentException
     *             if no controller of that name is configured
     */
    public Controller getController(final String controllerName) {
        final Controller controller = _controllers.get(controllerName);
        if (controller == null) {
            throw new IllegalArgumentException("Controller not found: " + controllerName);
        }
        return controller;
    }

    public Collection<Controller> getControllers() {
        return new ArrayList<>(_controllers.values());
    }

    public Device getDeviceFromName(final String controllerName, final String deviceName) {
        return getController(controllerName).getDevice(deviceName);
    }

    @Override
    public IResource getResource(final String name) throws ResourceNotRegisteredException {
        final Controller controller = _controllers.get(name);
        if (controller == null) {
            throw new ResourceNotRegisteredException(name);
        }
        return (IResource) controller;
    }

    @Override
    public Collection<IResource> getResources(final Class<?> capability) {
        final List<IResource> resources = new ArrayList<>();
        for (final Controller controller : _controllers.values()) {
            if (((IResource) controller).hasCapability(capability)) {
                resources.add((IResource) controller);
            }
        }
        return resources;
    }

    /**
     * Creates an instance of the named class, loaded relative to the application class, through its
     * constructor with the given parameter types.
     */
    @SuppressWarnings("unchecked")
    public <T> T createInstance(final String className, final Class<?>[] parameterTypes, final Object... arguments) {
        try {
            return (T) ResolveUtil.loadClass(_applicationClass, className).getConstructor(parameterTypes)
                    .newInstance(arguments);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + className, e);
        }
    }

    /**
     * @return the URL of the resource resolved relative to the application class, or null
     */
    public URL resolve(final String resourceName) {
        return ResolveUtil.resolve(_applicationClass, resourceName);
    }

    public Class<?> getApplicationClass() {
        return _applicationClass;
    }

    /**
     * @return the behaviour the controllers of this context initialize with; null for the
     *         controller's own default
     */
    public IControllerInitializeBehaviour getControllerInitializeBehavior() {
        return null;
    }

    /**
     * @return whether a device that fails to load is skipped instead of failing its controller, as
     *         the GRACEFUL_INITIALIZATION default says
     */
    public static boolean usingGracefulInitialization() {
        return Boolean.TRUE.equals(RoboticsAPIDefaults.getOptionalParameter("GRACEFUL_INITIALIZATION", Boolean.FALSE));
    }

    /**
     * Creates the {@link RoboticsAPIContext} from the given resource.
     * @param resourceName
     *            the resource path to the file
     * @return the RoboticsAPIContext
     */
    @Deprecated
    public static synchronized RoboticsAPIContext createFromResource(final String resourceName) {
        return createFromURL(ResolveUtil.resolve(RoboticsAPIContext.class, resourceName));
    }

    /**
     * Creates the {@link RoboticsAPIContext} from the given {@link File}.
     * @param configFile
     *            the file that represents the config
     * @return the RoboticsAPIContext
     */
    @Deprecated
    public static synchronized RoboticsAPIContext createFromFile(final File configFile) {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile is null");
        }
        try {
            return createFromURL(configFile.toURI().toURL());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid configFile given", e);
        }
    }

    /**
     * Creates the {@link RoboticsAPIContext} from the given {@link URL}.
     * @param configURL
     *            the {@link URL} that represents the location of the config
     * @return the RoboticsAPIContext
     */
    @Deprecated
    public static synchronized RoboticsAPIContext createFromURL(final URL configURL) {
        if (configURL == null) {
            throw new IllegalArgumentException("configURL is null");
        }
        return internalCreateContext(configURL);
    }

    /**
     * @return the initialized {@link RoboticsAPIContext}, may not be null
     */
    private static RoboticsAPIContext internalCreateContext(final URL configFile) {
        // The returned context is always initialized, or construction fails with the load error.
        final RoboticsAPIContext context = new RoboticsAPIContext(RoboticsAPIContext.class, configFile);
        context.initialize();
        return context;
    }

}
