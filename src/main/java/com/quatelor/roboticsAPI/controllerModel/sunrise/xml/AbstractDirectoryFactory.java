/*
 * Loads XML item definitions from directories, files, classpath resources or URLs, and keeps each
 * matching DOM element keyed by the name of the item built from it. Every load path ends in
 * loadFromURL, which parses the document, collects elements using the subclass's tag names, builds
 * each item once to learn its name and stores the node. fromName later rebuilds an item from the
 * stored node. The map is shared by all loads until dispose clears it.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.util.ResolveUtil;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractDirectoryFactory<T> {

    private final static Logger LOG = LoggerFactory.getLogger(AbstractDirectoryFactory.class);

    /**
     * Maps item name to element; a later item with the same name replaces the earlier one, also
     * across different files.
     */
    private final Map<String, Node> _loadedItems = new HashMap<>();

    protected AbstractDirectoryFactory() {
    }

    public final void loadFromDirectory(final String directoryPath) {
        if (directoryPath == null) {
            throw new IllegalArgumentException("directory is null");
        }

        final File dir = new File(directoryPath);

        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(String.format("Given directory '%s' is no directory.", directoryPath));
        }

        // Only regular files directly in the folder are loaded; subfolders are skipped, and the
        // listing order decides which duplicate name wins.
        for (final String filename : dir.list()) {
            final File file = new File(dir, filename);

            if (file.isFile()) {
                loadFromFile(file);
            }
        }
    }

    public final void loadFromFile(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("file is null");
        }

        try {
            loadFromURL(file.toURI().toURL());
        }
        catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid file given", e);
        }
    }

    public final void loadFromResource(final String resourceName) {
        loadFromURL(ResolveUtil.resolve(resourceName));
    }

    public final void loadFromURL(final URL url) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }

        try {
            final Document doc = XmlUtil.replaceVariablesAndParse(url);

            final List<Node> itemNodes = findItems(doc);

            for (final Node itemNode : itemNodes) {
                final T item = createItem(itemNode);

                _loadedItems.put(getItemName(item), itemNode);
            }
        }
        catch (final Exception ex) {
            // A parse or creation failure is only logged, so the caller gets no exception; items
            // stored before the failing element stay loaded.
            LOG.warn(String.format("Could not load item from URL '%s'. ", url), ex);
        }
    }

    private List<Node> findItems(final Document doc) {
        final List<Node> retVal = new ArrayList<>();
        // Elements come grouped by tag name in getItemNames order, and each group is in document
        // order.
        for (final String name : getItemNames()) {
            final NodeList items = doc.getElementsByTagName(name);

            for (int j = 0; j < items.getLength(); ++j) {
                retVal.add(items.item(j));
            }
        }

        return retVal;
    }

    public final T fromName(final String itemName) {
        if (itemName == null) {
            throw new IllegalArgumentException("itemName is null");
        }

        final Node node = _loadedItems.get(itemName);

        if (node == null) {
            throw new IllegalArgumentException(String.format("Item '%s' was not loaded in factory.", itemName));
        }

        // createItem runs again here, so each lookup builds its item afresh from the stored node.
        final T item = createItem(node);

        if (item == null) {
            throw new IllegalArgumentException(String.format("Item '%s' could not be created.", itemName));
        }

        return item;
    }

    protected abstract String[] getItemNames();

    protected abstract String getItemName(T item);

    protected abstract T createItem(final Node itemNode);

    public final Iterable<String> loadedItems() {
        return _loadedItems.keySet();
    }

    public final void dispose() {
        _loadedItems.clear();
    }

}
