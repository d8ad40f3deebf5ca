package graphml.edgelabel;

import app.dragdrop.NodePort;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;

/** Writes a port's configuration and selection, as PortGraphicsConfigurator reads them. */
public class PortGraphicsWriter extends DataWriterBase {

    protected String getDataKey() {
        return "portgraphics";
    }

    protected void writeInto(NodePort port, GraphMLWriter writer, ElementWriterContext context) {
        writer.writeStartElement("Graphics", ControlFlags.NS);
        // A null configuration is written as an empty string, so it looks the same as an empty
        // one.
        writer.writeAttribute("configuration", port.getConfiguration() == null ? "" : port.getConfiguration());
        writer.writeAttribute("selected", port.isSelected());
        writer.writeEndElement();
    }
}
