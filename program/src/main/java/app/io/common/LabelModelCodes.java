package app.io.common;

import java.util.Map;

/** The codes of the node label model names that GraphML holds: the inverse of LabelCodeNames.modelNames. */
public final class LabelModelCodes {
    /**
     * Reading modelNames loads LabelCodeNames first. The codes here start at 1, as in that table.
     */
    public static final Map modelCodes = EdgeLabelTables.inverse(LabelCodeNames.modelNames);

    private LabelModelCodes() {
    }
}
