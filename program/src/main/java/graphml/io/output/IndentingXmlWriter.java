package graphml.io.output;

import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes XML to a stream or a writer, one element a line, indented by its depth; an element that
 * holds only text stays on one line. A failure of the output is thrown as {@link Failure}, which
 * the write turns into a SerializationException.
 */
public class IndentingXmlWriter implements GraphMLWriter {
    private final XMLStreamWriter out;
    /** The prefixes declared on the open elements, innermost first: namespace to prefix. */
    private final Deque<Map<String, String>> scopes = new ArrayDeque<>();
    /**
     * False once an element starts and true once one ends, so only an element with child elements
     * puts its end tag on a new line.
     */
    private boolean childElements = true;
    /**
     * Never reset, so generated prefixes ns1, ns2 and on stay distinct across the document.
     */
    private int generated;

    public IndentingXmlWriter(Writer writer) throws SerializationException {
        try {
            out = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            out.writeStartDocument("1.0");
        } catch (XMLStreamException e) {
            throw new SerializationException("Cannot write XML: " + e.getMessage(), e);
        }
    }

    public IndentingXmlWriter(OutputStream stream, String encoding) throws SerializationException {
        try {
            out = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, encoding);
            // Declares the same encoding the stream is written in.
            out.writeStartDocument(encoding, "1.0");
        } catch (XMLStreamException e) {
            throw new SerializationException("Cannot write XML: " + e.getMessage(), e);
        }
    }

    /** An output that failed. */
    public static class Failure extends RuntimeException {
        Failure(XMLStreamException cause) {
            super(cause.getMessage(), cause);
        }
    }

    private interface Step {
        void run() throws XMLStreamException;
    }

    private GraphMLWriter run(Step step) {
        try {
            step.run();
        } catch (XMLStreamException e) {
            throw new Failure(e);
        }
        return this;
    }

    private String prefix(String namespace) {
        // ArrayDeque iterates from the last push, so an inner declaration shadows an outer one.
        for (Map<String, String> scope : scopes) {
            if (scope.containsKey(namespace)) {
                return scope.get(namespace);
            }
        }
        return null;
    }

    private void newLine() throws XMLStreamException {
        // Two spaces per open element: at depth 2 this writes a newline and four spaces.
        out.writeCharacters("\n" + "  ".repeat(scopes.size()));
    }

    public GraphMLWriter writePrefixedStartElement(String localName, String prefix, String namespace) {
        return run(() -> {
            newLine();
            // Looked up before the push, so only the declarations of enclosing elements count.
            String known = namespace == null ? null : prefix(namespace);
            scopes.push(new HashMap<>());
            childElements = false;
            if (namespace == null) {
                out.writeStartElement(localName);
            } else if (known != null && (prefix == null || prefix.equals(known))) {
                out.writeStartElement(known, localName, namespace);
            } else {
                String p = prefix != null ? prefix : "ns" + ++generated;
                out.writeStartElement(p, localName, namespace);
                // The declaration goes into the new element's scope, since the push came first;
                // prefix "" declares a default namespace.
                writeNamespace(p, namespace);
            }
        });
    }

    public GraphMLWriter startElement(String localName, String namespace) {
        return writePrefixedStartElement(localName, null, namespace);
    }

    public GraphMLWriter writeStartElement(String localName, String namespace) {
        return startElement(localName, namespace);
    }

    public GraphMLWriter endElement() {
        return run(() -> {
            // Popped before indenting, so the end tag lines up with its start tag.
            scopes.pop();
            if (childElements) {
                newLine();
            }
            childElements = true;
            out.writeEndElement();
        });
    }

    public GraphMLWriter writeEndElement() { return endElement(); }

    public GraphMLWriter writeNamespace(String prefix, String namespace) {
        return run(() -> {
            // Nothing is written when the namespace already has this prefix in scope. An element
            // must be open: with none, peek gives null.
            if (prefix.equals(prefix(namespace))) {
                return;
            }
            scopes.peek().put(namespace, prefix);
            if (prefix.isEmpty()) {
                out.writeDefaultNamespace(namespace);
            } else {
                out.writeNamespace(prefix, namespace);
            }
        });
    }

    public GraphMLWriter attribute(String name, Object value) {
        return run(() -> out.writeAttribute(name, String.valueOf(value)));
    }

    public GraphMLWriter writeAttribute(String name, Object value) { return attribute(name, value); }

    public GraphMLWriter writeAttribute(String namespace, String name, Object value) {
        String known = prefix(namespace);
        // Unprefixed attributes are in no namespace, so the default namespace cannot serve; a
        // prefix is generated instead.
        if (known == null || known.isEmpty()) {
            known = "ns" + ++generated;
            writeNamespace(known, namespace);
        }
        String p = known;
        return run(() -> out.writeAttribute(p, namespace, name, String.valueOf(value)));
    }

    public GraphMLWriter writeStringAttribute(String name, String value) { return attribute(name, value); }

    public GraphMLWriter writeDoubleAttribute(String name, double value) { return attribute(name, value); }

    public GraphMLWriter writeText(String text) {
        // Text leaves childElements false, so an element holding only text ends on the same line.
        return run(() -> out.writeCharacters(text));
    }

    public void writeString(String text) { writeText(text); }

    public void writeCharacters(String text) { writeText(text); }

    public GraphMLWriter writeComment(String text) {
        return run(() -> {
            newLine();
            out.writeComment(text);
        });
    }

    /** Ends the document and flushes the output, which stays open. */
    public void endDocument() throws SerializationException {
        try {
            out.writeCharacters("\n");
            out.writeEndDocument();
            out.flush();
            out.close();
        } catch (XMLStreamException e) {
            throw new SerializationException("Cannot write XML: " + e.getMessage(), e);
        }
    }
}
