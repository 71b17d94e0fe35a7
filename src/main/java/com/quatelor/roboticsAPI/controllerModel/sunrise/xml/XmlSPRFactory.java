/*
 * Turns SPR elements into XmlSPR objects for the directory factory, keyed by each SPR's type name.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmlSPRFactory extends AbstractDirectoryFactory<XmlSPR> {

    @Override
    protected XmlSPR createItem(final Node node) {
        // The required Name attribute goes to the constructor before XmlDeserializer reads the
        // rest of the element.
        final XmlSPR spr = new XmlSPR(XmlUtil.requiredAttribute("Name", node));
        XmlDeserializer.deserialize(spr, (Element) node);
        return spr;
    }

    @Override
    protected String getItemName(final XmlSPR item) {
        return item.getTypeName();
    }

    @Override
    protected String[] getItemNames() {
        return new String[] { "SPR" };
    }

}
