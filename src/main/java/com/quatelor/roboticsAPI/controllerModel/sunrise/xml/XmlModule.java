/*
 * Loads a module definition from XML, reached by resource name, URL, file path or a DOM node, and
 * hands the root element to XmlDeserializer to populate this module. The URL-based constructors
 * parse the document and take the first element named Module, or failing that the first named
 * Modul. Any failure there is wrapped in an IllegalStateException. Named groups are held in a map,
 * and getNewGroup hands them out as clones.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableGroup;
import com.quatelor.util.ResolveUtil;
import com.quatelor.util.XmlUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlModule extends Module {

    /**
     * Groups keyed by name; getGroups returns this map itself rather than a copy, so package code
     * that changes it changes the module's state.
     */
    private final Map<String, SerializableGroup> _groups;

    public XmlModule(final RoboticsAPIContext context, final String resourceName) {
        this(ResolveUtil.resolve(resourceName));
    }

    public XmlModule(final URL url) {
        super("XmlModule");
        _groups = new HashMap<String, SerializableGroup>();
        loadFromURL(url);
    }

    public XmlModule(final String fileName) throws MalformedURLException {
        this(new File(fileName).toURI().toURL());
    }

    XmlModule(final Node node) {
        super("XmlModule");
        _groups = new HashMap<String, SerializableGroup>();
        if (node == null) {
            throw new IllegalArgumentException("node is null");
        }
        XmlDeserializer.deserialize(this, node);
    }

    Map<String, SerializableGroup> getGroups() {
        return _groups;
    }

    /**
     * Looks up a group by name and returns a clone, so a caller can alter its copy without
     * touching the stored group; a null or unknown name throws IllegalArgumentException.
     */
    SerializableGroup getNewGroup(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }

        final SerializableGroup group = _groups.get(name);
        if (group == null) {
            throw new IllegalArgumentException("no group with given name found: " + name);
        }

        return group.clone();
    }

    private void loadFromURL(final URL url) {
        try {
            final Document doc = XmlUtil.getXmlDocument(url);

            loadFromDocument(doc);
        }
        catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void loadFromDocument(final Document document) {
        try {
            // getElementsByTagName searches the whole document in document order, so item(0) is
            // the first Module element even when it is nested below the root.
            NodeList list = document.getElementsByTagName("Module");
            if (list.getLength() != 0) {
                XmlDeserializer.deserialize(this, list.item(0));
                return;
            }

            // fall back to the alternative root tag name
            list = document.getElementsByTagName("Modul");
            if (list.getLength() == 0) {
                throw new IllegalStateException("Could not locate root node for compound.");
            }

            XmlDeserializer.deserialize(this, list.item(0));
        }
        catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

}
