package com.zendeno.frontend.calltracer;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.ListDialog;
import com.zendeno.frontend.views.cpu.calltracer.filter.HiddenFilter;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Lists the elements hidden in the call tracer (threads, packages, classes); the ones selected on
 * OK are shown again.
 */
@SuppressWarnings("serial")
public class HiddenElementsDialog extends ListDialog<HiddenFilter> {
    private static final int DIALOG_WIDTH = 500;
    private static final int DIALOG_HEIGHT = 400;

    private final CallTracerView view;

    public HiddenElementsDialog(Window owner, CallTracerView view) {
        super(frameOf(owner), new ArrayList<HiddenFilter>(), "Show Hidden Elements",
                "Select the elements that should be shown again:", DIALOG_WIDTH, DIALOG_HEIGHT);
        this.view = view;
    }

    private static CustomFrame frameOf(Window window) {
        for (Window w = window; w != null; w = w.getOwner()) {
            if (w instanceof CustomFrame)
                return (CustomFrame) w;
        }
        return null;
    }

    public CallTracerView getView() {
        return view;
    }

    public void setFilters(List<HiddenFilter> filters) {
        setItems(filters);
    }

    /** The filters selected when the dialog was closed with OK. */
    public List<HiddenFilter> getRemovedFilters() {
        return getSelectedItems();
    }

    @Override
    protected int getSelectionMode() {
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    @Override
    protected boolean shouldDisposeOnHide() {
        // The selection is read after the dialog is closed.
        return false;
    }
}
