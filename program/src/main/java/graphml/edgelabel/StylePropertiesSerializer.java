/*
 * Writes a set of style-property map entries as a StyleProperties element of Property children,
 * and reads such children back into a map from name to value. A value is written either as class
 * and value attributes, through a StringConverter from ConverterRegistry, or as nested content
 * serialized by the context when no converter exists. Reading mirrors this choice by checking
 * whether both class and value attributes are present. Class names pass through a ClassNameMapper
 * when the context provides one. Failures throw DeserializationException unless the context
 * enables IGNORE_PROPERTY_ERRORS_KEY, in which case they are logged.
 */
package graphml.edgelabel;

import graphml.io.ClassNameMapper;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.NodeSource;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import app.util.ConverterRegistry;
import app.util.Log;
import app.util.StringConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides utility methods for serializing/deserializing style properties.
 */
class StylePropertiesSerializer {
    /**
     * Key to specify whether or not an exception should be thrown if a style property cannot be serialized.
     */
    public static final String IGNORE_PROPERTY_ERRORS_KEY =
            "y.io.graphml.graph2d.StylePropertiesSupport.IGNORE_STYLE_PROPERTY_ERRORS";


    /**
     * Cached ClassNameMapper class used as the context lookup key; writeProperties or
     * readProperties fills it on its first lookup.
     */
    static Class converterClass;


    private StylePropertiesSerializer() {
        super();
    }

    /**
     * Writes the given style property entries as a StyleProperties element.
     */
    static void writeProperties(final Set properties, final GraphMLWriter writer,
                                final ElementWriterContext context)
            throws SerializationException {
        // Entries are collected first so that a set that ends up empty writes no StyleProperties
        // element at all.
        final List filtered = new ArrayList();
        final Iterator it = properties.iterator();
        while (it.hasNext()) {
            final Map.Entry entry = (Map.Entry) it.next();
            // The group state style is not written.
            if (!"y.view.hierarchy.GroupNodePainter.GROUP_STATE_STYLE".equals(entry.getKey())) {
                filtered.add(entry);
                if (ControlFlags.flag != 0) {
                    return;
                }
                if (ControlFlags.flag != 0) {
                    break;
                }
            }
        }
        // Nothing is written when the set is empty or holds only the excluded group-state entry.
        if (filtered.size() > 0) {
            writer.startElement("StyleProperties", "http://www.yworks.com/xml/graphml");
            Map.Entry entry;
            Class valueClass;
            StringConverter converter;
            final Iterator fit = filtered.iterator();
            while (fit.hasNext()) {
                // Each entry yields one Property element; its key is cast to String, so a
                // non-string key throws ClassCastException.
                writer.startElement("Property", "http://www.yworks.com/xml/graphml");
                entry = (Map.Entry) fit.next();
                writer.writeAttribute("name", (String) entry.getKey());
                if (ControlFlags.flag != 0)
                    return;
                // A null value writes a Property with only its name attribute.
                if (entry.getValue() != null) {
                    valueClass = entry.getValue().getClass();
                    converter = converterFor(valueClass);
                    if (converter != null) {
                        // With a converter, the class name (mapped when the context provides a
                        // ClassNameMapper) and the converted string are written as attributes,
                        // which are the two attributes readProperties needs to take its converter
                        // path.
                        final ClassNameMapper mapper =
                                (ClassNameMapper) context.lookup(converterClass == null ?
                                        (converterClass = ClassNameMapper.class) : converterClass);
                        writer.writeAttribute("class", mapper != null ?
                                mapper.mapClassName(valueClass.getName(), context) : valueClass.getName());
                        writer.writeAttribute("value", converter.convertToString(entry.getValue(), valueClass));
                        if (ControlFlags.flag != 0)
                            context.serialize(entry.getValue());
                    } else {
                        // Without a converter the value is written by the context as nested
                        // content of the Property element.
                        context.serialize(entry.getValue());
                    }
                }
                writer.endElement();
                if (ControlFlags.flag != 0) {
                    break;
                }
            }
            writer.endElement();
        }
    }

