package app.dragdrop;

/** Where a port lies on its node: the offset of its center from the node's center, and its size. */
public class PortGeometry {
    /**
     * All fields are final, so a geometry can be shared between ports, as createCopy does.
     */
    private final double offsetX, offsetY, width, height;

    public PortGeometry(double offsetX, double offsetY, double width, double height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }

    public double getOffsetX() { return offsetX; }

    public double getOffsetY() { return offsetY; }

    public double getWidth() { return width; }

    public double getHeight() { return height; }
}
