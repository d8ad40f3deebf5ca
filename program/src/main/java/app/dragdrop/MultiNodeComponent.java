package app.dragdrop;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A node component that holds several components and shows one of them, the active one. All of
 * them keep the box of this component, so switching shows another look at the same place.
 */
public class MultiNodeComponent extends NodeComponent {
    private final List<NodeComponent> components = new ArrayList<>();
    /**
     * -1 while there are no components; otherwise the index of the shown one.
     */
    private int active = -1;

    public MultiNodeComponent() {
    }

    public MultiNodeComponent(MultiNodeComponent other) {
        super(other);
        // Each component is copied, so the copy shares none with the original; addComponent gives
        // it this box.
        for (NodeComponent c : other.components) addComponent(c.createCopy());
        // Set after the loop, since addComponent would leave it at 0.
        active = other.active;
    }

    public NodeComponent createCopy() { return new MultiNodeComponent(this); }

    /** Adds a component; the first one added becomes the active one. */
    public void addComponent(NodeComponent component) {
        components.add(component);
        // The new component takes this node's box, clamped by its own size constraints.
        component.setFrame(getX(), getY(), getWidth(), getHeight());
        if (active < 0) active = 0;
    }

    public int getComponentCount() { return components.size(); }

    public NodeComponent getComponent(int index) { return components.get(index); }

    public NodeComponent getActiveComponent() { return active < 0 ? null : components.get(active); }

    public void setActiveComponent(NodeComponent component) {
        int i = components.indexOf(component);
        // Only a component already added can become active.
        if (i < 0) throw new IllegalArgumentException("not a component of this node");
        active = i;
    }

    public void setLocation(double x, double y) {
        super.setLocation(x, y);
        for (NodeComponent c : components) c.setLocation(x, y);
    }

    public void setSize(double width, double height) {
        super.setSize(width, height);
        // Passes this node's size after clamping, not the size asked for.
        for (NodeComponent c : components) c.setSize(getWidth(), getHeight());
    }

    public boolean contains(double x, double y) {
        NodeComponent a = getActiveComponent();
        // Without components the test falls back to the plain box.
        return a != null ? a.contains(x, y) : super.contains(x, y);
    }

    protected void paintNode(Graphics2D g) {
        NodeComponent a = getActiveComponent();
        // With no components no shape is drawn; paint still draws labels and ports.
        if (a != null) a.paintNode(g);
    }
}
