/*
 * Serializer for SplineEdgeComponent data, written as a SplineEdge element in the graphml
 * namespace; its other behavior comes from RealizerSerializer.
 */
package graphml.edgelabel;

public class SplineEdgeSerializer extends RealizerSerializer {

	public SplineEdgeSerializer() {

	}

	/**
	 * Returns the name of the element to write.
	 * This implementation returns <code>"SplineEdge"</code>.
	 */
	public String getElementName() {
		return "SplineEdge";
	}

	public String getNamespace() {
		return "http://www.yworks.com/xml/graphml";
	}

	static Class edgeGraphicsClass;

	public Class getDataClass() {
		// The class reference is cached in the static field on first call.
		return edgeGraphicsClass == null ? (edgeGraphicsClass = app.dragdrop.SplineEdgeComponent.class) : edgeGraphicsClass;
	}

	static Class loadClass(String className){
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