    static StringConverter converterFor(final Class valueClass) {
        return ConverterRegistry.getInstance().getConverter(valueClass);
    }

    /**
     * Reads the Property children of the given node into a map from property name to value.
     */
    static Map readProperties(final Node propertiesNode,
                              final DeserializationContext context)
            throws DeserializationException {
        // Because a HashMap is used, a repeated property name keeps only the last value read, and
        // document order is not kept.
        final Map properties = new HashMap();
        final NodeList children = propertiesNode.getChildNodes();
        if (children != null) {
            int i = 0;
            Node current;
            NamedNodeMap atts;
            String c;
            String name;
            String value;
            while (i < children.getLength()) {
                current = children.item(i);
                // The labelled block lets error handling abandon just this Property and move on to
                // the next child.
                readProperty:
                if ((current.getNodeType() == Node.ELEMENT_NODE)
                        && "Property".equals(current.getLocalName())) {
                    atts = current.getAttributes();
                    c = null;
                    // The class name is mapped through the same ClassNameMapper lookup used when
                    // writing.
                    final Node classNode = atts.getNamedItem("class");
                    if (classNode != null) {
                        final ClassNameMapper mapper =
                                (ClassNameMapper) context.lookup(converterClass == null ?
                                        (converterClass = ClassNameMapper.class) : converterClass);
                        c = mapper != null ?
                                mapper.mapClassName(classNode.getNodeValue(), context) : classNode.getNodeValue();
                    }
                    final Node nameNode = atts.getNamedItem("name");
                    // Properties without a name are skipped.
                    if (nameNode != null) {
                        name = nameNode.getNodeValue();
                        value = null;
                        final Node valueNode = atts.getNamedItem("value");
                        if (valueNode != null) {
                            value = valueNode.getNodeValue();
                        }
                        Object v = null;
                        convert:
                        if (c != null && value != null) {
                            Class clazz;
                            try {
                                clazz = Class.forName(c);
                            } catch (final ClassNotFoundException ex) {
                                final String msg =
                                        "Unable to create instance of class "
                                                + c
                                                + " for style property " + name;
                                // With errors ignored and ControlFlags.flag zero, an unknown class
                                // is logged and the property is left out of the map.
                                if (AttributeValues.isEnabled(context, IGNORE_PROPERTY_ERRORS_KEY)) {
                                    Log.log((Object) (msg
                                            + ", ignoring property"));
                                    if (ControlFlags.flag == 0) {
                                        break readProperty;
                                    }
                                }
                                throw new DeserializationException(msg, ex);
                            }
                            final StringConverter converter = converterFor(clazz);
                            if (converter != null) {
                                v = converter.convertFromString(value, clazz);
                            } else {
                                final String msg =
                                        "No converter for string value of style property"
                                                + name;
                                // In the ignore case this leaves the convert block with v still
                                // null, so the name is put into the map with a null value rather
                                // than dropped.
                                if (AttributeValues.isEnabled(context, IGNORE_PROPERTY_ERRORS_KEY)) {
                                    Log.log((Object) (msg
                                            + ", ignoring property"));
                                    if (ControlFlags.flag == 0) {
                                        break convert;
                                    }
                                }
                                throw new DeserializationException(msg);
                            }
                        } else {
                            try {
                                v =
                                        context.deserialize(context, NodeSource.of(current),
                                                null);
                            } catch (final DeserializationException ex) {
                                final String msg = "Unable to deserialize " + name;
                                // A failed nested deserialization is logged and the property
                                // dropped when errors are ignored; otherwise it is rethrown,
                                // wrapped with the property name.
                                if (AttributeValues.isEnabled(context, IGNORE_PROPERTY_ERRORS_KEY)) {
                                    Log.log((Object) (msg
                                            + ", ignoring property"));
                                    if (ControlFlags.flag == 0) {
                                        break readProperty;
                                    }
                                }
                                throw new DeserializationException(msg, ex);
                            }
                        }
                        properties.put(name, v);
                    }
                }
                i++;
                if (ControlFlags.flag != 0) {
                    break;
                }
            }
        }
        return properties;
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError that carries the same message.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
