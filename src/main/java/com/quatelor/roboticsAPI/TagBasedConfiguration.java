package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.util.ResolveUtil;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the configuration file and retrieves all configuration items with the
 * specified tag. The retrieved items are returned in a
 * {@link ControllerParameterSet} via the {@link #iterator()}.
 * 
 */
public class TagBasedConfiguration implements Iterable<ControllerParameterSet> {

    /**
     * Items are the elements with this name anywhere below the loaded document or element.
     */
    private final String _tagName;

    private final List<ControllerParameterSet> _items = new ArrayList<>();


    /**
     * Creates a {@link TagBasedConfiguration} object with the specified
     * {@code tagName} of the {@link Element} to retrieve.
     * 
     * @param tagName
     *            {@link ControllerParameterSet}s with this tag name will be loaded
     *            from the configuration file when calling
     *            {@link #loadFromURL(URL)}. Must not be {@code null}.
     * 
     * @throws IllegalArgumentException
     *             if tagName is {@code null}.
     */
    public TagBasedConfiguration(final String tagName) {
        if (tagName == null) {
            throw new IllegalArgumentException("tagName is null");
        }
        _tagName = tagName;
    }

    @Override
    public Iterator<ControllerParameterSet> iterator() {
        // Live iterator over the list, so a reload during iteration affects it.
        return _items.iterator();
    }

    /**
     * Retrieves the completely filled item descriptions.
     * 
     * @return the list of item descriptions after one of the load methods was
     *         called
     */
    public final Iterable<ControllerParameterSet> getConfigurationItems() {
        // Returns the live list, not a copy.
        return _items;
    }

    /**
     * Returns the number of configuration items that were loaded from the
     * configuration file.
     * 
     * @return the number of configuration items loaded.
     */
    public final int getConfigurationItemCount() {
        return _items.size();
    }

    /**
     * Loads the configuration items from the specified resource. To locate the
     * resource the provided {@code resourceName} is resolved relative to
     * {@code getClass()}.
     * 
     * @param resourceName
     *            the name of the file that shall be loaded as resource.
     * 
     * @throws IllegalStateException
     *             if an error occurs parsing the configuration file.
     * 
     * @see #getConfigurationItemCount()
     */
    public final void loadFromResource(final String resourceName) {
        // Resolved relative to the runtime class, so a subclass looks in its own package.
        loadFromURL(ResolveUtil.resolve(getClass(), resourceName));
    }

    /**
     * Loads the configuration items from the specified file.
     * 
     * @param configFile
     *            the file that shall be loaded as configuration file.
     * 
     * @throws IllegalArgumentException
     *             if configFile equals {@code null}.
     * @throws IllegalStateException
     *             if an error occurs reading or parsing the configuration file.
     * 
     * @see #getConfigurationItemCount()
     */
    public final void loadFromFile(final File configFile) {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile is null");
        }

        try {
            loadFromURL(configFile.toURI().toURL());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid configFile given", e);
        }
    }

    /**
     * Loads the configuration items from the specified URL.
     * 
     * @param configURL
     *            the {@link URL} to the configuration file that shall be loaded as
     *            configuration file. Must not be {@code null}.
     * 
     * @throws IllegalArgumentException
     *             if configURL equals {@code null}.
     * @throws IllegalStateException
     *             if an error occurs reading or parsing the configuration file.
     * 
     * @see #getConfigurationItemCount()
     */
    public final void loadFromURL(final URL configURL) {
        if (configURL == null) {
            throw new IllegalArgumentException("configURL is null");
        }

        try {
            // The stream is closed before any failure is wrapped.
            try (InputStream configStream = configURL.openStream()) {
                final Document xmlDataDocument = XmlUtil.getXmlDocument(configStream);
                loadFromDocument(xmlDataDocument);
            }
        } catch (final Exception e) {
            // Every failure, including a missing file or bad XML, surfaces as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the configuration items from the given document.
     * 
     * @param doc
     *            the document to load from.
     */
    public final void loadFromDocument(final Document doc) {
        if (doc == null) {
            throw new IllegalArgumentException("doc is null");
        }

        // clean all old items, just in case
        _items.clear();

        // Subclass hooks run around the parse: onLoad before items are read, afterLoad once the
        // list is complete.
        onLoad();

        loadFromList(doc.getElementsByTagName(_tagName));

        afterLoad();
    }

    /**
     * Loads the configuration items from the given element.
     * 
     * @param element
     *            the element to load from.
     */
    public final void loadFromElement(final Element element) {
        if (element == null) {
            throw new IllegalArgumentException("element is null");
        }

        // clean all old items, just in case
        _items.clear();

        onLoad();

        loadFromList(element.getElementsByTagName(_tagName));

        afterLoad();
    }

    private void loadFromList(final NodeList nodeList) {
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Every node returned by getElementsByTagName is an Element, so the cast holds.
                final Element current = (Element) nodeList.item(i);

                final ControllerParameterSet currentItem = ControllerParameterSet.createParameterSetFromNode(current);
                // Keeps the source element under "Element" so callers can read attributes the
                // parameter set does not carry.
                currentItem.put("Element", current);
                _items.add(currentItem);
            }
        }
    }

    /**
     * This method is called when the xml file is going to be loaded. It can be used
     * to clean instance members etc.
     */
    protected void onLoad() {
        // nothing by default, can be used by implementations
    }

    /**
     * This method is called after the configuration items have been loaded. It can
     * be used to initialize descendant properties and members with the
     * configuration from the xml file.
     */
    protected void afterLoad() {
        // nothing by default, can be used by implementations
    }

    /**
     * Adds a parsed configuration item to the list of items.
     * 
     * @param item
     *            the item to add. Must not be {@code null}.
     */
    protected final void addConfigurationItemDescription(final ControllerParameterSet item) {
        if (item == null) {
            throw new IllegalArgumentException("item is null");
        }
        // Items added here are lost on the next load, which clears the list.
        _items.add(item);
    }
}
