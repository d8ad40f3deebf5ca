package app.dragdrop.hierarchy;

/** A node component that shows a group of the hierarchy. */
public interface HierarchyComponent extends GroupFeature {
}
