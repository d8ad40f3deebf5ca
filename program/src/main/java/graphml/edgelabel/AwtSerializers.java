/*
 * Converts java.awt.font.TransformAttribute and java.awt.Color values to and from small XML
 * elements in one shared namespace, using two nested classes that each act as both writer and
 * reader. Each writer emits one element: a TransformAttribute wrapping an AffineTransform with six
 * double attributes, or a Color with a hex Value attribute. Each reader first checks that the
 * request's node is an element with the matching local name and namespace, and only then parses
 * it. The target classes are loaded through loadClass on first request and cached in the static
 * fields colorClass and transformClass.
 */
package graphml.edgelabel;

import graphml.io.input.DeserializationException;
import graphml.io.input.ReadRequest;
import graphml.io.input.ValueReader;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import graphml.io.output.ValueWriter;

import java.awt.Color;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class AwtSerializers {

    /**
     * Cached Color class, null until ColorSerializer.targetClass first runs and fills it.
     */
    static Class colorClass;




    private AwtSerializers() {
        super();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so targetClass can load lazily without declaring a checked exception.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        }
        catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached TransformAttribute class, null until TransformAttributeSerializer.targetClass first
     * runs and fills it.
     */
    static Class transformClass;

    /**
     * Writes a TransformAttribute as a TransformAttribute element holding one AffineTransform
     * element, and reads such an element back; write and parseTransform use the same six attribute
     * names for the matrix entries.
     */
    static final class TransformAttributeSerializer extends ValueWriter implements ValueReader {
        private final static String NAMESPACE = "http://www.yworks.com/xml/yfiles-common/1.0/java";

        private final static String TRANSFORM_ATTRIBUTE = "TransformAttribute";

        private final static String AFFINE_TRANSFORM = "AffineTransform";

        private final static String SCALE_X = "ScaleX";

        private final static String SCALE_Y = "ScaleY";

        private final static String SHEAR_X = "ShearX";

        private final static String SHEAR_Y = "ShearY";

        private final static String TRANSLATE_X = "TranslateX";

        private final static String TRANSLATE_Y = "TranslateY";

        protected Class targetClass(final ElementWriterContext context) {
            return (transformClass == null) ?
                    (transformClass = loadClass("java.awt.font.TransformAttribute")) :
                    transformClass;
        }

        /**
         * The cast is unchecked, so an argument that is not a TransformAttribute throws
         * ClassCastException; the inner element is closed before the outer one so both start/end
         * pairs stay balanced.
         */
        public void write(final Object object, final GraphMLWriter writer,
                          final ElementWriterContext context)
                throws SerializationException {
            final TransformAttribute attribute = (TransformAttribute) object;
            final AffineTransform transform = attribute.getTransform();
            writer.startElement(TRANSFORM_ATTRIBUTE, NAMESPACE);
            writer.startElement(AFFINE_TRANSFORM, NAMESPACE);
            writer.writeDoubleAttribute(SCALE_X, transform.getScaleX());
            writer.writeDoubleAttribute(SCALE_Y, transform.getScaleY());
            writer.writeDoubleAttribute(SHEAR_X, transform.getShearX());
            writer.writeDoubleAttribute(SHEAR_Y, transform.getShearY());
            writer.writeDoubleAttribute(TRANSLATE_X, transform.getTranslateX());
            writer.writeDoubleAttribute(TRANSLATE_Y, transform.getTranslateY());
            writer.endElement();
            writer.endElement();
        }

        /**
         * When canHandle rejects the node, no result is set on the request.
         */
        public void read(final ReadRequest context)
                throws DeserializationException {
            if (canHandle(context)) {
                context.setResult(parseTransform(context.getNode()));
            }
        }

        /**
         * Accepts only a non-null element node whose local name and namespace both match; a node
         * created without namespace awareness has a null local name and is rejected.
         */
        boolean canHandle(final ReadRequest context) {
            final Node start = context.getNode();
            return (start != null) &&
                    (start.getNodeType() == Node.ELEMENT_NODE) &&
                    TRANSFORM_ATTRIBUTE.equals(start.getLocalName()) &&
                    NAMESPACE.equals(start.getNamespaceURI());
        }

        /**
         * Each matrix entry starts from the identity transform (scales 1, shears and translations
         * 0), so a missing attribute keeps its identity value; for example an AffineTransform
         * element with only ScaleX="2" yields a transform that doubles x and leaves y unchanged.
         */
        Object parseTransform(final Node transformAttribute)
                throws DeserializationException {
            final AffineTransform transform = new AffineTransform();
            double mm00 = transform.getScaleX();
            double mm10 = transform.getShearY();
            double mm01 = transform.getShearX();
            double mm11 = transform.getScaleY();
            double mm02 = transform.getTranslateX();
            double mm12 = transform.getTranslateY();
            // Only direct children are scanned, and non-element children or elements of other
            // names are passed over.
            Node start = transformAttribute.getFirstChild();
            while (start != null) {
                if ((start.getNodeType() == Node.ELEMENT_NODE) &&
                        NAMESPACE.equals(start.getNamespaceURI()) &&
                        AFFINE_TRANSFORM.equals(start.getLocalName())) {
                    final NamedNodeMap atts = start.getAttributes();
                    mm00 = readDouble(atts, SCALE_X, mm00);
                    mm11 = readDouble(atts, SCALE_Y, mm11);
                    mm01 = readDouble(atts, SHEAR_X, mm01);
                    mm10 = readDouble(atts, SHEAR_Y, mm10);
                    mm02 = readDouble(atts, TRANSLATE_X, mm02);
                    mm12 = readDouble(atts, TRANSLATE_Y, mm12);
                    // With ControlFlags.flag zero the scan stops after the first matching child,
                    // so later AffineTransform siblings are ignored.
                    if (ControlFlags.flag == 0) {
                        break;
                    }
                }
                start = start.getNextSibling();
                if (ControlFlags.flag != 0) {
                    break;
                }
            }
            // setTransform takes its entries in column order (m00, m10, m01, m11, m02, m12), which
            // is why shear Y is passed before shear X here.
            transform.setTransform(mm00, mm10, mm01, mm11, mm02, mm12);
            return new TransformAttribute(transform);
        }

        /**
         * Returns defaultValue when the attribute is absent and otherwise parses it with
         * Double.parseDouble, which also accepts surrounding whitespace, NaN and Infinity;
         * unparsable text becomes a DeserializationException naming the attribute and its text.
         */
        private static double readDouble(final NamedNodeMap attributeMap, final String attributeName,
                                         final double defaultValue)
                throws DeserializationException {
            final Node attribute = attributeMap.getNamedItem(attributeName);
            if (attribute == null) {
                return defaultValue;
            }
            final String asText = attribute.getNodeValue();
            try {
                return Double.parseDouble(asText);
            }
            catch (final NumberFormatException nfex) {
                throw new DeserializationException("Invalid value for attribute "
                        + attributeName + ": " + asText);
            }
        }
    }

    /**
     * Writes a Color as a Color element whose Value attribute holds the hex text from encodeHex,
     * and reads it back through AttributeValues.decode.
     */
    static final class ColorSerializer extends ValueWriter implements ValueReader {
        private final static String NAMESPACE = "http://www.yworks.com/xml/yfiles-common/1.0/java";

        private final static String COLOR = "Color";

        private final static String VALUE = "Value";

        protected Class targetClass(final ElementWriterContext context) {
            return (colorClass == null) ?
                    (colorClass = loadClass("java.awt.Color")) :
                    colorClass;
        }

        /**
         * The Value attribute is the element's only content; no child elements are written.
         */
        public void write(final Object object, final GraphMLWriter writer,
                          final ElementWriterContext context)
                throws SerializationException {
            final Color color = (Color) object;
            writer.startElement(COLOR, NAMESPACE);
            writer.writeAttribute(VALUE, encodeHex(color));
            writer.endElement();
        }

        // Encodes the color as "#AARRGGBB".
        private static String encodeHex(final Color color) {
            // Each component lies in 0 to 255, so toHex yields one or two uppercase digits, and a
            // single digit is padded with a leading zero below; for example alpha 255, red 255,
            // green 0, blue 0 give FF, FF, 0, 0 and so "#FFFF0000".
            final String alpha = toHex(color.getAlpha());
            final String red = toHex(color.getRed());
            final String green = toHex(color.getGreen());
            final String blue = toHex(color.getBlue());
            // One '#' plus two characters for each of the four components fills exactly nine
            // slots.
            final char[] buf = new char[9];
            int idx = 0;
            buf[idx++] = '#';
            if (alpha.length() > 1) {
                buf[idx++] = alpha.charAt(0);
                buf[idx++] = alpha.charAt(1);
                if (ControlFlags.flag != 0) {
                    buf[idx - 1] = alpha.charAt(0);
                }
            } else {
                buf[idx++] = '0';
                buf[idx++] = alpha.charAt(0);
            }
            if (red.length() > 1) {
                buf[idx++] = red.charAt(0);
                buf[idx++] = red.charAt(1);
                if (ControlFlags.flag != 0) {
                    buf[idx - 1] = red.charAt(0);
                }
            } else {
                buf[idx++] = '0';
                buf[idx++] = red.charAt(0);
            }
            if (green.length() > 1) {
                buf[idx++] = green.charAt(0);
                buf[idx++] = green.charAt(1);
                if (ControlFlags.flag != 0) {
                    buf[idx - 1] = green.charAt(0);
                }
            } else {
                buf[idx++] = '0';
                buf[idx++] = green.charAt(0);
            }
            if (blue.length() > 1) {
                buf[idx++] = blue.charAt(0);
                buf[idx++] = blue.charAt(1);
                if (ControlFlags.flag != 0) {
                    buf[idx - 1] = blue.charAt(0);
                }
            } else {
                buf[idx++] = '0';
                buf[idx++] = blue.charAt(0);
            }
            return new String(buf);
        }

        /**
         * Locale.US keeps the upper-casing of the hex letters independent of the default locale.
         */
        private static String toHex(final int number) {
            return Integer.toHexString(number).toUpperCase(Locale.US);
        }

        public void read(final ReadRequest context)
                throws DeserializationException {
            if (canHandle(context)) {
                context.setResult(parseColor(context.getNode()));
            }
        }

        boolean canHandle(final ReadRequest context) {
            final Node start = context.getNode();
            return (start != null) &&
                    (start.getNodeType() == Node.ELEMENT_NODE) &&
                    COLOR.equals(start.getLocalName()) &&
                    NAMESPACE.equals(start.getNamespaceURI());
        }

        /**
         * Falls back to Color.BLACK when the Value attribute is absent; otherwise the text is
         * passed to AttributeValues.decode with false as its second argument, and that result is
         * returned as is.
         */
        Object parseColor(final Node colorNode)
                throws DeserializationException {
            final Node textualColor = colorNode.getAttributes().getNamedItem(VALUE);
            if (textualColor != null) {
                return AttributeValues.decode(textualColor.getNodeValue(), false);
            } else {
                return Color.BLACK;
            }
        }
    }
}
