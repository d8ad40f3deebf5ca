/*
 * Handles element events while GraphML is parsed. It filters each event, builds a serializer from
 * a factory, and attaches it to the event when a value setter can be created. It then registers a
 * parse listener that later hands that setter to the shared MapConsumer, so consumption waits for
 * that listener's event rather than happening during handle.
 */
package graphml.io;

import app.base.ValueSetter;
import graphml.io.input.DeserializationException;
import graphml.io.input.ElementEvent;
import graphml.io.input.ElementHandler;
import graphml.io.input.ElementSerializer;
import graphml.io.input.ParseEvent;
import graphml.io.input.ParseListener;

class WriteHandler implements ElementHandler {
	
	private final boolean skipIfEmpty;
	private final GraphMLIOHandler.ElementFilter condition;
	private final GraphMLIOHandler.SerializerFactory source;
	private final GraphMLIOHandler.MapFactory target;
	private final boolean mapEdgeGraph;
	private final MapConsumer serializer;
	private final GraphMLIOHandler outer;
	
	
	WriteHandler(final GraphMLIOHandler outer, final boolean skipIfEmpty, final GraphMLIOHandler.ElementFilter condition, 
			final GraphMLIOHandler.SerializerFactory source, final GraphMLIOHandler.MapFactory target, 
			final boolean mapEdgeGraph, final MapConsumer serializer) throws DeserializationException {
		this.outer = outer;
		this.skipIfEmpty = skipIfEmpty;
		this.condition = condition;
		this.source = source;
		this.target = target;
		this.mapEdgeGraph = mapEdgeGraph;
		this.serializer = serializer;
	}	
	
	public void handle(final ElementEvent context) throws DeserializationException {
       	// When skipIfEmpty is set, an element that another handler has already handled is left
       	// alone.
       	if (skipIfEmpty && context.isHandled()) {
       		return;
       	}
       	if (condition.accept(context)) {
       		final ElementSerializer serial = source.createSerializer(context);
       		GraphMLIOHandler.parseValue(context, serial, true);
       		final ValueSetter valueSetter = target.createMap(context);
       		// With no value setter, the serializer is parsed but never registered, and no listener
       		// is added.
       		if (valueSetter != null) {
       			serial.setValueSetter(valueSetter);
       			// The handled flag is read before addSerializer. When mapEdgeGraph is set, this
       			// value is put back afterwards, so the registration leaves the flag as it was.
       			final boolean controlIDs = context.isHandled();
       			context.addSerializer(serial);
       			if (mapEdgeGraph) {
       				context.setHandled(controlIDs);
       			}
       			// The listener captures this setter and handler in its initializer, and every
       			// event it receives passes the same setter to the consumer again.
       			context.getParser().getListeners().add(new ParseListener() {
       				
       				private final ValueSetter setter;
       				private final WriteHandler outer;

					{
						outer = WriteHandler.this;
						setter = valueSetter;
					}
       				
       				public void onEvent(final ParseEvent context) {
       					getSerializer(outer).consume(setter);
       				}
       			});
       		}
       	}		
	}
	
	
	/**
	 * A static accessor that lets the anonymous listener reach the consumer through its captured
	 * handler.
	 */
	static MapConsumer getSerializer(final WriteHandler o) {
		return o.serializer;
	}
	
	
			
}
