/*
 * Round-trips a DOM document through XmlUtil's write and read methods and checks its attribute and
 * child lookup helpers. Required lookups throw when the attribute is missing, and optional lookups
 * give a default or null. A second test checks that ${...} variables are replaced from system
 * properties before the text is parsed, and that unknown variables are kept as written.
 */
package com.quatelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A written document reads back with its elements and attributes; variables are replaced on parsing.
 */
class XmlUtilTest {

    @TempDir
    Path _dir;

    @Test
    void readsWhatItWrites() throws Exception {
        final Document doc = XmlUtil.newDocument();
        final Element root = doc.createElement("Root");
        final Element child = doc.createElement("Child");
        // The attribute value contains & and <, so writing must escape them and reading must give
        // back the exact text.
        child.setAttribute("Name", "a & <b>");
        root.appendChild(child);
        doc.appendChild(root);
        final File file = _dir.resolve("doc.xml").toFile();

        XmlUtil.writeDocumentToXml(doc, file);
        final Node read = XmlUtil.getChildNode("Child", XmlUtil.getXmlDocument(file).getDocumentElement());

        assertEquals("a & <b>", XmlUtil.requiredAttribute("Name", read));
        // optionalAttribute returns the given default, getOptionalChildNode returns null, and
        // requiredAttribute throws IllegalArgumentException when the name is missing.
        assertEquals("none", XmlUtil.optionalAttribute("Other", read, "none"));
        assertNull(XmlUtil.getOptionalChildNode("Missing", read));
        assertThrows(IllegalArgumentException.class, () -> XmlUtil.requiredAttribute("Other", read));
    }

    @Test
    void replacesVariablesBeforeParsing() throws Exception {
        final Path file = _dir.resolve("vars.xml");
        Files.writeString(file, "<Root Value=\"${xmlutil.test}\" Other=\"${xmlutil.unknown}\"/>");
        // The property must be set before parsing, and it stays set for the rest of the JVM.
        System.setProperty("xmlutil.test", "42");

        final Element root = XmlUtil.replaceVariablesAndParse(file.toUri().toURL()).getDocumentElement();

        assertEquals("42", XmlUtil.requiredAttribute("Value", root));
        // A variable with no matching property is left verbatim in the parsed value.
        assertEquals("${xmlutil.unknown}", XmlUtil.requiredAttribute("Other", root));
    }
}
