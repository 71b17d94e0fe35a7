package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.VersionInfoData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.VersionInfoGroup;
import com.quatelor.roboticsAPI.deviceModel.VersionInfoItem;
import com.quatelor.sunrise.common.HardwareInformation;
import com.quatelor.sunrise.common.HardwareInformationException;
import com.quatelor.sunrise.common.IHardwareInformation;
import com.quatelor.util.ValidateUtil;
import com.quatelor.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads hardware version information of a bus device through the GetHardwareInfo SSR and turns the
 * XML reply into one IHardwareInformation per Group element.
 */
public class SunriseEcatCtrlBus
{
    public final static String HARDWARE_VERSION_SSR_NAME = "GetHardwareInfo";

    private final static Logger LOG = LoggerFactory
        .getLogger(SunriseEcatCtrlBus.class);

    private static final String VERSION_INFO_PARAM_NAME = "HWVersion";

    private static final String GROUP_NODE_NAME = "Group";
    private static final String GROUP_NAME_ATTRIBUTE_NAME = "Name";
    private static final String GROUP_INDEX_ATTRIBUTE_NAME = "Index";
    private static final String ITEM_NODE_NAME = "Item";
    private static final String ITEM_KEY_ATTRIBUTE_NAME = "Key";
    private static final String ITEM_VALUE_ATTRIBUTE_NAME = "Value";
    // Name of the error message attribute
    private static final String ERROR_ATTRIBUTE_NAME = "Error";

    private final ISSRExecutor _ssrExecutor;

    public SunriseEcatCtrlBus(ISSRExecutor ssrExecutor)
    {
        _ssrExecutor = ssrExecutor;
        // The field is assigned before the check, so a null executor fails construction rather
        // than the first request.
        ValidateUtil.notNull(_ssrExecutor);
    }

    /**
     * Reads the hardware version info of a bus device. A partly read reply gives
     * {@link StatePortState#WARNING} with the groups read, an unreadable one
     * {@link StatePortState#ERROR} with none.
     * 
     * @param deviceName
     *            Ctrl Bus Device Name
     * @return the version groups and the result state
     */
    public VersionInfoData readHardwareVersionInfo(String deviceName)
    {
        final VersionInfoData result = new VersionInfoData();
        List<IHardwareInformation> information;
        try
        {
            information = readHardwareInformation(deviceName);
            result.setResultState(StatePortState.OK);
        }
        catch (HardwareInformationException e)
        {
            information = e.getInformation();
            result.setResultState(e.isFatal() ? StatePortState.ERROR : StatePortState.WARNING);
        }
        result.setItems(information.stream()
            .map(group -> new VersionInfoGroup(group.getName(), group.getIndex(),
                group.getTags().entrySet().stream()
                    .map(tag -> new VersionInfoItem(tag.getKey(), tag.getValue()))
                    .toArray(VersionInfoItem[]::new)))
            .toArray(VersionInfoGroup[]::new));
        return result;
    }

