/*
 * Loads an SPR description from an XML resource and looks up its components by identifier. Every
 * load overload ends in load(String, URL), which parses the document with variable replacement,
 * takes the first SPR element whose Name matches (or the first one when no name is given) and
 * hands it to XmlDeserializer to fill a new instance. getComponent then searches that filled
 * instance in a fixed order, comparing identifiers case-insensitively.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.util.XmlUtil;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRComponent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlSPR extends SPR
{
    /**
     * {@inheritDoc}
     */
    public final SPRComponent getComponent(final String moduleIdentifier)
    {
        // Frame definitions and selection module match only by instance name; the active device
        // and modules also match by other names. The first hit in this order wins, so an
        // identifier shared by two components returns the earlier one.
        if (getFrameDefinitions().getInstanceName().equalsIgnoreCase(moduleIdentifier))
        {
            return getFrameDefinitions();
        }
        if (getSelectionModule().getInstanceName().equalsIgnoreCase(moduleIdentifier))
        {
            return getSelectionModule();
        }
        ActiveDevice activeDevice = getActiveDevice();
        // The active device may be absent, so it is skipped when null.
        if (activeDevice != null
                && (activeDevice.getInstanceName().equalsIgnoreCase(moduleIdentifier) || activeDevice.getName()
                        .equalsIgnoreCase(moduleIdentifier) || activeDevice.getAlias().equalsIgnoreCase(moduleIdentifier)))
        {
            return activeDevice;
        }
        Iterator<Module> iterator = getModules().iterator();
        while (iterator.hasNext())
        {
            Module m = iterator.next();
            // Only ObserverModule entries are also compared by alias.
            if (m.getInstanceName().equalsIgnoreCase(moduleIdentifier) || m.getName().equalsIgnoreCase(moduleIdentifier)
                    || ((m instanceof ObserverModule) && ((ObserverModule) m).getAlias().equalsIgnoreCase(moduleIdentifier)))
            {
                return m;
            }
        }
        // An unknown identifier throws instead of returning null.
        throw new IllegalArgumentException("Did not find the component with specified instance name: " + moduleIdentifier);
    }

    public XmlSPR(final String name)
    {
        super(name);
    }

    public static XmlSPR load(final RoboticsAPIContext context, final String resourceName)
    {
        return load(context.resolve(resourceName));
    }

    public static XmlSPR load(final RoboticsAPIContext context, final String name, final String resourceName)
    {
        return load(name, context.resolve(resourceName));
    }

    public static XmlSPR load(final URL url)
    {
        return load(null, url);
    }

    public static XmlSPR load(final String name, final String fileName) throws MalformedURLException
    {
        // A relative file name is resolved against the working directory when converted to a URI.
        File xmlFile = new File(fileName);
        return load(name, xmlFile.toURI().toURL());
    }

    public static XmlSPR load(final String sprName, final URL url)
    {
        Document doc;
        try
        {
            doc = XmlUtil.replaceVariablesAndParse(url);
            NodeList list = doc.getElementsByTagName("SPR");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node node = list.item(i);
                String name = XmlUtil.requiredAttribute("Name", node);

                // A null name selects the first SPR element in document order.
                if (sprName == null || sprName.equals(name))
                {
                    XmlSPR newSPR = new XmlSPR(name);
                    XmlDeserializer.deserialize(newSPR, (Element) node);
                    return newSPR;
                }
            }
        }
        catch (Exception e)
        {
            // Parse and deserialization failures are rethrown unchecked with the original as
            // cause.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Reached when no SPR element has the requested name, or the document has none.
        throw new IllegalStateException("Could not load SPR from file.");
    }

}
