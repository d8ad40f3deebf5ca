package com.zendeno.frontend.ui.detail.tree;

/**
 * The tree view whose options a {@link TreeOptionsDialog} edits: a call tree view.
 */
public interface TreeOptionsOwner {
}
