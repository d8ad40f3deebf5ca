package app.dragdrop;

/** Something that a {@link GraphCanvas} draws over its graph (a preview, a highlight), in world coordinates. */
public interface Drawable extends Overlay {
}
