package com.zendeno.frontend.ui.detail.tree;

/**
 * The tree view whose options a {@link TreeOptionsDialog} edits.
 */
public interface TreeOptionsOwner {
}
