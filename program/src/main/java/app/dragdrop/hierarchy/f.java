package app.dragdrop.hierarchy;

import app.dragdrop.NodeComponent;

/** A group node component that can grow to hold its members' labels (auto resize). */
public class f extends GroupNodeComponent {
    private boolean autoResize;

    public f() {
    }

    public f(NodeComponent other) {
        super(other);
        if (other instanceof f) autoResize = ((f) other).autoResize;
    }

    public NodeComponent createCopy() { return new f(this); }

    public boolean isAutoResize() { return autoResize; }

    public void setAutoResize(boolean autoResize) { this.autoResize = autoResize; }
}
