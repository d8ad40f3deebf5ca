package app.dragdrop;

import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The part that node and edge labels of a graph view share: the text (lines split at '\n'), its
 * font and colour, the size of the content (measured from the text unless set), the insets, the
 * model parameter that places it, a configuration name and the selection state. Where the label
 * lies is up to the owner's model ({@link NodeLabelComponent}, {@link EdgeLabelComponent}).
 */
public abstract class Label implements Selectable, Handle, app.editor.Element {
    /** Placement modes: the model places the label, or its box was set and stays. */
    public static final byte MODEL = 0, FIXED = 4;
    /** The model type of a label placed by its own model object (all labels here, unless a reader sets another code). */
    public static final byte CUSTOM = 127;
    /**
     * Identity transform with antialiasing and fractional metrics, so sizes do not depend on a
     * screen; measuring and painting share it so lines fit their box.
     */
    private static final FontRenderContext MEASURE = new FontRenderContext(null, true, true);

    private String text = "";
    private Font font = new Font("Dialog", Font.PLAIN, 12);
    private Color textColor = Color.black;
    private boolean visible = true, selected;
    /**
     * -1 means the size is measured from the text on every call.
     */
    private double contentWidth = -1, contentHeight = -1;
    private Insets insets = new Insets(2, 2, 2, 2);
    private byte placementMode, modelType = CUSTOM, modelPosition, autoSizePolicy;
    private double distance = 4.0;
    private String configuration;
    private Object userData;
    protected Object modelParameter;

    protected Label() {
    }

    /** Copies the look, the text and the place of another label. */
    protected void adopt(Label o) {
        text = o.text;
        font = o.font;
        textColor = o.textColor;
        visible = o.visible;
        contentWidth = o.contentWidth;
        contentHeight = o.contentHeight;
        // Insets are mutable, so each label gets its own; font, colour and model parameter are
        // shared.
        insets = (Insets) o.insets.clone();
        placementMode = o.placementMode;
        modelType = o.modelType;
        modelPosition = o.modelPosition;
        autoSizePolicy = o.autoSizePolicy;
        distance = o.distance;
        configuration = o.configuration;
        userData = o.userData;
        modelParameter = o.modelParameter;
    }

    /** The label's box, as its model places it at its owner. */
    public abstract Point2 getBox();

    /** The view that holds the label, null while it has no owner in a view. */
    protected abstract app.base.Digraph graph();

    protected void changed(String property, Object oldValue, Object newValue) {
        ChangeEvent.fire(graph(), this, property, oldValue, newValue);
    }

    public String getText() { return text; }

    public void setText(String text) {
        String old = this.text;
        // Null is stored as "" so measuring and painting never see a null text.
        this.text = text == null ? "" : text;
        changed("text", old, this.text);
    }

    public Font getFont() { return font; }

    public void setFont(Font font) { this.font = font; }

    public Color getTextColor() { return textColor; }

    public void setTextColor(Color textColor) {
        Color old = this.textColor;
        this.textColor = textColor;
        changed("textColor", old, textColor);
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        // No change event when the state does not change.
        if (this.selected == selected) return;
        this.selected = selected;
        // The old value is !selected because the state has just flipped.
        changed("selected", !selected, selected);
    }

    /** Fixes the size of the content; a negative size measures the text again. */
    public void setContentSize(double width, double height) {
        contentWidth = width;
        contentHeight = height;
    }

    public double getContentWidth() {
        // Not cached: a change of text or font shows at once.
        return contentWidth >= 0 ? contentWidth : measure().getWidth();
    }

    public double getContentHeight() {
        return contentHeight >= 0 ? contentHeight : measure().getHeight();
    }

    private Rectangle2D measure() {
        double w = 0, h = 0;
        // Empty text measures 0 by 0; split would otherwise give one empty line with a font's
        // height.
        if (text.length() > 0) {
            // Limit -1 keeps trailing empty lines, so "a\n" measures two lines high.
            for (String line : text.split("\n", -1)) {
                Rectangle2D b = font.getStringBounds(line, MEASURE);
                w = Math.max(w, b.getWidth());
                h += b.getHeight();
            }
        }
        return new Rectangle2D.Double(0, 0, w, h);
    }

