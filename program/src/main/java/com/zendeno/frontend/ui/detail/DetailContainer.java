package com.zendeno.frontend.ui.detail;

import com.zendeno.frontend.base.DialogHost;

/**
 * The group of views that holds pages and table views (the monitor views' container), as the views
 * and the command line handlers of its pages name it.
 */
public interface DetailContainer<F extends DialogHost> extends AbstractView {
}
