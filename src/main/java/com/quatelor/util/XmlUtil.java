package com.quatelor.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes XML documents and reads elements and attributes of DOM nodes.
 */
public final class XmlUtil {

    /** A variable reference <code>${name}</code>, replaced by a system property or environment variable. */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    private XmlUtil() {
    }

    public static Document newDocument() {
        // A new factory and builder are made on each call, so no builder is ever shared between
        // threads. The default factory is neither namespace aware nor validating.
        return newBuilder().newDocument();
    }

    public static Document getXmlDocument(final InputStream in) throws SAXException, IOException {
        return newBuilder().parse(in);
    }

    public static Document getXmlDocument(final File file) throws SAXException, IOException {
        return newBuilder().parse(file);
    }

    public static Document getXmlDocument(final URL url) throws SAXException, IOException {
        // The stream is closed after parsing, also when parsing throws.
        try (InputStream in = url.openStream()) {
            return getXmlDocument(in);
        }
    }

    public static Document getXmlDocumentFromString(final String xml) throws SAXException, IOException {
        // The string is encoded as UTF-8 bytes before it reaches the parser.
        return getXmlDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reads the document text, replaces each <code>${name}</code> by the system property or else the
     * environment variable of that name (unknown names stay as they are) and parses the result.
     */
    public static Document replaceVariablesAndParse(final URL url) throws SAXException, IOException {
        final String text;
        try (InputStream in = url.openStream()) {
            // The whole stream is decoded as UTF-8, whatever the XML declaration says. It is
            // closed before any substitution.
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final Matcher matcher = VARIABLE.matcher(text);
        final StringBuffer replaced = new StringBuffer();
        // The pattern needs at least one character between the braces, so "${}" stays as text.
        // Substitution works on the raw text before parsing, so a value containing '<' or '&'
        // becomes markup.
        while (matcher.find()) {
            final String name = matcher.group(1);
            // A system property wins over an environment variable of the same name; the
            // environment value is only the default.
            final String value = System.getProperty(name, System.getenv(name));
            // quoteReplacement keeps '$' and '\' in a value literal. For an unknown name the whole
            // match is put back, so "${missing}" stays "${missing}".
            matcher.appendReplacement(replaced, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(replaced);
        return getXmlDocumentFromString(replaced.toString());
    }

    public static void writeDocumentToXml(final Document doc, final String fileName) throws IOException {
        writeDocumentToXml(doc, new File(fileName));
    }

    /**
     * Writes the document as indented UTF-8 XML to the file.
     */
    public static void writeDocumentToXml(final Document doc, final File file) throws IOException {
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Writing to a File replaces any existing content.
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (final TransformerException e) {
            // Transformer failures reach the caller as IOException, with the cause kept.
            throw new IOException("Could not write " + file, e);
        }
    }

    public static List<Element> getElementsByTagName(final Document doc, final String tagName) {
        final NodeList nodes = doc.getElementsByTagName(tagName);
        // The NodeList is live. Copying it gives a list that does not change when the document is
        // edited later.
        final List<Element> elements = new ArrayList<Element>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            // The cast holds because getElementsByTagName yields only elements. They come from the
            // whole subtree in document order, and "*" matches every element.
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /**
     * @return the first child element with the given name, or null
     */
    public static Node getOptionalChildNode(final String name, final Node parent) {
        // Only direct children are searched; text, comments and deeper descendants are skipped.
        // The match is on the node name, including any prefix.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the first child element with the given name
     * @throws IllegalArgumentException if there is none
     */
    public static Node getChildNode(final String name, final Node parent) {
        final Node child = getOptionalChildNode(name, parent);
        if (child == null) {
            throw new IllegalArgumentException("Element '" + parent.getNodeName() + "' has no child '" + name + "'");
        }
        return child;
    }

    public static boolean hasAttribute(final String name, final Node node) {
        // getAttributes is null for nodes other than elements, so such nodes never have an
        // attribute.
        return node.getAttributes() != null && node.getAttributes().getNamedItem(name) != null;
    }

    /**
     * @return the value of the attribute, or the default value if the node has no such attribute
     */
    public static String optionalAttribute(final String name, final Node node, final String defaultValue) {
        // An attribute that is present but empty yields "", not the default.
        return hasAttribute(name, node) ? node.getAttributes().getNamedItem(name).getNodeValue() : defaultValue;
    }

    /**
     * @return the value of the attribute
     * @throws IllegalArgumentException if the node has no such attribute
     */
    public static String requiredAttribute(final String name, final Node node) {
        if (!hasAttribute(name, node)) {
            throw new IllegalArgumentException("Element '" + node.getNodeName() + "' has no attribute '" + name + "'");
        }
        return node.getAttributes().getNamedItem(name).getNodeValue();
    }

    /**
     * A ParserConfigurationException from the default configuration is rethrown unchecked, so no
     * caller has to declare it.
     */
    private static DocumentBuilder newBuilder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (final ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