    public Insets getInsets() { return insets; }

    public void setInsets(Insets insets) { this.insets = insets; }

    /** The width of the label's box: the content and the insets. */
    public double getWidth() { return getContentWidth() + insets.left + insets.right; }

    /**
     * Example: content 16 high with the default insets 2 and 2 gives 20.
     */
    public double getHeight() { return getContentHeight() + insets.top + insets.bottom; }

    public byte getPlacementMode() { return placementMode; }

    public void setPlacementMode(byte placementMode) { this.placementMode = placementMode; }

    public byte getModelType() { return modelType; }

    public void setModelType(byte modelType) { this.modelType = modelType; }

    public byte getModelPosition() { return modelPosition; }

    public void setModelPosition(byte modelPosition) { this.modelPosition = modelPosition; }

    public byte getAutoSizePolicy() { return autoSizePolicy; }

    public void setAutoSizePolicy(byte autoSizePolicy) { this.autoSizePolicy = autoSizePolicy; }

    /** The gap the label keeps to its owner where its model asks for one. */
    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public String getConfiguration() { return configuration; }

    public void setConfiguration(String configuration) { this.configuration = configuration; }

    public Object getUserData() { return userData; }

    public void setUserData(Object userData) { this.userData = userData; }

    public Object getModelParameter() { return modelParameter; }

    public Object getParameter() { return modelParameter; }

    public void setModelParameter(Object parameter) {
        Object old = modelParameter;
        modelParameter = parameter;
        changed("modelParameter", old, parameter);
    }

    public void setParameter(Object parameter) { setModelParameter(parameter); }

    /** The label's box, as a handle that the user drags. */
    public Point2 getGeometry() { return getBox(); }

    /** The placement mode, as a handle's state. */
    public byte getState() { return getPlacementMode(); }

    public void setState(byte state) { setPlacementMode(state); }

    /** True if the point lies in the label's box. */
    public boolean contains(double x, double y) { return Point2.near(getBox(), new Point2D2(x, y), 0); }

    /** The label's box (the label placers' name); {@code getSize()} of a node's or edge's label is its bounding box. */
    public Point2 getBounds() { return getBox(); }

    /** Draws the text, line by line, in the label's box (upright), and a frame when selected. */
    public void paint(Graphics2D g) {
        if (!visible) return;
        Rect b = getBox().getBoundingBox();
        g.setFont(font);
        g.setColor(textColor);
        // Starts at the top of the content; each line's baseline lies its ascent lower.
        float y = (float) (b.y + insets.top);
        for (String line : text.split("\n", -1)) {
            Rectangle2D lb = font.getStringBounds(line, MEASURE);
            // getY of string bounds is minus the ascent, so subtracting it moves the pen down to
            // the baseline.
            g.drawString(line, (float) (b.x + insets.left), (float) (y - lb.getY()));
            y += lb.getHeight();
        }
        // The frame surrounds the whole box, insets included.
        if (selected) g.draw(new Rectangle2D.Double(b.x, b.y, b.width, b.height));
    }

    public String toString() { return getClass().getSimpleName() + "[" + text + "]"; }

    /** Named configurations (templates whose look a configured element takes), with a default one. */
    public static class Builder {
        /**
         * Keeps names in the order registered; registering a name again replaces its value in
         * place.
         */
        private final Map<String, Object> configurations = new LinkedHashMap<>();
        private Object defaultConfiguration;

        public Builder() {
        }

        public Builder(Object defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
        }

        public Set<String> getNames() { return configurations.keySet(); }

        public void register(String name, Object configuration) { configurations.put(name, configuration); }

        /** The configuration under the name, the default one if none is registered there. */
        public Object get(String name) {
            // A name registered with a null configuration also yields the default.
            Object c = configurations.get(name);
            return c != null ? c : defaultConfiguration;
        }

        public Object getDefault() { return defaultConfiguration; }

        public void setDefault(Object configuration) { defaultConfiguration = configuration; }
    }
}
