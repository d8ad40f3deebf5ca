/*
 * Reads directed graphs from GraphML XML and writes them back, with user-registered mappings
 * between graph data and GraphML data keys. For a write, a fresh document writer is built and set
 * up through a fixed series of overridable hooks, then given dispatchers that consult this
 * handler's write handlers, write callbacks and write listeners while the document is produced.
 * For a read, a fresh parser is set up through a parallel series of hooks, then given dispatchers
 * for parse handlers and parse listeners; readGraph picks an element factory and hands the parser
 * to a loader for a stream or a DOM document. Registered handlers, listeners, namespace prefixes,
 * schema locations and data maps live on the instance and are reused by every later read or write.
 * Nested typed parsers and data writers convert element text to numbers, booleans and strings and
 * back.
 */
package graphml.io;

import graphml.io.input.DeserializationException;
import graphml.io.input.InputHandlerQuery;
import graphml.io.input.ParseEventInfo;
import graphml.io.input.ParseListenerMarker;
import graphml.io.input.ParseEventHandler;
import graphml.io.output.SerializationException;
import graphml.io.output.XmlOutput;
import graphml.io.output.WriteEventHandler;
import app.util.LibraryVersion;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GraphMLIOHandler {
  /**
   * Key/value pairs copied into each new parser as properties by readParserData. That copy runs
   * after registerParseProperties and readPrologue, so an entry here replaces a property with the
   * same key set by those hooks.
   */
  private final Map parserData;
  /**
   * Key/value pairs copied into each new document writer by writeWriterData. That copy runs after
   * writeHeaderComment and before writeNamespaces and writeSchemaLocationInfo, so an entry keyed
   * "HeaderComment" replaces the generated comment, while entries keyed "ToplevelNamespaces" or
   * "SchemaLocations" are overwritten.
   */
  private final Map writerData;
  /**
   * Starts true and is passed to each write as the "WriteSchemaLocations" property. The location
   * map is put even when this is false.
   */
  private boolean writeSchemaLocations;
  /**
   * Starts true. Within this class its value is read only in readGraph, where true clears the
   * target graph before loading.
   */
  private boolean validateSchema;
  /**
   * Namespace URI mapped to a prefix. Registering the same namespace again replaces its prefix,
   * because this is a plain map.
   */
  private final Map namespacePrefixes;
  /**
   * Namespace URI mapped to a schema location. writeSchemaLocationInfo merges it with a default
   * entry for the GraphML namespace.
   */
  private final Map schemaLocations;
  /**
   * KeyWriterProviders, newest first, because addWriteHandler inserts at index 0. Each mapping
   * from addDataMapping ends up here through addMapping.
   */
  private List writeHandlers;
  /**
   * Serializers, newest first. notifyWriteCallbacks asks them in that order until one marks the
   * request handled.
   */
  private List writeCallbacks;
  /**
   * One instance per handler, registered with every document writer by registerWriteListeners.
   * Listeners added through addWriteListenerList therefore also reach writes that start later.
   */
  private WriteListenerList writeListenerList;
  /**
   * InputHandlerProviders in the order they were added, because addParseHandler appends. This is
   * the reverse of the write handlers' newest-first order.
   */
  private List parseHandlers;
  /**
   * Deserializers, newest first. notifyParseListeners asks them in that order until one produces a
   * result.
   */
  private List parseListeners;
  /**
   * One instance per handler, registered with every parser by registerParseListeners, so listeners
   * added later also reach later reads.
   */
  private ParseListenerList parseListenerList;
  /**
   * Newest first. Copied into each new parser after registerValueReaders and before
   * registerParseObjects.
   */
  private final List deserializationHandlers = new LinkedList();
  /**
   * Newest first. Copied into each new document writer after registerValueWriters and before
   * registerWriters.
   */
  private final List serializationHandlers = new LinkedList();
  public static boolean defaultPreserveSpace;
  
  /**
   * Each instance starts with its own empty maps and lists, and with both the schema-location and
   * validation flags set to true.
   */
  public GraphMLIOHandler() {
    boolean mySpace = defaultPreserveSpace;
    this.parserData = new HashMap();
    this.writerData = new HashMap();
    this.writeSchemaLocations = true;
    this.validateSchema = true;
    this.namespacePrefixes = new HashMap();
    this.schemaLocations = new HashMap();
    this.writeHandlers = new LinkedList();
    this.writeCallbacks = new LinkedList();
    this.writeListenerList = new WriteListenerList();
    this.parseHandlers = new LinkedList();
    this.parseListeners = new LinkedList();
    this.parseListenerList = new ParseListenerList();
    if (mySpace) {
      app.base.Digraph.i = app.base.Digraph.i + 1; } 
  }
  
  public boolean getWriteSchemaLocations() { return this.writeSchemaLocations; }
  
  public void setWriteSchemaLocations(boolean writeSchemaLocations) {
    this.writeSchemaLocations = writeSchemaLocations;
  }
  
  public boolean getValidateSchema() { return this.validateSchema; }
  
  public void setValidateSchema(boolean validateSchema) {
    this.validateSchema = validateSchema;
  }
  
  /**
   * Example: mapping the GraphML namespace to "g" makes writeNamespaces put "g" as
   * "GraphMLRootPrefix". Mapping it to an empty prefix keeps the namespace but leaves that
   * property unset.
   */
  public void addNamespacePrefix(final String namespace, final String prefix) {
    this.namespacePrefixes.put(namespace, prefix);
  }
  
  /**
   * An entry for the GraphML namespace stops writeSchemaLocationInfo from adding its default
   * location for that namespace.
   */
  public void addSchemaLocation(final String namespaceUri, final String location) {
    this.schemaLocations.put(namespaceUri, location);
  }
  
  /**
   * Defaults the encoding to UTF-8 and otherwise behaves like the encoding overload.
   */
  public void write(final app.base.Digraph graph, final OutputStream os) throws SerializationException {
    write(graph, os, "UTF-8");
  }
  
  /**
   * Validates both arguments before any writer is created, so a null argument leaves the stream
   * untouched. The stream is wrapped by createWriter in an indenting XML writer, and no document
   * location is given.
   */
  public void write(final app.base.Digraph graph, final OutputStream os, final String encoding) throws SerializationException {
    if (graph == null) {
      throw new IllegalArgumentException("graph may not be null");
    }
    if (os == null) {
      throw new IllegalArgumentException("os may not be null");
    }
    writeGraph(graph, null, createWriter(os, encoding));
  }
  
  /**
   * For a Writer, the character encoding is fixed by the Writer itself, so no encoding is passed
   * to the indenting writer.
   */
  public void write(app.base.Digraph graph, Writer writer) throws SerializationException {
    if (graph == null) {
      throw new IllegalArgumentException("graph may not be null");
    }
    if (writer == null) {
      throw new IllegalArgumentException("os may not be null");
    }
    writeGraph(graph, null, createWriter(writer));
  }
  
  /**
   * A new document writer is built and configured on every call, so handlers, prefixes and data
   * registered before the call take effect in it. A non-null docLocation becomes an absolute file
   * URI through File.toURI; for example, a relative path is resolved against the working
   * directory.
   */
  private void writeGraph(app.base.Digraph graph, String docLocation, XmlOutput writer) throws SerializationException {
    graphml.io.output.GraphMLDocumentWriter ctx = createDocumentWriter(graph);
    if (docLocation != null) {
      ctx.putProperty("DocumentLocation", new File(docLocation).toURI());
    }
    ctx.write(graph, writer);
    // writer.endDocument() runs only after the context has written successfully; if writing throws, it is
    // skipped.
    writer.endDocument();
  }
  
  /**
   * The five arguments resolve to the Provider overload, not the Object overload. The empty key
   * makes createDataMapping leave the URI unset.
   */
  public void addDataMapping(final String name, final app.base.Provider provider, final AttributeScope forWhat, final AttributeType type)
  {
    addDataMapping(name, "", provider, forWhat, type);
  }
  
  /**
   * The filter accepts every registry, and the selector returns the same provider on every write.
   * A new DataWriter comes from createDataMapping each time key writers are requested. The key
   * argument is passed as that method's attribute name and becomes the writer's URI only when it
   * is non-empty.
   */
  public void addDataMapping(final String name, final String key, final app.base.Provider provider, final AttributeScope forWhat, final AttributeType type)
  {
    addMapping(new WriteElementFilter() {
      public boolean accept(graphml.io.output.KeyWriterRegistry ctx) {
        return true;
      }
      
    }, new ValueSelector() {
      public app.base.Provider select(graphml.io.output.KeyWriterRegistry ctx) {
        return provider;
      }
    }, new WriteSerializerFactory() {
      public graphml.io.output.DataWriter createSerializer(graphml.io.output.KeyWriterRegistry ctx) {
        return GraphMLIOHandler.createDataMapping(name, key, forWhat, type);
      }
    }, forWhat);
  }
  
  /**
   * The provider is fixed at registration, and the given serializer handles the value inside a
   * complex data writer.
   */
  public void addDataMapping(final String name, final app.base.Provider provider, final AttributeScope forWhat, final graphml.io.output.Serializer serializer)
  {
    // Uses the generic attribute type AttributeType.COMPLEX together with the empty attribute name.
    addDataMapping(name, "", provider, forWhat, AttributeType.COMPLEX, serializer);
  }
  
  /**
   * Each call to addKeyWriters builds a new ComplexDataWriter around the same serializer, and it
   * is registered only when the fixed provider is non-null.
   */
  public void addDataMapping(final String name, final String attrName, final app.base.Provider provider, final AttributeScope forWhat, final AttributeType type, final graphml.io.output.Serializer serializer)
  {
    addMapping(new WriteElementFilter() {
      public boolean accept(graphml.io.output.KeyWriterRegistry ctx) {
        return true;
      }
    }, new ValueSelector() {
      public app.base.Provider select(graphml.io.output.KeyWriterRegistry ctx) {
        return provider;
      }
    }, new WriteSerializerFactory() {
      public graphml.io.output.DataWriter createSerializer(graphml.io.output.KeyWriterRegistry ctx) {
        graphml.io.output.ComplexDataWriter dw = new graphml.io.output.ComplexDataWriter(name, forWhat, type);
        dw.setSerializer(serializer);
        dw.setUri(attrName);
        // Unlike createDataMapping, this always calls setUri(attrName), even when attrName is null or
        // empty.
        dw.setWriteDefault(false);
        return dw;
      }
    }, forWhat);
  }
  
  /**
   * The arguments resolve to the Object overload, with the name itself as the lookup key. For
   * example, "weight" makes each write ask the graph being written for getDataProvider("weight"),
   * and leaves the attribute name null, so no URI is set.
   */
  public void addDataMapping(final String name, AttributeScope forWhat, AttributeType type) {
    addDataMapping(name, null, name, forWhat, type);
  }
  
  /**
   * A null attribute name means createDataMapping sets no URI on the writer.
   */
  public void addDataMapping(final String name, Object value, AttributeScope forWhat, AttributeType attrType) {
    addDataMapping(name, null, value, forWhat, attrType);
  }
  
  /**
   * The provider is looked up in the graph being written at write time, not at registration. If
   * that lookup yields null, addMapping registers no key writer for this mapping in that write.
   */
  public void addDataMapping(final String attrKey, final String attrName, final Object value, final AttributeScope forWhat, final AttributeType attrType)
  {
    addMapping(new WriteElementFilter() {
      public boolean accept(graphml.io.output.KeyWriterRegistry ctx) {
        return true;
      }
    }, new ValueSelector() {
      public app.base.Provider select(graphml.io.output.KeyWriterRegistry ctx) {
        return ctx.getContext().getGraph().getDataProvider(value);
      }
    }, new WriteSerializerFactory() {
      public graphml.io.output.DataWriter createSerializer(graphml.io.output.KeyWriterRegistry ctx) {
        return GraphMLIOHandler.createDataMapping(attrKey, attrName, forWhat, attrType);
      }
    }, forWhat);
  }
  
  /**
   * With defaultPreserveSpace unset, the first matching type picks a typed writer; for example,
   * INT gives an IntDataWriter. Types without a typed writer, such as COMPLEX, get a
   * ComplexDataWriter that carries the given type.
   */
  static graphml.io.output.DataWriter createDataMapping(String attributeKey, String attributeName, AttributeScope forWhat, AttributeType attrType)
  {
    boolean mySpace = defaultPreserveSpace;
    graphml.io.output.DataWriter dataWriter;
    create: {
      if (AttributeType.STRING == attrType) {
        dataWriter = new StringDataWriter(attributeKey, forWhat); if (!mySpace) break create;
      }
      if (AttributeType.INT == attrType) {
        dataWriter = new IntDataWriter(attributeKey, forWhat); if (!mySpace) break create;
      }
      if (AttributeType.DOUBLE == attrType) {
        dataWriter = new DoubleDataWriter(attributeKey, forWhat); if (!mySpace) break create;
      }
      if (AttributeType.FLOAT == attrType) {
        dataWriter = new FloatDataWriter(attributeKey, forWhat); if (!mySpace) break create;
      }
      if (AttributeType.BOOLEAN == attrType) {
        dataWriter = new BooleanDataWriter(attributeKey, forWhat); if (!mySpace) break create;
      }
      if (AttributeType.LONG == attrType) {
        dataWriter = new LongDataWriter(attributeKey, forWhat); if (!mySpace) break create;
      }
      dataWriter = new graphml.io.output.ComplexDataWriter(attributeKey, forWhat, attrType);
    }
    
    // Both null and "" leave the writer's URI unset; any other name is set as the URI.
    if ((attributeName != null) && (attributeName.length() > 0)) {
      dataWriter.setUri(attributeName);
    }
    return dataWriter;
  }
  
  /**
   * Bundles the filter, selector and factory into a KeyWriterProvider. Because it is added through
   * addWriteHandler, the newest mapping is consulted first. The final copies let the anonymous
   * provider capture the parameters.
   */
  private void addMapping(WriteElementFilter filter, ValueSelector selector, WriteSerializerFactory factory, AttributeScope forWhat)
  {
    final WriteElementFilter f_ = filter;
    final WriteSerializerFactory g_ = factory;
    final ValueSelector v_ = selector;
    final AttributeScope for_ = forWhat;
    addWriteHandler(new graphml.io.output.KeyWriterProvider() {
      public void addKeyWriters(graphml.io.output.KeyWriterRegistry ctx) {
        if (f_.accept(ctx)) {
          // The data writer is built before the provider is known. A null provider discards it,
          // and nothing is registered for this scope.
          graphml.io.output.DataWriter dw = g_.createSerializer(ctx);
          app.base.Provider value = v_.select(ctx);
          if (value != null) {
            dw.setProvider(value);
            ctx.addWriter(dw, for_);
          }
        }
      }
    });
  }
  
  /**
   * Subclasses can override this to supply a different document writer. Either way,
   * configureWriteContext has already run on the writer it returns.
   */
  protected graphml.io.output.GraphMLDocumentWriter createDocumentWriter(app.base.Digraph graph) { graphml.io.output.GraphMLDocumentWriter ctx = new graphml.io.output.GraphMLDocumentWriter();
    configureWriteContext(graph, ctx);
    return ctx;
  }
  
  /**
   * The order of the steps matters. Writer data follows the header comment, so it can replace that
   * comment. Namespaces and schema locations follow writer data, so they replace entries with
   * those keys. The key-writer and callback dispatchers are added after the subclass hooks that
   * come before them.
   */
  protected void configureWriteContext(final app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx)
  {
    // the listener registrations may throw checked exceptions that this method does not declare
    try {
      registerWriteProperties(graph, ctx);
      registerWriterObjects(graph, ctx);
      registerValueWriters(graph, ctx);
      // The list is newest first, so the handler added last is registered with the writer first.
      for (Object handler : serializationHandlers) {
        ctx.addSerializer((graphml.io.output.ObjectSerializer) handler);
      }
      registerWriters(graph, ctx);
      registerFolderWriters(graph, ctx);

      writeHeaderComment(graph, ctx);
      
      writeWriterData(graph, ctx);
      
      writeGraphAttributes(graph, ctx);
      
      writeNamespaces(ctx);
      
      writeSchemaLocationInfo(ctx);
      
      writeGraphHeader(graph, ctx);
      
      // The handler list is read through dispatchWriteHandlers when the writer asks for key
      // writers, not now. A handler added after configuration but before that request is therefore
      // included.
      ctx.addKeyWriterProvider(new graphml.io.output.KeyWriterProvider() {
        public void addKeyWriters(graphml.io.output.KeyWriterRegistry ctx) throws SerializationException {
          dispatchWriteHandlers(ctx);
        }
      });
      
      writeGraphBody(graph, ctx);
      
      registerWriteListeners(graph, ctx);
      
      // Callbacks are consulted through dispatchWriteCallbacks only when a serialization request
      // arrives, so the callback list is read at that moment.
      ctx.addSerializationHandler(new graphml.io.output.Serializer() {
        public void trySerialize(graphml.io.output.SerializationRequest ctx) throws SerializationException {
          dispatchWriteCallbacks(ctx);
        }
      });
    } catch (Throwable e) {
      // The original Throwable, checked or unchecked, propagates unchanged, without wrapping.
      throw rethrow(e);
    }
  }
  
  /**
   * Runs after writer data and before writeNamespaces and writeSchemaLocationInfo, so a property
   * put here under "ToplevelNamespaces" or "SchemaLocations" is overwritten by those later steps.
   */
  protected void writeGraphAttributes(app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx) {}

  /*
   * The steps a subclass sets a write up with, in this order before anything is written:
   * properties, lookups, value serializers, then the serialization handlers added to this handler,
   * key writers and the writers of the group structure.
   */
  protected void registerWriteProperties(app.base.Digraph graph, graphml.io.output.WriterSetup setup) {}

  protected void registerWriterObjects(app.base.Digraph graph, graphml.io.output.WriterSetup setup) {}

  protected void registerValueWriters(app.base.Digraph graph, graphml.io.output.WriterSetup setup) {}

  protected void registerWriters(app.base.Digraph graph, graphml.io.output.WriterSetup setup) {}

  protected void registerFolderWriters(app.base.Digraph graph, graphml.io.output.WriterSetup setup) {}

  /*
   * The steps a subclass sets a parse up with, in this order before anything is read: properties,
   * lookups, value readers, then the deserialization handlers added to this handler, key
   * handlers and the readers of the group structure.
   */
  protected void registerParseProperties(app.base.Digraph graph, graphml.io.input.ParseSetup setup) {}

  protected void registerConfigurationHandlers(app.base.Digraph graph, graphml.io.input.ParseSetup setup) {}

  protected void registerValueReaders(app.base.Digraph graph, graphml.io.input.ParseSetup setup) {}

  protected void registerParseObjects(app.base.Digraph graph, graphml.io.input.ParseSetup setup) {}

  protected void registerFolderReaders(app.base.Digraph graph, graphml.io.input.ParseSetup setup) {}

  /** What makes the nodes and edges of a read; null leaves it to createGraphElementFactory. */
  protected graphml.io.input.ObjectParser createObjectParser(graphml.io.input.ParseSetup setup, app.base.Digraph graph) {
    return null;
  }

  /** Deserialization handlers are asked newest first, after the value readers of a parse. */
  public void addDeserializationHandler(graphml.io.input.DeserializationHandler handler) {
    // Insertion at index 0 keeps the newest handler first: adding A and then B gives [B, A], and
    // configureParser registers B before A.
    this.deserializationHandlers.add(0, handler);
  }

  /** Serialization handlers are asked newest first, after the value serializers of a write. */
  public void addSerializationHandler(graphml.io.output.ObjectSerializer handler) {
    // Insertion at index 0 means adding A and then B gives [B, A], and configureWriteContext
    // registers B before A.
    this.serializationHandlers.add(0, handler);
  }
  
  /**
   * The comment text ends with the version string from LibraryVersion.get().
   */
  protected void writeHeaderComment(app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx)
  {
    // writeWriterData runs later in configureWriteContext, so a writer-data entry keyed
    // "HeaderComment" replaces this text.
    ctx.putProperty("HeaderComment", new StringBuffer().append("Created by yFiles for Java ").append(LibraryVersion.get()).toString());
  }
  
  /**
   * Values are copied into the writer's properties at the start of each write, so a change here
   * affects only writes that begin afterwards.
   */
  public void putWriterData(Object key, Object value) { this.writerData.put(key, value); }
  
  public void removeWriterData(Object key) {
    this.writerData.remove(key);
  }
  
  public Object getWriterData(Object key) {
    return this.writerData.get(key);
  }
  
  /**
   * Package-private; configureWriteContext calls it after the header comment has been put. The
   * isEmpty check avoids creating an iterator when there is no data.
   */
  void writeWriterData(app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx) {
    boolean mySpace = defaultPreserveSpace;
    if (!this.writerData.isEmpty()) {
      Iterator it = this.writerData.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        ctx.putProperty(entry.getKey(), entry.getValue());
        if (mySpace) break;
      } }
  }
  
  /**
   * Subclasses can adjust the indenting writer through configureWriter before it is returned to a
   * write.
   */
  protected XmlOutput createWriter(Writer writer) throws SerializationException
  {
    graphml.io.output.IndentingXmlWriter graphmlWriter = new graphml.io.output.IndentingXmlWriter(writer);
    configureWriter(graphmlWriter);
    return graphmlWriter;
  }
  
  /**
   * The encoding string is handed to the indenting writer as given. Both public stream paths pass
   * either the caller's value or "UTF-8".
   */
  protected XmlOutput createWriter(OutputStream os, String encoding) throws SerializationException {
    graphml.io.output.IndentingXmlWriter graphmlWriter = new graphml.io.output.IndentingXmlWriter(os, encoding);
    configureWriter(graphmlWriter);
    return graphmlWriter;
  }
  
  /**
   * No-op hook, called on every writer made by either createWriter overload.
   */
  protected void configureWriter(XmlOutput writer) {}
  
  /**
   * The entries are copied into a fresh map, so adding the default location never changes this
   * handler's schemaLocations, and each write gets its own map.
   */
  protected void writeSchemaLocationInfo(graphml.io.output.GraphMLDocumentWriter ctx) {
    boolean mySpace = defaultPreserveSpace;
    Map locations = new HashMap();
    Iterator it = this.schemaLocations.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      locations.put(entry.getKey(), entry.getValue());
      if (mySpace) return;
      if (mySpace) {
        break;
      }
    }
    // The default is added only when the caller registered nothing for the GraphML namespace; a
    // registered location is kept as it is.
    if (!locations.containsKey("http://graphml.graphdrawing.org/xmlns"))
    {
      locations.put("http://graphml.graphdrawing.org/xmlns", "http://www.yworks.com/xml/schema/graphml/1.1/ygraphml.xsd");
    }
    
    // The flag and the location map are both put, so the document writer decides whether to emit
    // the locations.
    ctx.putProperty("WriteSchemaLocations", Boolean.valueOf(getWriteSchemaLocations()));
    ctx.putProperty("SchemaLocations", locations);
  }
  
  /**
   * Builds the top-level namespace map for one write from the registered prefixes, then fills in
   * defaults for missing namespaces. With nothing registered, the GraphML namespace gets the empty
   * prefix, "GraphMLRootPrefix" is "", and the four other namespaces get "y", "java", "sys" and
   * "x".
   */
  protected void writeNamespaces(graphml.io.output.GraphMLDocumentWriter ctx) { boolean mySpace = defaultPreserveSpace;
    
    Map namespaces = new HashMap();
    Iterator it = this.namespacePrefixes.entrySet().iterator();
    defaults: {
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        String namespace = (String)entry.getKey();
        String prefix = (String)entry.getValue();
        namespaces.put(namespace, prefix);
        if ("http://graphml.graphdrawing.org/xmlns".equals(namespace)) {
          if (mySpace) break defaults;
          // Only a non-empty prefix becomes the root prefix. A registered empty or null prefix
          // leaves "GraphMLRootPrefix" unset, because the default step for this namespace is
          // skipped when the key is present.
          if ((prefix != null) && (prefix.length() > 0))
          {
            ctx.putProperty("GraphMLRootPrefix", prefix);
            if (mySpace) {
              break;
            }
          }
        }
      }
      if (!namespaces.containsKey("http://www.yworks.com/xml/graphml"))
      {
        namespaces.put("http://www.yworks.com/xml/graphml", "y");
      }
      
      // Only an unregistered GraphML namespace is made the default namespace, and its root prefix
      // is then set to "".
      if (!namespaces.containsKey("http://graphml.graphdrawing.org/xmlns"))
      {
        namespaces.put("http://graphml.graphdrawing.org/xmlns", "");
        ctx.putProperty("GraphMLRootPrefix", "");
      }
      
      if (!namespaces.containsKey("http://www.yworks.com/xml/yfiles-common/1.0/java"))
      {
        namespaces.put("http://www.yworks.com/xml/yfiles-common/1.0/java", "java");
      }
      
      if (!namespaces.containsKey("http://www.yworks.com/xml/yfiles-common/markup/primitives/2.0"))
      {
        namespaces.put("http://www.yworks.com/xml/yfiles-common/markup/primitives/2.0", "sys");
      }
      
      if (!namespaces.containsKey("http://www.yworks.com/xml/yfiles-common/markup/2.0"))
      {
        namespaces.put("http://www.yworks.com/xml/yfiles-common/markup/2.0", "x");
      }
    }
    
    ctx.putProperty("ToplevelNamespaces", namespaces);
    if (app.base.Digraph.i != 0)
      defaultPreserveSpace = (!mySpace);
  }
  
  protected void writeGraphHeader(app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx) {}
  
  protected void writeGraphBody(app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx) {}
  
  /**
   * The same shared listener list is attached to each write, so listener changes between writes
   * carry over.
   */
  protected void registerWriteListeners(app.base.Digraph graph, graphml.io.output.GraphMLDocumentWriter ctx)
  {
    ctx.getListeners().addListener(this.writeListenerList);
  }
  
  /**
   * Newest first, so key writers from the mapping registered last are added before earlier ones.
   */
  public void addWriteHandler(graphml.io.output.KeyWriterProvider handler) {
    this.writeHandlers.add(0, handler);
  }
  
  /**
   * List.remove drops only the first equal entry, so a handler added twice is still consulted
   * once.
   */
  public void removeWriteHandler(graphml.io.output.KeyWriterProvider handler) {
    if (this.writeHandlers != null) {
      this.writeHandlers.remove(handler);
    }
  }
  
  /**
   * Iterating over an ArrayList copy lets a handler add or remove handlers during notification
   * without a ConcurrentModificationException. Such changes take effect at the next notification.
   */
  protected void notifyWriteHandlers(graphml.io.output.KeyWriterRegistry ctx) throws SerializationException {
    boolean mySpace = defaultPreserveSpace;
    if (this.writeHandlers != null) {
      Iterator it = new ArrayList(this.writeHandlers).iterator();
      while (it.hasNext()) {
        graphml.io.output.KeyWriterProvider handler = (graphml.io.output.KeyWriterProvider)it.next();
        handler.addKeyWriters(ctx);
        if (mySpace) break;
      }
    }
  }
  
  /**
   * Subclasses can override this to wrap or replace the dispatch that the provider installed by
   * configureWriteContext triggers.
   */
  protected void dispatchWriteHandlers(graphml.io.output.KeyWriterRegistry ctx0)
    throws SerializationException
  { notifyWriteHandlers(ctx0); }
  
  /**
   * Newest first, so the callback added last gets the first chance to handle a request.
   */
  public void addWriteCallback(graphml.io.output.Serializer callback) {
    this.writeCallbacks.add(0, callback);
  }
  
  public void removeWriteCallback(graphml.io.output.Serializer callback) {
    if (this.writeCallbacks != null) {
      this.writeCallbacks.remove(callback);
    }
  }
  
  /**
   * A request already handled before this call reaches no callback, and iteration stops as soon as
   * one callback handles it.
   */
  protected void notifyWriteCallbacks(graphml.io.output.SerializationRequest ctx) throws SerializationException {
    if (this.writeCallbacks != null) {
      Iterator it = new ArrayList(this.writeCallbacks).iterator();
      while ((!ctx.isHandled()) && (it.hasNext())) {
        graphml.io.output.Serializer callback = (graphml.io.output.Serializer)it.next();
        callback.trySerialize(ctx);
        if (ctx.isHandled()) break;
      }
    }
  }
  
  protected void dispatchWriteCallbacks(graphml.io.output.SerializationRequest ctx) throws SerializationException
  {
    notifyWriteCallbacks(ctx);
  }
  
  public void addWriteListenerList(WriteEventHandler listener) {
    this.writeListenerList.addListener(listener);
  }
  
  public void removeWriteListenerList(WriteEventHandler listener) {
    this.writeListenerList.removeListener(listener);
  }
  
  /**
   * The stream is checked before the graph. The stream is read by the loader only after the parser
   * and factory are ready.
   */
  public void read(final app.base.Digraph graph, final InputStream stream) throws DeserializationException {
    if (stream == null) {
      throw new IllegalArgumentException("stream must not be null");
    }
    if (graph == null) {
      throw new IllegalArgumentException("graph must not be null");
    }
    
    // The loader defers the choice of input source until readGraph has built the parser and
    // factory, so both read overloads share one setup path.
    readGraph(graph, new GraphLoader() {
      public void load(app.base.Digraph target, graphml.io.input.GraphMLParser reader, graphml.io.input.GraphElementFactory ctx) throws DeserializationException {
        reader.parse(stream, target, ctx);
      }
    }, null);
  }
  
  /**
   * Same setup path as the stream overload, with the parser reading an existing DOM Document
   * instead.
   */
  public void read(final app.base.Digraph graph, final Document doc) throws DeserializationException {
    if (doc == null) {
      throw new IllegalArgumentException("doc must not be null");
    }
    if (graph == null) {
      throw new IllegalArgumentException("graph must not be null");
    }
    
    readGraph(graph, new GraphLoader()
      {
        public void load(app.base.Digraph target, graphml.io.input.GraphMLParser reader, graphml.io.input.GraphElementFactory ctx) throws DeserializationException {
          reader.parse(doc, target, ctx);
        }
      }, null);
  }
  
  /**
   * When schema validation is enabled, the target graph is cleared before loading begins.
   */
  private void readGraph(app.base.Digraph graph, GraphLoader loader, URL location)
    throws DeserializationException
  {
    // The parser is fully configured before the graph is cleared, so an exception during
    // configuration leaves the graph unchanged.
    graphml.io.input.GraphMLParser reader = createReader(graph);
    if (location != null) {
      reader.putProperty("DocumentLocation", location);
    }
    if (getValidateSchema()) {
      graph.clear();
    }
    // The parser itself is passed as the ParseSetup. The default createObjectParser returns null,
    // which leads to createGraphElementFactory and a DefaultGraphElementFactory.
    graphml.io.input.GraphElementFactory factory = createObjectParser(reader, graph);
    loader.load(graph, reader, factory != null ? factory : createGraphElementFactory(reader, graph));
  }
  
  /**
   * Unrecognized types, including AttributeType.COMPLEX, fall back to the generic parser.
   */
  static graphml.io.input.DataParser createValueSerializer(AttributeType attrType)
  {
    if (AttributeType.STRING == attrType) {
      return new StringParser();
    }
    if (AttributeType.INT == attrType) {
      return new IntParser();
    }
    if (AttributeType.DOUBLE == attrType) {
      return new DoubleParser();
    }
    if (AttributeType.FLOAT == attrType) {
      return new FloatParser();
    }
    if (AttributeType.BOOLEAN == attrType) {
      return new BooleanParser();
    }
    if (AttributeType.LONG == attrType) {
      return new LongParser();
    }
    
    return new graphml.io.input.ComplexParser();
  }
  
  /**
   * Matches keys by attr.name only; type and scope are not checked. The value is decoded by the
   * parser that attrType chooses, whatever the key's own attr.type says. For example, INT applied
   * to a key holding "abc" fails in Integer.valueOf.
   */
  public void addDataParser(final String name, final app.base.ValueSetter setter, final AttributeType attrType)
  {
    try {
      addParseHandler(new graphml.io.input.InputHandlerProvider()
        {
          public void provideHandlers(InputHandlerQuery ctx) throws DeserializationException {
            if (GraphMLIOHandler.matchesName(ctx.getElement(), name)) {
              // A new parser is created for each matching element, so values from different keys
              // never share parser state, while all of them go to the one setter.
              graphml.io.input.DataParser vs = GraphMLIOHandler.createValueSerializer(attrType);
              vs.assignValueSetter(setter);
              // Passing true defers reading the key's default value until the listener registered
              // in parseValue is notified that the document has been parsed.
              GraphMLIOHandler.parseValue(ctx, vs, true);
              ctx.addHandler(vs);
            }
          }
        });
    }
    catch (Throwable e) {
      // Any Throwable from registration propagates unchanged through rethrow.
      throw rethrow(e);
    }
  }
  
  public void addDataParser(final ElementFilter filter, final app.base.ValueSetter setter, final AttributeType attrType)
  {
    try {
      addParseHandler(new graphml.io.input.InputHandlerProvider()
        {
          public void provideHandlers(InputHandlerQuery ctx) throws DeserializationException {
            if (filter.accept(ctx)) {
              graphml.io.input.DataParser vs = GraphMLIOHandler.createValueSerializer(attrType);
              vs.assignValueSetter(setter);
              GraphMLIOHandler.parseValue(ctx, vs, true);
              ctx.addHandler(vs);
            }
          } });
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
  /**
   * Matches by name and scope but not type, and routes the value to a ComplexParser built with the
   * given deserializer.
   */
  public void addDataParser(final String name, final app.base.ValueSetter setter, final AttributeScope scope, final graphml.io.input.Deserializer serializerListener)
  {
    createParseMapping(new ElementFilter() {
      public boolean accept(InputHandlerQuery ctx) {
        return (GraphMLIOHandler.matchesName(ctx.getElement(), name)) && (GraphMLIOHandler.matchesScope(ctx.getElement(), scope));
      }
      
    }, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        return setter;
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery ctx) {
        return new graphml.io.input.ComplexParser(serializerListener);
      }
      
    }, false, false);
  }
  
  /**
   * Matches name, type and scope together. A null id matches any name, because matchesName accepts
   * a null name.
   */
  public void addDataParser(final String id, final app.base.ValueSetter map, final AttributeScope domain, final AttributeType attrType)
  {
    createParseMapping(new ElementFilter() {
      public boolean accept(InputHandlerQuery pctx) {
        return (GraphMLIOHandler.matchesName(pctx.getElement(), id)) && (GraphMLIOHandler.matchesType(pctx.getElement(), attrType)) && (GraphMLIOHandler.matchesScope(pctx.getElement(), domain));
      }
      
    }, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        return map;
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery pctx) {
        return GraphMLIOHandler.createValueSerializer(attrType);
      }
      
    }, false, false);
  }
  
  /**
   * The graph being parsed is asked for the provider at every query. The filter requires it to be
   * a ValueSetter before createMap casts it, so elements whose graph lacks such a provider are
   * skipped.
   */
  public void addDataParser(final String id, final Object mapKey, final AttributeScope domain, final AttributeType attrType)
  {
    createParseMapping(new ElementFilter() {
      public boolean accept(InputHandlerQuery pctx) {
        return ((pctx.getContext().getGraph().getDataProvider(mapKey) instanceof app.base.ValueSetter)) && (GraphMLIOHandler.matchesName(pctx.getElement(), id)) && (GraphMLIOHandler.matchesType(pctx.getElement(), attrType)) && (GraphMLIOHandler.matchesScope(pctx.getElement(), domain));
      }
      
    }, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        return (app.base.ValueSetter)ctx.getContext().getGraph().getDataProvider(mapKey);
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery pctx) {
        return GraphMLIOHandler.createValueSerializer(attrType);
      }
      
    }, false, false);
  }
  
  /**
   * The caller's filter alone decides which elements match, and each match gets a new
   * ComplexParser around the same listener.
   */
  public void addDataParser(ElementFilter elementFilter, final app.base.ValueSetter map, final graphml.io.input.Deserializer listener)
  {
    createParseMapping(elementFilter, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        return map;
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery pctx) {
        return new graphml.io.input.ComplexParser(listener);
      }
      
    }, false, false);
  }
  
  /**
   * Every call returns its own ParseMapping, and values of every key with this attr.name go into
   * it, whatever their scope or type.
   */
  public graphml.io.ParseMapping createParseMapping(final String attrName, final AttributeType attrType)
  {
    final graphml.io.ParseMapping m = new graphml.io.ParseMapping();
    createParseMapping(new ElementFilter() {
      public boolean accept(InputHandlerQuery pctx) {
        return GraphMLIOHandler.matchesName(pctx.getElement(), attrName);
      }
      
    }, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        // Every matching element's value goes to the returned mapping.
        return m;
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery pctx) {
        return GraphMLIOHandler.createValueSerializer(attrType);
      }
    }, false, false);
    return m;
  }
  
  /**
   * Unlike the two-argument form, the key's scope and type must also match before values reach the
   * returned mapping.
   */
  public graphml.io.ParseMapping createParseMapping(final String attrName, final AttributeScope domain, final AttributeType attrType)
  {
    final graphml.io.ParseMapping m = new graphml.io.ParseMapping();
    createParseMapping(new ElementFilter() {
      public boolean accept(InputHandlerQuery pctx) {
        return (GraphMLIOHandler.matchesName(pctx.getElement(), attrName)) && (GraphMLIOHandler.matchesScope(pctx.getElement(), domain)) && (GraphMLIOHandler.matchesType(pctx.getElement(), attrType));
      }
      
    }, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        return m;
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery pctx) {
        return GraphMLIOHandler.createValueSerializer(attrType);
      }
    }, false, false);
    return m;
  }
  
  /**
   * The caller's filter decides which elements feed the returned mapping, and attrType picks the
   * value parser.
   */
  public graphml.io.ParseMapping createParseMapping(ElementFilter elementFilter, final AttributeType attrType)
  {
    final graphml.io.ParseMapping m = new graphml.io.ParseMapping();
    createParseMapping(elementFilter, new MapFactory() {
      public app.base.ValueSetter createMap(InputHandlerQuery ctx) {
        return m;
      }
    }, new SerializerFactory() {
      public graphml.io.input.DataParser createSerializer(InputHandlerQuery pctx) {
        return GraphMLIOHandler.createValueSerializer(attrType);
      }
    }, false, false);
    return m;
  }
  
  /**
   * Supplies the parser used for one matched element; the mapping methods create a new one on each
   * call.
   */
  interface SerializerFactory
  {
    public abstract graphml.io.input.DataParser createSerializer(InputHandlerQuery query);
  }
  
  /**
   * Installs a parse handler that, for each element accepted by the filter, builds a fresh
   * serializer, takes the target map from the factory, parses the value, and registers the
   * serializer with the context unless skipRegistration is set.
   */
  private graphml.io.ParseMapping createParseMapping(final ElementFilter filter, final MapFactory mf, final SerializerFactory sf, final boolean parseImmediately, final boolean skipRegistration)
  {
    try
    {
      graphml.io.ParseMapping m = new graphml.io.ParseMapping();
      addParseHandler(new graphml.io.input.InputHandlerProvider() {
        public void provideHandlers(InputHandlerQuery pctx) throws DeserializationException {
          // The parser is created before the target map. A null map ends handling for this element
          // without registering anything, so the new parser is dropped.
          if (filter.accept(pctx)) {
            graphml.io.input.DataParser vs = sf.createSerializer(pctx);
            app.base.ValueSetter map = mf.createMap(pctx);
            if (map == null) {
              return;
            }
            vs.assignValueSetter(map);
            // The method is private, and every call to it passes false for parseImmediately, so
            // values are always read through the deferred listener path.
            GraphMLIOHandler.parseValue(pctx, vs, !parseImmediately);
            if (!skipRegistration) {
              pctx.addHandler(vs);
            }
          }
        } });
      return m;
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
  /**
   * A null attrName matches any element. A missing attr.name is read as "", so requesting ""
   * matches keys that have no name.
   */
  public static boolean matchesName(Element attr, String attrName)
  {
    String actualName = getAttributeName(attr);
    if (attrName == null) {
      return true;
    }
    return attrName.equals(actualName);
  }
  
  /**
   * Reversed from matchesName: an element without an attr.uri matches any requested URI, including
   * null. An element with one matches only an equal string, so a null request fails.
   */
  public static boolean matchesUri(Element attr, String attrUri)
  {
    String actualUri = getAttributeUri(attr);
    if (actualUri == null) {
      return true;
    }
    return actualUri.equals(attrUri);
  }
  
  /**
   * When getDataType returns null the element matches any type. A missing attr.type is reported as
   * AttributeType.COMPLEX rather than null, so it matches only AttributeType.COMPLEX.
   */
  public static boolean matchesType(Element attr, AttributeType attrType)
  {
    AttributeType actualType = getDataType(attr);
    if (actualType == null) {
      return true;
    }
    return attrType == actualType;
  }
  
  /**
   * AttributeScope.ALL as the requested scope matches any element. AttributeScope.GRAPHML matches elements whose 'for' attribute
   * is AttributeScope.GRAPHML or is missing, since getDataFor reports a missing attribute as AttributeScope.ALL. Any other scope
   * must match exactly.
   */
  public static boolean matchesScope(Element attr, AttributeScope scope)
  {
    if (scope == AttributeScope.ALL) return true;
    if (scope == AttributeScope.GRAPHML) {
      AttributeScope actualScope = getDataFor(attr);
      return (actualScope == AttributeScope.ALL) || (actualScope == AttributeScope.GRAPHML);
    }
    
    return scope == getDataFor(attr);
  }
  
  public interface ElementFilter {
    public abstract boolean accept(InputHandlerQuery query);
  }
  
  /**
   * Reads the 'for' attribute, upper-cased with Locale.US so the lookup does not depend on the
   * default locale. A missing attribute yields AttributeScope.ALL.
   */
  public static AttributeScope getDataFor(Element attr) {
    Attr dataFor = attr.getAttributeNode("for");
    if (dataFor == null) {
      return AttributeScope.ALL;
    }
    return AttributeScope.fromName(dataFor.getNodeValue().toUpperCase(Locale.US));
  }
  
  /**
   * A missing attr.type yields AttributeType.COMPLEX. A present value is upper-cased with Locale.US before lookup.
   */
  public static AttributeType getDataType(Element attr) {
    Attr type = attr.getAttributeNode("attr.type");
    if (type == null) {
      return AttributeType.COMPLEX;
    }
    return AttributeType.fromName(type.getNodeValue().toUpperCase(Locale.US));
  }
  
  public static String getAttributeName(Element attr) {
    // "" stands in for a missing attr.name, so callers never get null here.
    Attr attrName = attr.getAttributeNode("attr.name");
    if (attrName == null) {
      return "";
    }
    return attrName.getNodeValue();
  }
  
  public static String getAttributeUri(Element attr) {
    // Only the namespaced attr.uri attribute is found. An un-namespaced "attr.uri" attribute gives
    // null, which matchesUri treats as matching anything.
    Attr attrUri = attr.getAttributeNodeNS("http://www.yworks.com/xml/yfiles-common/2.0", "attr.uri");
    
    if (attrUri == null) {
      return null;
    }
    return attrUri.getNodeValue();
  }
  
  /**
   * The fallback factory, used only when createObjectParser returns null.
   */
  protected graphml.io.input.GraphElementFactory createGraphElementFactory(graphml.io.input.GraphMLParser reader, app.base.Digraph graph) { return new graphml.io.input.DefaultGraphElementFactory(); }
  
  /**
   * A new parser is built and fully configured for each read, so registrations made between reads
   * apply to the next read.
   */
  protected graphml.io.input.GraphMLParser createReader(app.base.Digraph graph) {
    graphml.io.input.GraphMLParser reader = new graphml.io.input.GraphMLParser();
    configureParser(graph, reader);
    return reader;
  }
  
  /**
   * Parser data is copied after registerParseProperties and readPrologue, so its entries override
   * properties of the same key set there. The dispatchers for parse listeners and parse handlers
   * are added last, after every subclass hook and the handler-level deserializers.
   */
  protected void configureParser(final app.base.Digraph graph, graphml.io.input.GraphMLParser reader) {
    // the listener registrations may throw checked exceptions that this method does not declare
    try {
      registerParseProperties(graph, reader);
      registerConfigurationHandlers(graph, reader);
      registerValueReaders(graph, reader);
      // The list is newest first, so the deserializer added last is registered first.
      for (Object handler : deserializationHandlers) {
        reader.addDeserializationHandler((graphml.io.input.Deserializer) handler);
      }
      registerParseObjects(graph, reader);
      registerFolderReaders(graph, reader);

      readPrologue(graph, reader);
      
      readParserData(graph, reader);
      
      readHeaderInfo(graph, reader);
      
      readGraphInfo(graph, reader);
      
      readBodyInfo(graph, reader);
      
      registerParseListeners(graph, reader);
      
      // The parse-listener list is read through dispatchParseListeners on each deserialization
      // request, not at configuration time.
      reader.addDeserializationHandler(new graphml.io.input.Deserializer() {
        public void tryDeserialize(graphml.io.input.DeserializationRequest ctx) throws DeserializationException {
          dispatchParseListeners(ctx);
        }
      });
      
      // Parse handlers are looked up on each input-handler query, so the current contents of the
      // list are used.
      reader.addInputHandlerProvider(new graphml.io.input.InputHandlerProvider() {
        public void provideHandlers(InputHandlerQuery ctx) throws DeserializationException {
          dispatchParseHandlers(ctx);
        }
      });
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }
  
  /**
   * The same shared list is attached to every parser, so listener changes between reads carry
   * over.
   */
  protected void registerParseListeners(app.base.Digraph graph, graphml.io.input.GraphMLParser reader)
  {
    reader.getListeners().addListener(this.parseListenerList);
  }
  
  protected void readGraphInfo(app.base.Digraph graph, graphml.io.input.GraphMLParser reader) {}
  
  protected void readBodyInfo(app.base.Digraph graph, graphml.io.input.GraphMLParser reader) {}
  
  // Parses the element's value either right away or, when deferred, once the
  // registered listener is notified; the listener then removes itself.
  static void parseValue(InputHandlerQuery ctx, final graphml.io.input.InputHandler serializer, boolean deferred) throws DeserializationException {
    // Captured as finals so the deferred listener still has this element and context when the
    // document-parsed event arrives.
    final graphml.io.input.ParseContext parseContext = ctx.getContext();
    final Element element = ctx.getElement();
    if (deferred) {
      graphml.io.input.ParseEventAdapter listener = new graphml.io.input.ParseEventAdapter() {
        public void onDocumentParsed(ParseEventInfo event) throws DeserializationException {
          serializer.readDefault(parseContext, element);
          // Removing itself means later document-parsed events on this context do not read this
          // element again.
          parseContext.getListeners().removeListener(this);
        }
      };
      parseContext.getListeners().addListener(listener);
      if (!defaultPreserveSpace) {
        return;
      }
    }
    serializer.readDefault(parseContext, element);
  }
  
  protected void readHeaderInfo(app.base.Digraph graph, graphml.io.input.GraphMLParser reader) {}
  
  protected void readPrologue(app.base.Digraph graph, graphml.io.input.GraphMLParser reader) {}
  
  /**
   * Values are copied into the parser's properties at the start of each read, so a change here
   * affects only reads that begin afterwards.
   */
  public void putParserData(Object key, Object value) {
    this.parserData.put(key, value);
  }
  
  public void removeParserData(Object key) {
    this.parserData.remove(key);
  }
  
  public Object getParserData(Object key) {
    return this.parserData.get(key);
  }
  
  /**
   * Package-private; configureParser calls it after registerParseProperties and readPrologue, so
   * these entries win over properties of the same key put there.
   */
  void readParserData(app.base.Digraph graph, graphml.io.input.GraphMLParser reader) {
    boolean mySpace = defaultPreserveSpace;
    if (!this.parserData.isEmpty()) {
      Iterator it = this.parserData.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        reader.putProperty(entry.getKey(), entry.getValue());
        if (mySpace) break;
      }
    }
  }
  
  /**
   * Appended, so parse handlers run in the order they were added, unlike the newest-first write
   * handlers.
   */
  public void addParseHandler(graphml.io.input.InputHandlerProvider handler) {
    this.parseHandlers.add(handler);
  }
  
  public void removeParseHandler(graphml.io.input.InputHandlerProvider handler) {
    if (this.parseHandlers != null) {
      this.parseHandlers.remove(handler);
    }
  }
  
  /**
   * A snapshot copy is iterated, so a handler may change the list during notification; the change
   * is seen at the next query.
   */
  protected void notifyParseHandlers(InputHandlerQuery ctx) throws DeserializationException {
    boolean mySpace = defaultPreserveSpace;
    if (this.parseHandlers != null) {
      Iterator it = new ArrayList(this.parseHandlers).iterator();
      while (it.hasNext()) {
        graphml.io.input.InputHandlerProvider handler = (graphml.io.input.InputHandlerProvider)it.next();
        handler.provideHandlers(ctx);
        if (mySpace) break;
      }
    }
  }
  
  protected void dispatchParseHandlers(InputHandlerQuery ctx) throws DeserializationException
  {
    notifyParseHandlers(ctx);
  }
  
  /**
   * Newest first, so the listener added last is asked first for a result.
   */
  public void addParseListener(graphml.io.input.Deserializer listener) {
    this.parseListeners.add(0, listener);
  }
  
  public void removeParseListener(graphml.io.input.Deserializer listener) {
    if (this.parseListeners != null) {
      this.parseListeners.remove(listener);
    }
  }
  
  /**
   * A request that already has a result reaches no listener, and iteration stops at the first
   * listener that produces one.
   */
  protected void notifyParseListeners(graphml.io.input.DeserializationRequest ctx) throws DeserializationException {
    if (this.parseListeners != null) {
      Iterator it = new ArrayList(this.parseListeners).iterator();
      while ((!ctx.hasResult()) && (it.hasNext())) {
        graphml.io.input.Deserializer listener = (graphml.io.input.Deserializer)it.next();
        listener.tryDeserialize(ctx);
        if (ctx.hasResult()) break;
      }
    }
  }
  
  protected void dispatchParseListeners(graphml.io.input.DeserializationRequest ctx) throws DeserializationException
  {
    notifyParseListeners(ctx);
  }
  
  /**
   * Event listeners go to the shared list, which forwards parse events to them in the order they
   * were added.
   */
  public void addParseListenerList(ParseEventHandler listener) {
    this.parseListenerList.addListener(listener);
  }
  
  public void removeParseListenerList(ParseEventHandler listener) {
    this.parseListenerList.removeListener(listener);
  }
  
  /**
   * The cast to the type variable is erased, so nothing is checked at run time and the original
   * Throwable, even a checked one, is thrown unchanged. T is inferred as an unchecked type at the
   * call sites. The RuntimeException return type lets callers write "throw rethrow(e)", so the
   * compiler sees that the branch ends.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
  
  /**
   * Boolean.valueOf gives true only for "true" in any letter case. "yes", "1" or " true" give
   * false, without an error.
   */
  public static class BooleanParser extends graphml.io.input.DataParser
  {
    public BooleanParser() {}
    
    protected Object decodeValue(graphml.io.input.ParseContext pctx, Node element)
      throws DeserializationException
    {
      // normalize merges adjacent text nodes, so text split into "tr" and "ue" is read as "true"
      // from the first child.
      element.normalize();
      Node child = element.getFirstChild();
      // An empty element, or one whose first child is not text (for example, a nested element), is
      // rejected with a DeserializationException.
      if ((child != null) && (child.getNodeType() == Node.TEXT_NODE)) {
        return Boolean.valueOf(child.getNodeValue()); }
      throw new DeserializationException("Invalid child content for value type bool");
    }
    
    protected void storeValue(graphml.io.input.ParseContext pctx, Object key, Object value)
    {
      getValueSetter().setBool(key, ((Boolean)value).booleanValue());
    }
  }
  
  /**
   * There is no storeValue override, so storing the text is left to DataParser.
   */
  public static class StringParser extends graphml.io.input.DataParser
  {
    public StringParser() {}
    
    protected Object decodeValue(graphml.io.input.ParseContext pctx, Node element)
      throws DeserializationException
    {
      return graphml.io.input.GraphMLParser.getText(element);
    }
  }
  
  public static class FloatParser extends graphml.io.input.DataParser
  {
    public FloatParser() {}
    
    protected Object decodeValue(graphml.io.input.ParseContext pctx, Node element)
      throws DeserializationException
    {
      // Merges adjacent text nodes so the first child holds the whole value.
      element.normalize();
      Node child = element.getFirstChild();
      if ((child != null) && (child.getNodeType() == Node.TEXT_NODE)) {
        // Float.valueOf accepts surrounding whitespace and exponents, so " 1e3 " gives 1000.0.
        // Malformed text throws NumberFormatException instead of DeserializationException.
        return Float.valueOf(child.getNodeValue()); }
      throw new DeserializationException("Invalid child content for value type float");
    }
    
    protected void storeValue(graphml.io.input.ParseContext pctx, Object key, Object value)
    {
      // The float is widened to double for setDouble. For example, "0.1" is stored as
      // 0.10000000149011612.
      getValueSetter().setDouble(key, ((Float)value).floatValue());
    }
  }
  
  public static class DoubleParser extends graphml.io.input.DataParser
  {
    public DoubleParser() {}
    
    protected Object decodeValue(graphml.io.input.ParseContext ctx, Node element)
      throws DeserializationException
    {
      element.normalize();
      Node child = element.getFirstChild();
      if ((child != null) && (child.getNodeType() == Node.TEXT_NODE)) {
        // Double.valueOf also accepts surrounding whitespace. Malformed text throws
        // NumberFormatException rather than DeserializationException.
        return Double.valueOf(child.getNodeValue()); }
      throw new DeserializationException("Invalid child content for value type double");
    }
    
    protected void storeValue(graphml.io.input.ParseContext ctx, Object key, Object value)
    {
      getValueSetter().setDouble(key, ((Double)value).doubleValue());
    }
  }
  
  public static class LongParser extends graphml.io.input.DataParser
  {
    public LongParser() {}
    
    protected Object decodeValue(graphml.io.input.ParseContext pctx, Node element)
      throws DeserializationException
    {
      element.normalize();
      Node child = element.getFirstChild();
      if ((child != null) && (child.getNodeType() == Node.TEXT_NODE)) {
        // The value is parsed as a long, so the full long range is accepted.
        return Long.valueOf(child.getNodeValue()); }
      throw new DeserializationException("Invalid child content for value type long");
    }
    
    /**
     * There is no typed setter call here; storing is left to the DataParser implementation.
     */
    protected void storeValue(graphml.io.input.ParseContext pctx, Object key, Object value)
      throws DeserializationException
    {
      super.storeValue(pctx, key, value);
    }
  }
  
  public static class IntParser extends graphml.io.input.DataParser
  {
    public IntParser() {}
    
    protected Object decodeValue(graphml.io.input.ParseContext pctx, Node element)
      throws DeserializationException
    {
      element.normalize();
      Node child = element.getFirstChild();
      if ((child != null) && (child.getNodeType() == Node.TEXT_NODE)) {
        // Integer.valueOf does not trim whitespace, so " 7" fails. "2147483648", one past the int
        // maximum, also throws NumberFormatException.
        return Integer.valueOf(child.getNodeValue()); }
      throw new DeserializationException("Invalid child content for value type int");
    }
    
    protected void storeValue(graphml.io.input.ParseContext pctx, Object key, Object value)
    {
      getValueSetter().setInt(key, ((Integer)value).intValue());
    }
  }
  
  /**
   * Starts with a null default value, so write-default is off until a non-null default is stored.
   */
  public static class StringDataWriter extends graphml.io.output.DataWriter {
    public StringDataWriter(String id, AttributeScope domain) {
      super(id, domain, AttributeType.STRING);
      storeDefaultValue(null);
      setWriteDefault(false);
    }
    
    /**
     * A non-null default enables the flag set through setWriteDefault, and a null default clears it; with
     * defaultPreserveSpace set, the flag ends up cleared in both cases.
     */
    public void storeDefaultValue(Object defaultValue) {
      super.storeDefaultValue(defaultValue);
      if (defaultValue != null) {
        setWriteDefault(true);
        if (!GraphMLIOHandler.defaultPreserveSpace) {
          return;
        }
      }
      setWriteDefault(false);
    }
    
    /**
     * A null value writes no characters.
     */
    protected void writeValue(graphml.io.output.WriteContext ctx, Object value) {
      if (value != null) {
        ctx.getOutput().writeString((String)value);
      }
    }
  }
  
  public static class BooleanDataWriter extends graphml.io.output.DataWriter {
    public BooleanDataWriter(String id, AttributeScope domain) {
      super(id, domain, AttributeType.BOOLEAN);
    }
    
    /**
     * The provider's boolean is autoboxed, so writeValue prints "true" or "false".
     */
    protected Object getValue(graphml.io.output.WriteContext ctx, Object object)
    {
      return getProvider().getBool(object);
    }
    
    protected void writeValue(graphml.io.output.WriteContext ctx, Object value) {
      ctx.getOutput().writeCharacters(value.toString());
    }
  }
  
  public static class DoubleDataWriter extends graphml.io.output.DataWriter {
    public DoubleDataWriter(String id, AttributeScope domain) {
      super(id, domain, AttributeType.DOUBLE);
    }
    
    protected Object getValue(graphml.io.output.WriteContext ctx, Object object)
    {
      // Double.toString formats the value. For example, 10000000 is written as "1.0E7" and 0.5 as
      // "0.5".
      return new Double(getProvider().getDouble(object));
    }
    
    protected void writeValue(graphml.io.output.WriteContext ctx, Object value) {
      ctx.getOutput().writeCharacters(value.toString());
    }
  }
  
  public static class FloatDataWriter extends graphml.io.output.DataWriter
  {
    public FloatDataWriter(String id, AttributeScope domain) {
      super(id, domain, AttributeType.FLOAT);
    }
    
    protected Object getValue(graphml.io.output.WriteContext ctx, Object object)
    {
      // The provider's double is narrowed to float. For example, 1.0/3 is written as "0.33333334".
      return new Float(getProvider().getDouble(object));
    }
    
    protected void writeValue(graphml.io.output.WriteContext ctx, Object value) {
      ctx.getOutput().writeCharacters(value.toString());
    }
  }
  
  public static class LongDataWriter extends graphml.io.output.DataWriter {
    public LongDataWriter(String id, AttributeScope domain) {
      super(id, domain, AttributeType.LONG);
    }
    
    /**
     * A stored number is widened to a Long, so a long keeps its full range; anything else is read
     * through the provider's getInt, the same one the int writer uses.
     */
    protected Object getValue(graphml.io.output.WriteContext ctx, Object object) {
      Object value = getProvider().get(object);
      // Example: a stored Double 2.9 becomes 2 through longValue, which truncates, while a stored
      // Long keeps its full range.
      return Long.valueOf(value instanceof Number ? ((Number) value).longValue() : getProvider().getInt(object));
    }
    
    protected void writeValue(graphml.io.output.WriteContext ctx, Object value) {
      ctx.getOutput().writeCharacters(value.toString());
    }
  }
  
  public static class IntDataWriter extends graphml.io.output.DataWriter {
    public IntDataWriter(String id, AttributeScope domain) {
      super(id, domain, AttributeType.INT);
    }
    
    protected Object getValue(graphml.io.output.WriteContext ctx, Object object)
    {
      // The provider's int is boxed so writeValue can print it in decimal.
      return new Integer(getProvider().getInt(object));
    }
    
    protected void writeValue(graphml.io.output.WriteContext ctx, Object value) {
      ctx.getOutput().writeCharacters(value.toString());
    }
  }
  
  /**
   * Forwards each parse event to its listeners in the order they were added. The single instance
   * owned by a handler is attached to every parser that handler creates.
   */
  static class ParseListenerList
    implements ParseListenerMarker, ParseEventHandler
  {
    private List listeners = new LinkedList();
    
    public ParseListenerList() {}
    
    public void onGraphMLParsing(ParseEventInfo event) throws DeserializationException { boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        // Each event iterates over a copy, so a listener may add or remove listeners while
        // handling it; the change is seen from the next event on.
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onGraphMLParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDocumentParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onDocumentParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphMLParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onGraphMLParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onGraphParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onGraphParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onNodeParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onNodeParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onNodeParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onNodeParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onEdgeParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onEdgeParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDocumentParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onDocumentParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onEdgeParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onEdgeParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onPortParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onPortParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onPortParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onPortParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDataParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onDataParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDataParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onDataParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onKeyParsing(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onKeyParsing(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onKeyParsed(ParseEventInfo event) throws DeserializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          ParseEventHandler listener = (ParseEventHandler)it.next();
          listener.onKeyParsed(event);
          if (mySpace) break;
        }
      }
    }
    
    /**
     * Duplicates are allowed, so a listener added twice receives each event twice.
     */
    public void addListener(ParseEventHandler listener) {
      this.listeners.add(listener);
    }
    
    /**
     * Removes only the first occurrence of a listener added more than once.
     */
    public void removeListener(ParseEventHandler listener) {
      this.listeners.remove(listener);
    }
  }
  
  /**
   * Forwards each write event to its listeners in the order they were added. The single instance
   * owned by a handler is attached to every document writer that handler creates.
   */
  static class WriteListenerList implements graphml.io.output.WriteListenerMarker, WriteEventHandler
  {
    private List listeners = new LinkedList();
    
    public WriteListenerList() {}
    
    public void onDocumentWriting(graphml.io.output.WriteEventInfo event) throws SerializationException { boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        // Each event iterates over a copy, so a listener may change the list while handling it;
        // the change is seen from the next event on.
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onDocumentWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDocumentWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onDocumentWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphMLWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onGraphMLWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphMLWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onGraphMLWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onGraphWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onGraphWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onGraphWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onNodeWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onNodeWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onNodeWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onNodeWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onEdgeWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onEdgeWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onEdgeWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onEdgeWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onPortWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onPortWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onPortWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onPortWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDataWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onDataWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onDataWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onDataWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onKeyWriting(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onKeyWriting(event);
          if (mySpace) break;
        }
      }
    }
    
    public void onKeyWritten(graphml.io.output.WriteEventInfo event) throws SerializationException {
      boolean mySpace = GraphMLIOHandler.defaultPreserveSpace;
      if (this.listeners != null) {
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
          WriteEventHandler listener = (WriteEventHandler)it.next();
          listener.onKeyWritten(event);
          if (mySpace) break;
        }
      }
    }
    
    /**
     * Duplicates are allowed, so a listener added twice receives each event twice.
     */
    public void addListener(WriteEventHandler listener) {
      this.listeners.add(listener);
    }
    
    /**
     * Removes only the first occurrence of a listener added more than once.
     */
    public void removeListener(WriteEventHandler listener) {
      this.listeners.remove(listener);
    }
  }
  
  /**
   * Supplies the setter for one matched element. Returning null makes the parse mapping skip that
   * element.
   */
  interface MapFactory {
    public abstract app.base.ValueSetter createMap(InputHandlerQuery query);
  }
  
  /**
   * Decides whether a mapping adds a key writer at all; every filter created in this class accepts
   * every registry.
   */
  private interface WriteElementFilter { public abstract boolean accept(graphml.io.output.KeyWriterRegistry registry); }
  
  /**
   * Picks the provider for a mapping. A null result means addMapping registers no key writer.
   */
  private interface ValueSelector {
    public abstract app.base.Provider select(graphml.io.output.KeyWriterRegistry registry);
  }
  
  /**
   * Lets readGraph handle setup, clearing and factory choice the same way for stream input and DOM
   * input.
   */
  private static abstract interface GraphLoader
  {
    public abstract void load(app.base.Digraph graph, graphml.io.input.GraphMLParser reader, graphml.io.input.GraphElementFactory ctx)
      throws DeserializationException;
  }
  
  /**
   * Called once for every addKeyWriters request whose filter accepts, before the selector is
   * consulted.
   */
  private interface WriteSerializerFactory { public abstract graphml.io.output.DataWriter createSerializer(graphml.io.output.KeyWriterRegistry registry);
  }
}
