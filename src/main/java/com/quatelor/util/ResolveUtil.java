package com.quatelor.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves resource and class names against a class, the class path and the file system.
 */
public final class ResolveUtil {

    private ResolveUtil() {
    }

    /**
     * Resolves the resource name against the class path, then the file system.
     *
     * @return the URL, or null if the resource is not found
     */
    public static URL resolve(final String resourceName) {
        return resolve(ResolveUtil.class, resourceName);
    }

    /**
     * Resolves the resource name relative to the package of the given class (absolute if it starts
     * with '/'), then against the class path of the class and of the current thread, then as a file.
     *
     * @return the URL, or null if the resource is not found
     */
    public static URL resolve(final Class<?> context, final String resourceName) {
        // A name without a leading '/' is resolved relative to the package of the context class.
        URL url = context.getResource(resourceName);
        // ClassLoader.getResource takes names without a leading '/', unlike Class.getResource, so
        // the loaders get the name with it removed.
        final String absoluteName = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
        // getClassLoader returns null for classes of the bootstrap loader; that lookup is then
        // skipped.
        if (url == null && context.getClassLoader() != null) {
            url = context.getClassLoader().getResource(absoluteName);
        }
        // The context class loader may be null. It is consulted only when the lookups before it
        // found nothing.
        final ClassLoader threadLoader = Thread.currentThread().getContextClassLoader();
        if (url == null && threadLoader != null) {
            url = threadLoader.getResource(absoluteName);
        }
        // The file lookup uses the name as given, so a relative name is taken from the working
        // directory. It is tried last and only for a regular file.
        final File file = new File(resourceName);
        if (url == null && file.isFile()) {
            try {
                url = file.toURI().toURL();
            } catch (final MalformedURLException e) {
                throw new IllegalArgumentException("Invalid file name " + resourceName, e);
            }
        }
        return url;
    }

    /**
     * Loads the named class with the class loader of the given class, else of the current thread.
     *
     * @throws IllegalArgumentException if the class is not found
     */
    public static Class<?> loadClass(final Class<?> context, final String className) {
        try {
            // Initializes the class. The context class's loader is tried first; when it is null,
            // Class.forName uses the bootstrap loader.
            return Class.forName(className, true, context.getClassLoader());
        } catch (final ClassNotFoundException e) {
            try {
                return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            } catch (final ClassNotFoundException e2) {
                throw new IllegalArgumentException("Class not found: " + className, e2);
            }
        }
    }
}
