package com.zendeno.frontend.heapwalker.views.state;

import com.zendeno.frontend.heapwalker.views.PanelState;

/**
 * What a table view of an object set keeps when the selection moves on to another set: its
 * selection, which the view clears and applies again when the set comes back.
 */
public class SessionState extends PanelState {
}
