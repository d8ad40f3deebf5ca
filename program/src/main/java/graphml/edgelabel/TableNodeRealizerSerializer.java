/*
 * Writes and reads a table-shaped group node as GraphML. Writing emits the group node through the
 * superclass, then a Table element with default sizes, insets and nested Columns and Rows. Each
 * column and row gets an id from an IdGenerator held in a wrapping writer context, and column and
 * row labels cite those same ids. Reading registers a ColumnRowRegistry in a wrapping context and
 * reads the Table before the superclass pass, so document ids already map to column and row
 * objects when labels are resolved. Lenient mode drops label read errors instead of rethrowing
 * them.
 */
package graphml.edgelabel;

import app.dragdrop.NodeLabel;
import app.dragdrop.NodeComponent;
import app.editor.select.Way;
import app.geom.EdgeLabelData;
import app.graph.EdgeLabelModel;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.DomUtils;
import graphml.io.input.RegisteringContext;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.RegistryWriterContext;
import graphml.io.output.SerializationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableNodeRealizerSerializer extends GenericGroupNodeSerializer {

  /**
   * When true, readNodeLabel drops DeserializationException and RuntimeException from label
   * reading instead of rethrowing them. The node's label is then left as it was before the failing
   * read.
   */
  private final boolean lenient;

  /**
   * The no-argument form is strict: label read errors propagate.
   */
  public TableNodeRealizerSerializer() {
    this(false);
  }

  public TableNodeRealizerSerializer(boolean lenient) {
    this.lenient = lenient;
  }

  public boolean isLenient() {
    return lenient;
  }

  public String getTypeName() {
    return "TableNode";
  }

  public Class getRealizerClass() {
    return Way.class;
  }

  /**
   * A new IdGenerator is registered for each node written, so numbering restarts at column_0 and
   * row_0 per node. The superclass pass and writeTable share that one instance. A column therefore
   * gets the same id whether a label or the table asks for it first.
   */
  public void writeGroupNode(NodeComponent nr, GraphMLWriter w, ElementWriterContext ctx) throws SerializationException {
    RegistryWriterContext registryContext = new RegistryWriterContext(ctx);
    registryContext.register(IdGenerator.class, new IdGenerator());
    super.writeGroupNode(nr, w, registryContext);
    writeTable((Way)nr, w, registryContext);
  }

  /**
   * Child elements come out in the order DefaultColumnInsets, DefaultRowInsets, Insets, Columns,
   * Rows. readTable matches them by name, so the order is not needed for reading.
   */
  protected void writeTable(Way nr, GraphMLWriter w, ElementWriterContext ctx) {
    w.startElement("Table", "http://www.yworks.com/xml/graphml")
      .attribute("defaultMinimumColumnWidth", nr.getDefaultMinimumColumnWidth())
      .attribute("defaultColumnWidth", nr.getDefaultColumnWidth())
      .attribute("defaultMinimumRowHeight", nr.getDefaultMinimumRowHeight())
      .attribute("defaultRowHeight", nr.getDefaultRowHeight())
      .attribute("autoResizeTable", nr.isAutoResizeTable());
    writeInsets(nr.getDefaultColumnInsets(), "DefaultColumnInsets", w);
    writeInsets(nr.getDefaultRowInsets(), "DefaultRowInsets", w);
    Way.Shape2 shape = nr.getShape();
    writeInsets(shape.getInsets(), "Insets", w);
    writeColumns(shape.getColumns(), w, ctx);
    writeRows(shape.getRows(), w, ctx);
    w.endElement();
  }

  /**
   * An empty list writes no Columns element at all, so on reading the existing columns are left
   * untouched.
   */
  private void writeColumns(List columns, GraphMLWriter w, ElementWriterContext ctx) {
    if (!columns.isEmpty()) {
      w.startElement("Columns", "http://www.yworks.com/xml/graphml");
      for (Iterator iter = columns.iterator(); iter.hasNext();) {
        writeColumn((Way.StartPoint)iter.next(), w, ctx);
      }
      w.endElement();
    }
  }

  /**
   * Nested columns are written recursively inside their parent Column element, which is the shape
   * readColumn expects.
   */
  protected void writeColumn(Way.StartPoint col, GraphMLWriter w, ElementWriterContext ctx) {
    IdGenerator idGenerator = (IdGenerator)ctx.get(IdGenerator.class);
    w.startElement("Column", "http://www.yworks.com/xml/graphml")
      .attribute("id", idGenerator.columnId(col))
      .attribute("minimumWidth", col.getMinimumWidth())
      .attribute("width", col.getWidth());
    writeInsets(col.getInsets(), "Insets", w);
    writeColumns(col.getColumns(), w, ctx);
    w.endElement();
  }

  private void writeRows(List rows, GraphMLWriter w, ElementWriterContext ctx) {
    if (!rows.isEmpty()) {
      w.startElement("Rows", "http://www.yworks.com/xml/graphml");
      for (Iterator iter = rows.iterator(); iter.hasNext();) {
        writeRow((Way.EndPoint)iter.next(), w, ctx);
      }
      w.endElement();
    }
  }

  /**
   * Mirrors writeColumn for rows, using the separate row id counter and heights instead of widths.
   */
  protected void writeRow(Way.EndPoint row, GraphMLWriter w, ElementWriterContext ctx) {
    IdGenerator idGenerator = (IdGenerator)ctx.get(IdGenerator.class);
    w.startElement("Row", "http://www.yworks.com/xml/graphml")
      .attribute("id", idGenerator.rowId(row))
      .attribute("minimumHeight", row.getMinimumHeight())
      .attribute("height", row.getHeight());
    writeInsets(row.getInsets(), "Insets", w);
    writeRows(row.getRows(), w, ctx);
    w.endElement();
  }

  /**
   * The four inset fields become attributes of an empty element named by local. parseInsets reads
   * them back in the same top, left, bottom, right order.
   */
  private void writeInsets(EdgeLabelData insets, String local, GraphMLWriter w) {
    w.startElement(local, "http://www.yworks.com/xml/graphml")
      .attribute("top", insets.top)
      .attribute("left", insets.left)
      .attribute("bottom", insets.bottom)
      .attribute("right", insets.right)
      .endElement();
  }

  /**
   * Labels on a column or row label model are written by LabelModelWriter with the model-specific
   * elements. Every other label is written by the superclass.
   */
  protected void writeLabel(NodeLabel nodeLabel, GraphMLWriter w, ElementWriterContext ctx) throws SerializationException {
    final EdgeLabelModel model = nodeLabel.getModel();
    if (model instanceof Way.ColumnLabelModel) {
      new LabelModelWriter(true).writeNodeLabel2(nodeLabel, w, ctx);
      return;
    } else if (model instanceof Way.RowLabelModel) {
      new LabelModelWriter(false).writeNodeLabel2(nodeLabel, w, ctx);
      return;
    }
    super.writeLabel(nodeLabel, w, ctx);
  }

  /**
   * The registry lives only in the wrapping context made for this call, so ids from one node never
   * resolve for another.
   */
  public void readGroupNode(NodeComponent nr, Node domNode, DeserializationContext ctx) throws DeserializationException {
    RegisteringContext registeringContext = new RegisteringContext(ctx);
    registeringContext.register(ColumnRowRegistry.class, new ColumnRowRegistry());
    Way node = (Way)nr;
    Node tableNode = DomUtils.findChild(domNode, "Table", "http://www.yworks.com/xml/graphml");
    if (tableNode != null) {
      readTable(node, tableNode, registeringContext);
    }
    // This flag is the value readTable left on the node. If it is on, it is switched off for the
    // whole superclass pass and switched back on afterwards.
    final boolean autoResizeTable = node.isAutoResizeTable();
    if (autoResizeTable) {
      node.setAutoResizeTable(false);
    }
    super.readGroupNode(nr, domNode, registeringContext);
    if (autoResizeTable) {
      node.setAutoResizeTable(true);
    }
  }

  /**
   * Each default is taken from its attribute, or else from the node's current value, and the
   * node's own value is then zeroed. Insets are set to null and auto-resize is turned off. Columns
   * and rows are therefore read under zeroed defaults, and all saved values are written back at
   * the end. A malformed number makes Double.parseDouble throw NumberFormatException.
   */
  public void readTable(final Way node, Node table, final DeserializationContext ctx) {
    final NamedNodeMap attributeMap = table.getAttributes();
    final Node defaultColumnWidth = attributeMap.getNamedItem("defaultColumnWidth");
    double dcw = defaultColumnWidth != null ? 
                    Double.parseDouble(defaultColumnWidth.getNodeValue()) : node.getDefaultColumnWidth();
    node.setDefaultColumnWidth(0.0);
    final Node defaultMinimumColumnWidth = attributeMap.getNamedItem("defaultMinimumColumnWidth");
    double dmcw = defaultMinimumColumnWidth != null ? 
                     Double.parseDouble(defaultMinimumColumnWidth.getNodeValue()) : node.getDefaultMinimumColumnWidth();
    node.setDefaultMinimumColumnWidth(0.0);
    final Node defaultRowHeight = attributeMap.getNamedItem("defaultRowHeight");
    double drh = defaultRowHeight != null ? 
                    Double.parseDouble(defaultRowHeight.getNodeValue()) : node.getDefaultRowHeight();
    node.setDefaultRowHeight(0.0);
    final Node defaultMinimumRowHeight = attributeMap.getNamedItem("defaultMinimumRowHeight");
    double dmrh = defaultMinimumRowHeight != null ? 
                     Double.parseDouble(defaultMinimumRowHeight.getNodeValue()) : node.getDefaultMinimumRowHeight();
    node.setDefaultMinimumRowHeight(0.0);
    final Node autoResizeTable = attributeMap.getNamedItem("autoResizeTable");
    boolean arT = autoResizeTable != null ?
                    Boolean.valueOf(autoResizeTable.getNodeValue()).booleanValue() : node.isAutoResizeTable();
    EdgeLabelData dci = node.getDefaultColumnInsets();
    node.setDefaultColumnInsets(null);
    EdgeLabelData dri = node.getDefaultRowInsets();
    node.setDefaultRowInsets(null);
    node.setAutoResizeTable(false);
    // The array starts with the current default insets, so the anonymous visitor can replace them.
    // A missing DefaultColumnInsets element restores the value saved here.
    final EdgeLabelData[] insets = {dci, dri};
    // Only namespace elements are visited, and this visitor always returns true, so every child is
    // seen and unknown names are skipped.
    forEachChild(table, new NodeVisitor() {

      public boolean handle(Node current) {
        String localName = current.getLocalName();
        if ("DefaultColumnInsets".equals(localName)) {
          insets[0] = readInsets(current);
          return true;
        }
        if ("DefaultRowInsets".equals(localName)) {
          insets[1] = readInsets(current);
          return true;
        }
        if ("Insets".equals(localName)) {
          node.getShape().setInsets(readInsets(current));
          return true;
        }
        if ("Columns".equals(localName)) {
          readColumns((Way.Segment2)node.getShape(), current, ctx);
          return true;
        }
        if ("Rows".equals(localName)) {
          readRows((Way.Link)node.getShape(), current, ctx);
          return true;
        }
        return true;
      }

    });
    // Defaults are restored only after the columns and rows have been read.
    dci = insets[0];
    dri = insets[1];
    node.setDefaultColumnInsets(dci);
    node.setDefaultRowInsets(dri);
    node.setDefaultColumnWidth(dcw);
    node.setDefaultMinimumColumnWidth(dmcw);
    node.setDefaultRowHeight(drh);
    node.setDefaultMinimumRowHeight(dmrh);
    node.setAutoResizeTable(arT);
  }

  /**
   * Column elements are matched by position to the shape's existing columns. The count is taken
   * once when the visitor is built, so columns added during the loop do not shift the matching.
   * For example, with 2 existing columns and 3 Column elements, the first two update columns 0 and
   * 1. The third is applied to whatever getLastColumn returns.
   */
  private void readColumns(final Way.Segment2 col, Node item, final DeserializationContext ctx) {
    forEachChild(item, new NodeVisitor() {
      final List columnList = col.getColumns();
      final int colList = columnList.size();
      int colPos = 0;

      public boolean handle(Node current) {
        if ("Column".equals(current.getLocalName())) {
          if (colPos < colList) {
            readColumn((Way.StartPoint)columnList.get(colPos), current, ctx);
          } else {
            readColumn(col.getLastColumn(), current, ctx);
          }
          colPos++;
        }
        return true;
      }
    });
  }

  /**
   * The id is registered before any other attribute is read, mapping the document's id to this
   * column object for later label lookup. A repeated id replaces the earlier mapping. An absent
   * minimumWidth or width leaves that value unchanged.
   */
  protected void readColumn(final Way.StartPoint column, Node item, final DeserializationContext ctx) {
    NamedNodeMap attributeMap = item.getAttributes();
    Node id = attributeMap.getNamedItem("id");
    if (id != null) {
      ((ColumnRowRegistry)ctx.get(ColumnRowRegistry.class))
              .putColumn(id.getNodeValue(), column);
    }
    Node minimumWidth = attributeMap.getNamedItem("minimumWidth");
    if (minimumWidth != null) {
      column.setMinimumWidth(Double.parseDouble(minimumWidth.getNodeValue()));
    }
    Node width = attributeMap.getNamedItem("width");
    if (width != null) {
      column.setWidth(Double.parseDouble(width.getNodeValue()));
    }
    forEachChild(item, new NodeVisitor() {
      public boolean handle(Node current) {
        String localName = current.getLocalName();
        if ("Insets".equals(localName)) {
          column.setInsets(readInsets(current));
          return true;
        }
        if ("Columns".equals(localName)) {
          // Nested Columns are read into this column itself, using the same positional matching as
          // the top level.
          readColumnsOf(TableNodeRealizerSerializer.this, column, current, ctx);
          return true;
        }
        return true;
      }
    });
  }

  /**
   * Same positional matching as readColumns, but for Row elements. Elements past the existing row
   * count go to getLastRow.
   */
  private void readRows(final Way.Link row, Node item, final DeserializationContext ctx) {
    forEachChild(item, new NodeVisitor() {
      final List rowList = row.getRows();
      final int rowLis = rowList.size();
      int rowPos = 0;
      public boolean handle(Node current) {
        if ("Row".equals(current.getLocalName())) {
          if (rowPos < rowLis) {
            readRow((Way.EndPoint)rowList.get(rowPos), current, ctx);
          } else {
            readRow(row.getLastRow(), current, ctx);
          }
          rowPos++;
        }
        return true;
      }

    });
  }

  /**
   * Mirrors readColumn: registers the id, applies minimumHeight and height if present, and
   * recurses into nested Rows.
   */
  protected void readRow(final Way.EndPoint row, Node item, final DeserializationContext ctx) {
    NamedNodeMap attributeMap = item.getAttributes();
    Node id = attributeMap.getNamedItem("id");
    if (id != null) {
      ((ColumnRowRegistry)ctx.get(ColumnRowRegistry.class))
              .putRow(id.getNodeValue(), row);
    }
    Node minimumHeight = attributeMap.getNamedItem("minimumHeight");
    if (minimumHeight != null) {
      row.setMinimumHeight(Double.parseDouble(minimumHeight.getNodeValue()));
    }
    Node height = attributeMap.getNamedItem("height");
    if (height != null) {
      row.setHeight(Double.parseDouble(height.getNodeValue()));
    }
    forEachChild(item, new NodeVisitor() {
      public boolean handle(Node current) {
        String localName = current.getLocalName();
        if ("Insets".equals(localName)) {
          row.setInsets(readInsets(current));
          return true;
        }
        if ("Rows".equals(localName)) {
          readRowsOf(TableNodeRealizerSerializer.this, row, current, ctx);
          return true;
        }
        return true;
      }
    });
  }
  /**
   * Delegates to parseInsets.
   */
  static EdgeLabelData readInsets(Node current) {
    return parseInsets(current);
  }

  /**
   * Delegates to the private readColumns on the given serializer.
   */
  static void readColumnsOf(TableNodeRealizerSerializer s, Way.Segment2 column, Node item, DeserializationContext ctx) {
    s.readColumns(column, item, ctx);
  }

  /**
   * Delegates to the private readRows on the given serializer.
   */
  static void readRowsOf(TableNodeRealizerSerializer s, Way.Link row, Node item, DeserializationContext ctx) {
    s.readRows(row, item, ctx);
  }

  /**
   * A missing attribute counts as 0. For example, an Insets element with only top="5" yields
   * insets of 5, 0, 0, 0.
   */
  private static EdgeLabelData parseInsets(Node current) {
    final NamedNodeMap attributeMap = current.getAttributes();
    double top = 0, left = 0, bottom = 0, right = 0;
    Node namedItem = attributeMap.getNamedItem("top");
    if (namedItem != null) {
      top = Double.parseDouble(namedItem.getNodeValue());
    }
    namedItem = attributeMap.getNamedItem("left");
    if (namedItem != null) {
      left = Double.parseDouble(namedItem.getNodeValue());
    }
    namedItem = attributeMap.getNamedItem("bottom");
    if (namedItem != null) {
      bottom = Double.parseDouble(namedItem.getNodeValue());
    }
    namedItem = attributeMap.getNamedItem("right");
    if (namedItem != null) {
      right = Double.parseDouble(namedItem.getNodeValue());
    }
    return new EdgeLabelData(top, left, bottom, right);
  }

  /**
   * A label whose model is a column or row label model is built and read by TraversalContext. Any
   * other label goes to the superclass.
   */
  protected void readNodeLabel(NodeComponent nodeRealizer, Node node, DeserializationContext ctx) throws DeserializationException {
    final boolean lenient = isLenient();
    try {
      if (TraversalContext.isCustomLabelModel(node)) {
        TraversalContext context = new TraversalContext((Way)nodeRealizer);
        NodeLabel label = context.createLabel(ctx, node);
        context.readLabel(ctx, node, label);
        nodeRealizer.setLabel(label);
        return;
      }
      super.readNodeLabel(nodeRealizer, node, ctx);
    } catch (DeserializationException de) {
      if (!lenient) {
          throw de;
      }
    } catch (RuntimeException re) {
      if (!lenient) {
        throw re;
      }
    }
  }
  /**
   * Returning false from handle stops the walk over the remaining siblings.
   */
  interface NodeVisitor {
    /**
     * Call-back method for all valid child <code>Element</code> nodes.
     *
     * @return true to continue processing
     */
    public boolean handle(Node node);
  }

  /**
   * Package-visible entry point to the private forEachChild.
   */
  static void forEachChildElement(Node node, NodeVisitor visitor) {
    forEachChild(node, visitor);
  }

  /**
   * Only direct children are walked. Text, comments and elements outside the yworks GraphML
   * namespace are skipped, and the child count is read once before the loop.
   */
  private static void forEachChild(Node node, NodeVisitor visitor) {
    final NodeList childNodes = node.getChildNodes();
    if (childNodes != null) {
      for (int i = 0, length = childNodes.getLength(); i < length; i++) {
        final Node current = childNodes.item(i);
        if (Node.ELEMENT_NODE == current.getNodeType())
          if ("http://www.yworks.com/xml/graphml".equals(current.getNamespaceURI())) {
            if (!visitor.handle(current)) {
              return;
            }
          }
      }
    }
  }

  /**
   * Maps document ids to the column and row objects read for one node. An unknown id returns null,
   * which TraversalContext reports as an IllegalArgumentException.
   */
  private final static class ColumnRowRegistry {

    final Map columnsById = new HashMap();
    final Map rowsById = new HashMap();

    void putColumn(String id, Way.StartPoint column) {
      columnsById.put(id, column);
    }

    Way.StartPoint getColumn(String id) {
      return (Way.StartPoint)columnsById.get(id);
    }

    void putRow(String id, Way.EndPoint row) {
      rowsById.put(id, row);
    }

    Way.EndPoint getRow(String id) {
      return (Way.EndPoint)rowsById.get(id);
    }
  }

  /**
   * columnLabel selects the column element names and accessors; otherwise the row ones are used.
   */
  private static final class LabelModelWriter extends NodeLabelWriter {
    private final boolean columnLabel;

    LabelModelWriter(boolean columnLabel) {
      this.columnLabel = columnLabel;
    }

    /**
     * Wraps the output of the inherited writeNodeLabel in a NodeLabel element.
     */
    void writeNodeLabel2(NodeLabel label, GraphMLWriter w, ElementWriterContext ctx) throws SerializationException {
      w.startElement("NodeLabel", "http://www.yworks.com/xml/graphml");
      writeNodeLabel(label, w, ctx);
      w.endElement();
    }

    /**
     * The parameter element name is the model element name plus "Parameter", e.g.
     * ColumnNodeLabelModel and ColumnNodeLabelModelParameter. This pairing is what
     * readModelAttributes checks with startsWith.
     */
    protected void writeModelParameters(NodeLabel label, GraphMLWriter w, ElementWriterContext ctx) {
      w.startElement("LabelModel", "http://www.yworks.com/xml/graphml");
      if (columnLabel) {
        w.startElement("ColumnNodeLabelModel", "http://www.yworks.com/xml/graphml");
        w.attribute("offset", ((Way.ColumnLabelModel)label.getModel()).getOffset());
        w.endElement();
      } else {
        w.startElement("RowNodeLabelModel", "http://www.yworks.com/xml/graphml");
        w.attribute("offset", ((Way.RowLabelModel)label.getModel()).getOffset());
        w.endElement();
      }
      w.endElement();
      // model parameter
      final IdGenerator idGen = (IdGenerator)ctx.get(IdGenerator.class);
      Object parameter = label.getParameter();
      w.startElement("ModelParameter", "http://www.yworks.com/xml/graphml");
      if (columnLabel) {
        w.startElement("ColumnNodeLabelModelParameter", "http://www.yworks.com/xml/graphml");
        w.attribute("id", idGen.columnId(Way.ColumnLabelModel.getColumn(label)))
         .attribute("inside", Way.ColumnLabelModel.isInside(parameter))
          .attribute("verticalPosition", Way.ColumnLabelModel.getVerticalPosition(parameter));
        w.endElement();
        w.endElement();
        return;
      }
      w.startElement("RowNodeLabelModelParameter", "http://www.yworks.com/xml/graphml");
      w.attribute("id", idGen.rowId(Way.RowLabelModel.getRow(label)))
       .attribute("inside", Way.RowLabelModel.isInside(parameter))
        .attribute("horizontalPosition", Way.RowLabelModel.getHorizontalPosition(parameter));
      w.endElement();
      w.endElement();
    }
  }

  /**
   * Ids are assigned on first request and numbered by the map size at that moment: the first
   * column asked for gets column_0, the next column_1. Asking again for the same object returns
   * its existing id. Columns and rows count separately.
   */
  private final static class IdGenerator {

    final Map columnIds = new HashMap();
    final Map rowIds = new HashMap();

    String columnId(Way.StartPoint column) {
      String id = (String)columnIds.get(column);
      if (id == null) {
        id = new StringBuffer().append("column_").append(Integer.toString(columnIds.size())).toString();
        columnIds.put(column, id);
      }
      return id;
    }

    String rowId(Way.EndPoint row) {
      String id = (String)rowIds.get(row);
      if (id == null) {
        id = new StringBuffer().append("row_").append(Integer.toString(rowIds.size())).toString();
        rowIds.put(row, id);
      }
      return id;
    }
  }

  /**
   * Reads a column or row label for the given node. Labels are created through that node.
   */
  final static class TraversalContext extends NodeLabelReader {
    private final Way node;

    TraversalContext(Way node) {
      this.node = node;
    }

    /**
     * Only the first child element of LabelModel and of ModelParameter is kept. If either parent
     * element is missing, its placeholder name stays. For example, "ParameterName" does not start
     * with "ModelName", so the check below throws.
     */
    protected void readModelAttributes(DeserializationContext ctx, Node label, NodeLabel nodeLabel) {
      // collect the label model element and the model parameter element
      final String[] names = new String[] { "ModelName", "ParameterName" };
      final Node[] nameObject = new Node[] { null, null };
      forEachChildElement(label, new NodeVisitor() {
        public boolean handle(Node item) {
          String localName = item.getLocalName();
          final int index;
          if ("LabelModel".equals(localName)) {
            index = 0;
          } else if ("ModelParameter".equals(localName)) {
            index = 1;
          } else {
            return true;
          }
          // Returning false stops after the first child element, so any further children of
          // LabelModel or ModelParameter are ignored.
          forEachChildElement(item, new NodeVisitor() {
            public boolean handle(Node child) {
              names[index] = child.getLocalName();
              nameObject[index] = child;
              return false;
            }
          });
          return true;
        }
      });
      // For example, "ColumnNodeLabelModelParameter" starts with "ColumnNodeLabelModel" and
      // passes. "RowNodeLabelModelParameter" under a ColumnNodeLabelModel fails.
      if (!names[1].startsWith(names[0])) {
        throw new IllegalArgumentException("Model parameter not applicable for label model.");
      }
      Node offsetAttr = nameObject[0].getAttributes().getNamedItem("offset");
      if (offsetAttr == null) {
        throw new IllegalArgumentException("Missing \"offset\" attribute for node " + names[0] + ".");
      }
      final double offset = Double.parseDouble(offsetAttr.getNodeValue());
      NamedNodeMap parameterAttributes = nameObject[1].getAttributes();
      Node idAttr = parameterAttributes.getNamedItem("id");
      if (idAttr == null) {
        throw new IllegalArgumentException("Missing \"id\" attribute for node " +
                names[1] + ".");
      }
      final String id = idAttr.getNodeValue();
      Node insideAttr = parameterAttributes.getNamedItem("inside");
      if (insideAttr == null) {
        throw new IllegalArgumentException("Missing \"inside\" attribute for node " +
                names[1] + ".");
      }
      final boolean inside = Boolean.valueOf(insideAttr.getNodeValue()).booleanValue();
      Object parameter;
      // Any model name not starting with "Column" is handled as a row model.
      if (names[0].startsWith("Column")) {
        // The lookup relies on readTable having already filled the registry with this id in the
        // same context.
        Way.StartPoint column = ((ColumnRowRegistry)ctx.get(ColumnRowRegistry.class))
                .getColumn(id);
        if (column == null) {
          throw new IllegalArgumentException("Missing column for label (column id: " + id + ").");
        }
        Node verticalPositionAttr = parameterAttributes.getNamedItem("verticalPosition");
        if (verticalPositionAttr == null) {
          throw new IllegalArgumentException("Missing \"verticalPosition\" attribute for node " +
                  names[1] + ".");
        }
        double verticalPosition = Double.parseDouble(verticalPositionAttr.getNodeValue());
        parameter = Way.ColumnLabelModel.createParameter(column, inside, verticalPosition);
        nodeLabel.setLabelModel(new Way.ColumnLabelModel(offset), parameter);
      } else {
        Way.EndPoint row = ((ColumnRowRegistry)ctx.get(ColumnRowRegistry.class))
                .getRow(id);
        if (row == null) {
          throw new IllegalArgumentException("Missing row for label (row id: " + id + ").");
        }
        Node horizontalPositionAttr = parameterAttributes.getNamedItem("horizontalPosition");
        if (horizontalPositionAttr == null) {
          throw new IllegalArgumentException("Missing \"horizontalPosition\" attribute for node " +
                  names[1] + ".");
        }
        double horizontalPosition = Double.parseDouble(horizontalPositionAttr.getNodeValue());
        parameter = Way.RowLabelModel.createParameter(row, inside, horizontalPosition);
        nodeLabel.setLabelModel(new Way.RowLabelModel(offset), parameter);
      }
    }

    protected NodeLabel createLabel(DeserializationContext ctx, Node label) {
      return node.createLabel();
    }

    /**
     * True only when modelName is "custom" and the first LabelModel child contains a
     * ColumnNodeLabelModel or RowNodeLabelModel element. The search stops at the first such match.
     */
    static boolean isCustomLabelModel(Node node) {
      Node modelAttr = node.getAttributes().getNamedItem("modelName");
      if (modelAttr != null && "custom".equals(modelAttr.getNodeValue()) ) {
        // look for a column or row label model
        Node labelModel = DomUtils.findChild(node, "LabelModel", "http://www.yworks.com/xml/graphml");
        if (labelModel != null) {
          final boolean[] result = {false};
          forEachChildElement(labelModel, new NodeVisitor() {
            public boolean handle(Node item) {
              String localName = item.getLocalName();
              if ("ColumnNodeLabelModel".equals(localName) || "RowNodeLabelModel".equals(localName)) {
                result[0] = true;
                return false;
              }
              return true;
            }
          });
          return result[0];
        }
      }
      return false;
    }
  }
}