    /**
     * Executes the SSR to read the hardware version info from controller
     * 
     * @param deviceName
     *            Ctrl Bus Device Name
     * @return List of HardwareInformation
     * @throws HardwareInformationException
     */
    private List<IHardwareInformation> readHardwareInformation(
        String deviceName)
            throws HardwareInformationException
    {
        // request hardware information via SSR
        final SSR ssr = SSRFactory.createSSR(HARDWARE_VERSION_SSR_NAME,
            Integer.valueOf(1), deviceName);
        Message response;
        try
        {
            // Any SsrExecutionException is reported as a fatal HardwareInformationException (flag
            // true), without any partial list.
            response = _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (SsrExecutionException ex)
        {
            LOG.error("Error while requesting hardware version", ex);
            throw new HardwareInformationException(true);
        }

        final List<IHardwareInformation> versionInformation = new ArrayList<IHardwareInformation>();

        try
        {
            // get the XML string representation of the whole response
            String parameter = response.getParamString(VERSION_INFO_PARAM_NAME);
            // A reply without the HWVersion parameter counts as fatal.
            if (parameter == null)
            {
                LOG.error(
                    "Could not get SSR parameter " + VERSION_INFO_PARAM_NAME);
                throw new HardwareInformationException(true); // FATAL
            }

            // build DOM tree from XML representation
            Document doc = XmlUtil.getXmlDocumentFromString(parameter);

            // Groups are collected before the error attribute is checked, so the non-fatal
            // exception below still carries whatever was parsed.
            boolean allOk = fillVersionInfoGroupList(versionInformation, doc);
            // check if error-attribute is set (which would mean SSR has encountered
            // an error)
            if (!allOk || checkErrorAttribute(doc))
            {
                // Non-fatal (false) case: a group had no items or the root carries an Error
                // attribute; the partial list goes with the exception.
                throw new HardwareInformationException(false,
                    versionInformation);
            }

            // Reached only when no group was empty and no error was set, so an empty list here
            // means the reply held no Group element at all; this is fatal.
            if (versionInformation.isEmpty())
            {
                LOG.warn("Parsing of Xml response failed!");
                throw new HardwareInformationException(true);
            }
        }
        catch (RuntimeException e)
        {
            LOG.error("SSR parameter name '{}' not set",
                VERSION_INFO_PARAM_NAME, e);
            throw new HardwareInformationException(true);
        }
        catch (IOException | SAXException e)
        {
            // The raw parameter is logged again so the unparsable XML appears in the log.
            LOG.error("Error parsing SSR result: \n{}",
                response.getParamString(VERSION_INFO_PARAM_NAME), e);
            throw new HardwareInformationException(true);
        }
        return versionInformation;
    }

    /**
     * Appends one entry per Group element found anywhere under the root, in document order.
     * Returns false when doc is null or any group had no items; empty groups are still added.
     */
    private static boolean fillVersionInfoGroupList(
        final List<IHardwareInformation> result, final Document doc)
    {
        if (doc == null)
        {
            return false;
        }

        boolean allOk = true;

        // get all group nodes from dom tree
        final NodeList nodes = doc.getDocumentElement()
            .getElementsByTagName(GROUP_NODE_NAME);
        for (int idx = 0; idx < nodes.getLength(); ++idx)
        {
            // Non-element nodes get no entry, but idx still counts them for the fallback name and
            // index.
            final Element node = (nodes.item(idx)
                .getNodeType() == Node.ELEMENT_NODE)
                    ? (Element) nodes.item(idx)
                    : null;

            if (node != null)
            {
                // Used as is when the element has no attribute map; it has no tags, so the group
                // is then flagged as empty.
                IHardwareInformation information = new HardwareInformation();

                NamedNodeMap attrs = node.getAttributes();
                if (attrs != null)
                {
                    Attr attr;

                    // get group name attribute
                    attr = (Attr) attrs.getNamedItem(GROUP_NAME_ATTRIBUTE_NAME);
                    // A missing Name falls back to the position, e.g. the third group becomes
                    // "Unknown_2"; a missing Index likewise becomes "2".
                    String name = (attr != null) ? attr.getValue()
                        : "Unknown_" + idx;

                    // get group index attribute
                    attr = (Attr) attrs
                        .getNamedItem(GROUP_INDEX_ATTRIBUTE_NAME);
                    String index = (attr != null) ? attr.getValue()
                        : String.valueOf(idx);

                    // create a 'HardwareInformation' object from the XML node
                    information = createVersionInfoItemList(node, name,
                        index);
                }

                // check if the object contains any entries
                if (information.getTags()
                    .isEmpty())
                {
                    // print a warning message, mark the result as incomplete and
                    // still add the object to the result list
                    LOG.warn("Node [{}] \"{}\" had no items!\n{}",
                        new Object[] { idx, node.getNodeName(), node });
                    // Only marks the result incomplete; the remaining groups are still processed.
                    allOk = false;
                }
                result.add(information);
            }
        }
        return allOk;
    }

    /**
     * Checks for the "Error" attribute on the DOM tree.
     * 
     * @return true = error attribute is set, false = otherwise
     */
    private static boolean checkErrorAttribute(final Document doc)
    {
        boolean isError = false;

        // Only the root element is inspected; an Error attribute on a nested element is not seen.
        Attr attr = doc.getDocumentElement()
            .getAttributeNode(ERROR_ATTRIBUTE_NAME);
        if (attr != null)
        {
            LOG.warn("Error executing SSR '{}': {}", HARDWARE_VERSION_SSR_NAME,
                attr.getValue());
            isError = true; // indicate error condition
        }

        return isError;
    }

    /**
     * Builds one entry for a group; Item elements are searched at any depth below the group, so
     * nested items are included.
     */
    private static HardwareInformation createVersionInfoItemList(
        final Element node, final String name, final String index)
    {
        final HardwareInformation versionInfoItems = new HardwareInformation();
        versionInfoItems.setIndex(index);

        versionInfoItems.setName(name);

        // get nodes with the specified name
        NodeList itemNodes = node.getElementsByTagName(ITEM_NODE_NAME);

        // iterate over a node list to fill the 'HardwareInformation' object with
        // data from each node
        for (int itemIdx = 0; itemIdx < itemNodes.getLength(); ++itemIdx)
        {
            // get item node
            final NamedNodeMap attrs = itemNodes.item(itemIdx)
                .getAttributes();
            if (attrs == null)
            {
                continue;
            }

            Attr attr;

            // get key attribute (name of the node)
            attr = (Attr) attrs.getNamedItem(ITEM_KEY_ATTRIBUTE_NAME);
            // A missing Key falls back to the item position, e.g. "Version_0" for the first item;
            // a missing Value becomes "N/A".
            String key = (attr != null) ? attr.getValue()
                : "Version_" + itemIdx;

            // get value attribute (version of the node)
            attr = (Attr) attrs.getNamedItem(ITEM_VALUE_ATTRIBUTE_NAME);
            String value = (attr != null) ? attr.getValue() : "N/A";

            versionInfoItems.setTag(key, value);
        }
        return versionInfoItems;
    }

}
