package com.zendeno.frontend.ui.view.timeline;

import javax.swing.DefaultListModel;

/**
 * The elements that a timeline shows as rows, in their order.
 */
public class TimelineListModel extends DefaultListModel<Object> {
}
