package com.zendeno.agent.triggers.nanoxml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A simple XML element tree for the agent's configuration: name, attributes, child elements and
 * text content. Parsing uses the JDK's own XML parser, never one that the profiled application
 * installs.
 */
public class XMLElement {
    private String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Vector children = new Vector();
    private String content;

    public XMLElement() {
    }

    /**
     * Makes this element the root element of the document.
     *
     * @throws IOException if the text is not well-formed XML
     */
    public void parseString(String text) throws IOException {
        parseFromReader(new StringReader(text));
    }

    public void parseFromReader(Reader reader) throws IOException {
        Document document;
        try {
            // newDefaultInstance takes the JDK's built-in parser and ignores the system property
            // and service lookup through which an application could install its own.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setExpandEntityReferences(false);
            // Any document that has a DOCTYPE declaration is rejected, so no entities can be
            // declared; such input ends as an IOException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new InputSource(reader));
        } catch (SAXException | ParserConfigurationException e) {
            // Callers handle only IOException, so the parser's message is kept both in the text
            // and as the cause.
            throw new IOException("Invalid XML: " + e.getMessage(), e);
        }
        // The parse comes before the clearing, so a failed parse leaves this element as it was.
        // Name and content are overwritten by read.
        attributes.clear();
        children.clear();
        read(document.getDocumentElement());
    }

    private void read(Element element) {
        name = element.getTagName();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                XMLElement child = new XMLElement();
                // The recursion is as deep as the document nests elements.
                child.read((Element)node);
                children.add(child);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        String trimmed = text.toString().trim();
        // Text that is only whitespace, such as indentation between children, gives null, not an
        // empty string.
        content = trimmed.length() > 0 ? trimmed : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The child elements, in document order.
     */
    public Vector getChildren() {
        // This is the live vector, not a copy, so changes made by the caller change this element.
        return children;
    }

    public void addChild(XMLElement child) {
        children.add(child);
    }

    /**
     * The text of the element, null if it has none.
     */
    public String getContent() {
        return content;
    }

    public Set<String> getAttributeNames() {
        // A live view: removing a name from it removes the attribute.
        return attributes.keySet();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        // The value is stored as text; a null value becomes the string "null".
        attributes.put(name, String.valueOf(value));
    }

    /**
     * Null if the attribute is missing.
     */
    public String getStringAttribute(String name) {
        return attributes.get(name);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * "true" and "false" in any case; any other value or a missing attribute gives the default.
     */
    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        String value = attributes.get(name);
        // A missing attribute gives null here, which equals neither string, so the default is
        // returned.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public int getIntAttribute(String name, int defaultValue) {
        String value = attributes.get(name);
        try {
            // Surrounding whitespace is allowed: " 42 " gives 42. "4x" or a number outside the int
            // range gives the default.
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String toString() {
        return "<" + name + " " + attributes + ">";
    }
}
