package app.dragdrop.input;

import app.dragdrop.hierarchy.GroupingManager;

/**
 * What a graph view holds in its input mode slot ({@link app.dragdrop.GraphView#setInputMode}):
 * the manager of its group hierarchy, which its readers ask about the edges that cross groups.
 */
public interface InputMode extends GroupingManager {
}
