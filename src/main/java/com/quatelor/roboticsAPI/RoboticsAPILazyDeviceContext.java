package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.util.ResolveUtil;
import com.quatelor.roboticsAPI.controllerModel.Controller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link RoboticsAPILazyDeviceContext} creates the configured controllers but defers their initialization.
 * Use initializeControllers() in order to initialize them.
 */
public class RoboticsAPILazyDeviceContext extends RoboticsAPIContext
{
    private static final Logger LOG = LoggerFactory.getLogger(RoboticsAPILazyDeviceContext.class);

    private boolean _controllersInitialized;
    /**
     * Filled by loadControllers, mapping each created controller to its configuration description.
     * The description's Name parameter is used in error messages.
     */
    private final Map<Controller, ControllerParameterSet> _uninitializedControllers;
    /**
     * Created on first call of getControllerInitializeBehavior and cleared again in dispose.
     */
    private BootStateControllerInitializationBehaviour _initializeBehavior;

    /**
     * Only constructs the context; internalCreateContext runs initialize once construction is
     * done.
     */
    protected RoboticsAPILazyDeviceContext(Class<?> applicationContext, URL configFile)
    {
        super(applicationContext, configFile);
        _controllersInitialized = false;
        _uninitializedControllers = new LinkedHashMap<Controller, ControllerParameterSet>();
    }

    /**
     * Initializes every controller collected by loadControllers, at most once per context. It is
     * synchronized with controllersInitialized and dispose, so a caller never sees the flag set
     * while initialization is still running.
     */
    public synchronized void initializeControllers()
    {
        if (!_controllersInitialized)
        {
            Controller firstController = null;
            for (Controller controller : _uninitializedControllers.keySet())
            {
                ControllerParameterSet description = _uninitializedControllers.get(controller);
                try
                {
                    controller.initialize();
                    // The first controller is the first one initialized in configuration order.
                    if (firstController == null)
                    {
                        firstController = controller;
                    }
                }
                catch (Exception ex)
                {
                    // A failure aborts the loop and leaves the flag false, so a later call
                    // initializes every controller again, including those that already succeeded.
                    throw new IllegalStateException("Could not create controller '"
                            + description.requiredParameter("Name") + "'", ex);
                }
            }
            // The flag is set only after all controllers succeeded. With an empty map the first
            // controller passed on is null.
            _controllersInitialized = true;
            setFirstController(firstController);
        }
    }

    /**
     * Reads the flag under the same lock initializeControllers writes it with.
     */
    public synchronized boolean controllersInitialized()
    {
        return _controllersInitialized;
    }

    /**
     * Fields of this class are assigned after super(), so loadControllers must not run from the
     * superclass constructor; initialize is therefore called on the fully built instance. The only
     * caller is the synchronized static createFromURL_2, so contexts are never built concurrently
     * through these factories.
     */
    private static RoboticsAPILazyDeviceContext internalCreateContext(Class<?> applicationContext, URL configFile)
    {
        RoboticsAPILazyDeviceContext context = new RoboticsAPILazyDeviceContext(applicationContext, configFile);
        context.initialize();
        return context;
    }

    /**
     * Creates each controller and registers it by name without initializing it;
     * initializeControllers does that later. A later description with the same name replaces the
     * earlier entry in controllers, but both stay in _uninitializedControllers, so both get
     * initialized.
     */
    @Override
    protected Controller loadControllers(Iterable<ControllerParameterSet> descriptions, Map<String, Controller> controllers,
            Map<String, ControllerParameterSet> invalidControllers)
    {
        Controller firstController = null;
        for (ControllerParameterSet description : descriptions)
        {
            try
            {
                Controller controller = createController(description);
                _uninitializedControllers.put(controller, description);
                Controller replaced = controllers.put(controller.getName(), controller);
                if (replaced != null)
                {
                    LOG.info("Replacing controller with name '{}' ({} -> {})", controller.getName(),
                            replaced.getClass(), controller.getClass());
                }
            }
            catch (Exception ex)
            {
                // Any creation failure aborts loading, and controllers created before it stay in
                // both maps.
                throw new IllegalStateException("Could not create controller '"
                        + description.requiredParameter("Name") + "'", ex);
            }
        }

        // controllers are initialized later, so no first controller is known yet
        return firstController;
    }

