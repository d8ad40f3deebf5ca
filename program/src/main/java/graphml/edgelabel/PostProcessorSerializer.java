/*
 * Writes the graph's post-processing commands as a Postprocessors element in the graphml
 * namespace. readProcessors fetches them from the graph's provider registered under
 * PROCESSORS_DPKEY and turns a single ModuleCommand into a one-element list. writeProcessors then
 * emits one Processor element per command, naming its class and listing each of its settings as an
 * Option name/value pair.
 */
package graphml.edgelabel;

import graphml.io.output.AbstractSerializer;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.KeyDescriptor;
import graphml.io.output.ObjectType;
import graphml.io.output.SerializationException;
import graphml.io.AttributeScope;

import app.base.Digraph;
import app.base.Provider;
import layout.router.ModuleCommand;
import app.table.PropertiesWriter;
import app.table.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PostProcessorSerializer extends AbstractSerializer {
	/**
	   * Key for the data provider that holds the post processors.
       * <p>
       * This provider is expected to return either a {@link ModuleCommand}
       * or a {@link List} of it objects when asked for the graph.
       * </p>
	   */
	  public static final Object PROCESSORS_DPKEY = 
		  "yext.graphml.processor.PostProcessorOutputHandler#PROCESSORS_DPKEY";

	/**
	 * Creates and initializes a new instance of PostProcessorSerializer.
	 */
	public PostProcessorSerializer() {
		// There is no default value, the data is not optional, and it is attached at graph scope.
		super.setDefaultValue(null);
		super.setOptional(false);
		setScope(AttributeScope.GRAPH);
	}

	/**
	 * Returns the type of data object this handler writes.
	 * This implementation returns <code>ObjectType.GRAPH</code>.
	 */
	public ObjectType getDataType() {
		return ObjectType.GRAPH;
	}

	public Collection getKeyDescriptors() {
		// Adds a yfiles.type key of postprocessors to the descriptors the superclass returns.
		Collection col = super.getKeyDescriptors();
		col.add(new KeyDescriptor("yfiles.type", null, "postprocessors"));
		return col;
	}

	public void writeExtras(ElementWriterContext context) {
		// nothing to write
	}

	protected void writeProcessors(ElementWriterContext context, Object value) {
		GraphMLWriter w = context.getWriter();
		// The value must be a Collection such as readProcessors returns; entries that are not
		// ModuleCommand are skipped.
		Collection c = (Collection) value;
		final String NS = "http://www.yworks.com/xml/graphml";
		w.startElement("Postprocessors", NS);
		for (Iterator it = c.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof ModuleCommand) {
				ModuleCommand command = (ModuleCommand) o;
				Settings settings = command.getSettings();
				Properties m = new Properties();
				// Settings are flattened into a Properties map whose keys carry the settings
				// prefix; iteration follows hash order, so the order of Option elements is not
				// fixed.
				settings.write(new PropertiesWriter(m));
				w.startElement("Processor", NS);
				w.attribute("class", command.getClass().getName());
				for (Iterator pit = m.keySet().iterator(); pit.hasNext();) {
					String key = (String) pit.next();
					String value2 = m.getProperty(key);
					// Strips the prefix plus one separator character: with prefix router, the key
					// router.spacing gives the name spacing.
					String name = key.substring(settings.getPrefix().length() + 1);
					w.startElement("Option", NS).attribute("name", name).attribute(
						"value",
						value2)
							.endElement();
				}
				w.endElement();
			}

		}
		w.endElement();
	}
	  
	  protected Object readProcessors(ElementWriterContext context, Object owner)
	      throws SerializationException
	    {
	      // Only graphs at a path depth of at most two are handled; more deeply nested graphs get
	      // null.
	      if (context.getPath().size() > 2) {
	        return null;
	      }
	      Digraph g = context.getGraph();
	      Provider dp = g.getProvider(PostProcessorSerializer.PROCESSORS_DPKEY);
	      if (dp != null) {
	        Object val = dp.get(g);
	        if ((val instanceof ModuleCommand))
	        {
	          List l = new ArrayList();
	          l.add(val);
	          return l;
	        }
	        if ((val instanceof List))
	        {
	          return val;
	        }
	        if (val == null)
	          return null;
	        // Any other non-null type is rejected.
	        throw new SerializationException("Value of PROCESSORS_DPKEY must be of type y.module.YModule or java.util.List");
	      }
	      return null;
	    }
	  
}
