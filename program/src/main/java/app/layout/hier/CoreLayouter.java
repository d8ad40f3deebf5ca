package app.layout.hier;

/** A layerer that also bounds the widths of the layers it makes. */
public interface CoreLayouter extends LayerProcessor {
    /**
     * The lower and upper bounds for the widths of the layers.
     */
    double getMinWidth();

    double getMaxWidth();

    double getOffset();

    double getScale();
}
