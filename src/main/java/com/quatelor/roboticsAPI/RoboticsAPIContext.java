package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.util.ResolveUtil;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Represents a concrete context that is used while initializing the RoboticsApi.
 * 
 * It transports the values from the connected xml configuration file.
 * 
 */
public class RoboticsAPIContext implements IRoboticsApiContext {

    /**
     * The default file name for the configuration file.
     */
    public static final String DEFAULT_FILE_NAME = "RoboticsAPI.config.xml";

    private final URL _configURL;

    /**
     * Filled by initialize; stays null when no URL was given.
     */
    private Document _configFile;

    private boolean _isInitialized;


    /**
     * Creates a new {@link RoboticsAPIContext}.
     * 
     * @param configFile
     *            the location of the context file
     */
    protected RoboticsAPIContext(final URL configFile) {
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
    }

    /**
     * Only clears the flag; the loaded document stays in place.
     */
    public synchronized void dispose() {
        if (!_isInitialized) {
            return;
        }

        _isInitialized = false;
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
        final RoboticsAPIContext context = new RoboticsAPIContext(configFile);
        context.initialize();
        return context;
    }

}
