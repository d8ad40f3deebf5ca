package graphml.edgelabel;

import app.dragdrop.hierarchy.ProxyNodeComponent;

/**
 * Reads and writes group nodes that show one of several components ({@link ProxyNodeComponent}) as
 * {@code <y:ProxyAutoBoundsNode>}, like NodeStyleSerializer.
 */
public class GraphStyleSerializer extends NodeStyleSerializer {

    /**
     * Reading and writing come from NodeStyleSerializer; only the element name and component class
     * differ here.
     */
    public String getElementName() {
        return "ProxyAutoBoundsNode";
    }

    public Class getRealizerClass() {
        return ProxyNodeComponent.class;
    }
}
