/*
 * Writes an arbitrary object as a UserData element and reads it back, either as a string form or
 * as nested content. write uses the string form when the given converter is not the shared
 * ConverterRegistry instance, or when the registry has a converter for the object's class; that
 * form stores the class name, mapped when possible, and the converted text as attributes.
 * Otherwise the context serializes the object inside the element. read takes the converter path
 * only when both class and value attributes are present and otherwise deserializes the node
 * through the context. Conversion failures either throw or are logged and yield null, depending on
 * IGNORE_CONVERSION_ERRORS_KEY.
 */
package graphml.edgelabel;

import graphml.io.ClassNameMapper;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.NodeSource;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriteException;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import app.util.ConverterRegistry;
import app.util.Log;
import app.util.StringConverter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class UserDataSerializer {
    /**
     * Key to specify whether or not an exception should be thrown if the user data object cannot be converted.
     */
    public static final String IGNORE_CONVERSION_ERRORS_KEY =
            "y.io.graphml.graph2d.UserDataSupport.IGNORE_STRING_CONVERSION_ERRORS";

    /**
     * Cached ClassNameMapper class used as the context lookup key; classNameOf or resolveClassName
     * fills it on first use.
     */
    static Class converterClass;

    private UserDataSerializer() {
        super();
    }

    /**
     * Writes a UserData element for the given object.
     */
    public static void write(final Object obj, final ElementWriterContext context,
                             final GraphMLWriter writer, final StringConverter converter)
            throws SerializationException {
        // A null object writes nothing.
        if (obj != null) {
            final ConverterRegistry registry = ConverterRegistry.getInstance();
            // The comparison is by identity: a converter other than the registry is always tried,
            // while the registry itself is used only when it holds a converter for the runtime
            // class.
            if ((converter != registry)
                    || registry.getConverter(obj.getClass()) != null) {
                writeConverted(obj, context, writer, converter);
                // With ControlFlags.flag zero the raw form is skipped once the string form has
                // been tried, even when an ignored conversion error left nothing written.
                if (ControlFlags.flag == 0) {
                    return;
                }
            }
            writeRaw(obj, context, writer);
        }
    }

    private static void writeConverted(final Object obj,
                                       final ElementWriterContext context, final GraphMLWriter writer,
                                       final StringConverter converter) throws GraphMLWriteException {
        final String data;
        try {
            // Only IllegalArgumentException is handled here; any other runtime exception from the
            // converter reaches the caller.
            data = converter.convertToString(obj, obj.getClass());
        } catch (final IllegalArgumentException ex) {
            // When errors are ignored, the failure is logged and no UserData element is written at
            // all.
            if (AttributeValues.isEnabled(context, IGNORE_CONVERSION_ERRORS_KEY)) {
                Log.log((Object) ("Could not write userdata: " + ex.getMessage()));
                return;
            } else {
                throw new GraphMLWriteException("Error serializing userdata", ex);
            }
        }
        // The class and value attributes written here are the ones read looks up by name.
        writer.startElement("UserData", "http://www.yworks.com/xml/graphml")
                .writeAttribute("class", classNameOf(obj, context)).writeAttribute("value", data)
                .endElement();
    }

    private static String classNameOf(final Object obj, final ElementWriterContext context) {
        final String className = obj.getClass().getName();
        final ClassNameMapper mapper =
                (ClassNameMapper) context.lookup(converterClass == null ?
                        (converterClass = ClassNameMapper.class) : converterClass);
        return (mapper == null) ? className : mapper.mapClassName(className, context);
    }

    /**
     * Nested form: the context writes the object inside an otherwise empty UserData element.
     */
    private static void writeRaw(final Object obj, final ElementWriterContext context,
                                 final GraphMLWriter writer) throws SerializationException {
        writer.startElement("UserData", "http://www.yworks.com/xml/graphml");
        context.serialize(obj);
        writer.endElement();
    }

    /**
     * Reads the user data object described by the given node.
     */
    public static Object read(final Node node, final DeserializationContext context,
                              final StringConverter converter) throws DeserializationException {
        final NamedNodeMap attr = node.getAttributes();
        final String c;
        final Node classNode = attr.getNamedItem("class");
        if (classNode != null) {
            c = resolveClassName(classNode.getNodeValue(), context);
        } else
            c = null;
        final String v;
        final Node valueNode = attr.getNamedItem("value");
        if (valueNode != null)
            v = valueNode.getNodeValue();
        else
            v = null;
        // Both attributes are needed for the converter path; Class.forName resolves the mapped
        // name with this class's own loader.
        if (c != null && v != null) {
            try {
                return converter.convertFromString(v, Class.forName(c));
            } catch (final IllegalArgumentException ex) {
                final String msg =
                        "Could not parse userdata " + v + ": " + ex.getMessage();
                if (AttributeValues.isEnabled(context, IGNORE_CONVERSION_ERRORS_KEY)) {
                    Log.log((Object) msg);
                    return null;
                } else {
                    throw new DeserializationException(msg, ex);
                }
            } catch (final ClassNotFoundException ex) {
                final String msg =
                        "Could not parse userdata " + v + ": " + ex.getMessage();
                if (AttributeValues.isEnabled(context, IGNORE_CONVERSION_ERRORS_KEY)) {
                    Log.log((Object) msg);
                    return null;
                } else {
                    throw new DeserializationException(msg, ex);
                }
            }
        }
        // Without both attributes, the whole UserData node is handed to the context, which mirrors
        // writeRaw.
        return context.deserialize(NodeSource.of(node));
    }

    private static String resolveClassName(final String className,
                                           final DeserializationContext context) {
        final ClassNameMapper mapper =
                (ClassNameMapper) context.lookup(converterClass == null ?
                        (converterClass = ClassNameMapper.class) : converterClass);
        return (mapper == null) ? className : mapper.mapClassName(className, context);
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError that carries the same message.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
