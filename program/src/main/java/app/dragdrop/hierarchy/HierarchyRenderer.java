package app.dragdrop.hierarchy;

import app.dragdrop.ServiceRegistry;

/** The renderer that a style registers when it draws group nodes. */
public interface HierarchyRenderer extends ServiceRegistry.Renderer {
}