    /**
     * Creates by searching the default resource name relative to {@link RoboticsAPIContext}.
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext create_2()
    {
        // Resolved relative to RoboticsAPIContext through createFromResource_2.
        return createFromResource_2("RoboticsAPI.config.xml");
    }

    /**
     * Creates using the default resource name on the classpath and relative to the given context class by searching for
     * it.
     * 
     * @param applicationContext
     *        the class serving as the base component of this application
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext create_3(Class<?> applicationContext)
    {
        return createFromResource_3(applicationContext, "RoboticsAPI.config.xml");
    }

    /**
     * Creates using the given resource relative to {@link RoboticsAPIContext}.
     * 
     * @param resourceName
     *        the name of the resource
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext createFromResource_2(String resourceName)
    {
        return createFromResource_3(RoboticsAPIContext.class, resourceName);
    }

    /**
     * Creates using the given resource related to the current context.
     * 
     * @param applicationContext
     *        the class serving as the base component of this application
     * @param resourceName
     *        the name of the resource relative to the given context
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext createFromResource_3(Class<?> applicationContext,
            String resourceName)
    {
        // A null URL from resolve is rejected in createFromURL_2 with IllegalArgumentException.
        return createFromURL_2(applicationContext, ResolveUtil.resolve(applicationContext, resourceName));
    }

    /**
     * Creates using the given file.
     * 
     * @param configFile
     *        the file to be loaded as configuration
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext createFromFile_2(File configFile)
    {
        return createFromFile_3(RoboticsAPIContext.class, configFile);
    }

    /**
     * Creates using the given file related to the given context.
     * 
     * @param applicationContext
     *        the class serving as the base component of this application
     * @param configFile
     *        the file to be loaded as configuration
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext createFromFile_3(Class<?> applicationContext,
            File configFile)
    {
        // Checked here so a null file gives IllegalArgumentException, like the other argument
        // checks, rather than a NullPointerException from toURI.
        if (configFile == null)
        {
            throw new IllegalArgumentException("configFile is null");
        }
        try
        {
            // File.toURI yields an absolute file URI, so the URL does not depend on the working
            // directory when it is later read.
            return createFromURL_2(applicationContext, configFile.toURI().toURL());
        }
        catch (MalformedURLException ex)
        {
            // Rewrapped so that bad input to every factory surfaces as IllegalArgumentException.
            throw new IllegalArgumentException("Invalid configFile given", ex);
        }
    }

    /**
     * Creates using a {@link URL}.
     * 
     * @param applicationContext
     *        the base component of this application
     * @param configURL
     *        the location of the configuration
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static synchronized RoboticsAPILazyDeviceContext createFromURL_2(Class<?> applicationContext,
            URL configURL)
    {
        // Every public factory ends here, so a context is never built without both values.
        if (applicationContext == null)
        {
            throw new IllegalArgumentException("applicationContext is null");
        }
        if (configURL == null)
        {
            throw new IllegalArgumentException("configURL is null");
        }

        return internalCreateContext(applicationContext, configURL);
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.RoboticsAPIContext#dispose()
     */
    @Override
    public synchronized void dispose()
    {
        // The behaviour is released after the superclass is disposed. A later
        // getControllerInitializeBehavior call creates a fresh one.
        super.dispose();

        if (_initializeBehavior != null)
        {
            _initializeBehavior.dispose();
            _initializeBehavior = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatelor.roboticsAPI.RoboticsAPIContext#getControllerInitializeBehavior()
     */
    @Override
    public BootStateControllerInitializationBehaviour getControllerInitializeBehavior()
    {
        // Created on first call and reused until dispose clears it.
        if (_initializeBehavior == null)
        {
            _initializeBehavior = new BootStateControllerInitializationBehaviour();
        }
        return _initializeBehavior;
    }

    /**
     * Creates using the given resource related to the given context.
     * 
     * @param applicationContext
     *        the class serving as the base component of this application
     * @param configLocation
     *        the name of the resource
     * 
     * @return the created instance
     */
    public static RoboticsAPIContext createFromResource(Class applicationContext, String configLocation)
    {
        // These unsynchronized overloads only delegate to the synchronized factories. The declared
        // return type is the base class, but the instance is always a
        // RoboticsAPILazyDeviceContext.
        return createFromResource_3(applicationContext, configLocation);
    }

    /**
     * Creates using the given resource name relative to {@link RoboticsAPIContext}.
     * 
     * @param configLocation
     *        the name of the resource to use
     * 
     * @return the created instance
     */
    public static RoboticsAPIContext createFromResource(String configLocation)
    {
        return createFromResource_2(configLocation);
    }

    /**
     * Creates using a {@link URL}.
     * 
     * @param applicationContext
     *        the base component of this application
     * @param configURL
     *        the location of the configuration
     * 
     * @return the created instance
     */
    public static RoboticsAPIContext createFromURL(Class applicationContext, URL configURL)
    {
        return createFromURL_2(applicationContext, configURL);
    }

    /**
     * Creates using a {@link File}.
     * 
     * @param applicationContext
     *        the base component of this application
     * @param configFile
     *        the location of the configuration
     * @return the created instance
     */
    public static RoboticsAPIContext createFromFile(Class applicationContext, File configFile)
    {
        return createFromFile_3(applicationContext, configFile);
    }

    /**
     * Creates using a {@link File} relative to {@link RoboticsAPIContext}.
     * 
     * @param configFile
     *        the location of the configuration file
     * @return the created instance
     */
    public static RoboticsAPIContext createFromFile(File configFile)
    {
        return createFromFile_2(configFile);
    }

    /**
     * Creates by searching the default resource name relative to the given context.
     * 
     * @param applicationContext
     *        the class serving as the base component of this application
     * 
     * @return the created instance of the {@link RoboticsAPIContext}
     */
    public static RoboticsAPIContext create(Class applicationContext)
    {
        return create_3(applicationContext);
    }

    /**
     * Creates by searching the default resource name relative to {@link RoboticsAPIContext}.
     * 
     * @return the created instance
     */
    public static RoboticsAPIContext create()
    {
        return create_2();
    }
}
