/*
 * Lets the user pick a numeric MBean attribute and copies the choice into an MBeanTelemetryLine.
 * fillSelection finds or creates one dialog per invoking component, shows it, and on confirmation
 * fills in the object name, the attribute path and a caption derived from that path. The dialog
 * wraps an AttributeBrowserPanel and refreshes it each time the window is activated. OK closes the
 * dialog only when the tree node has a valid selection.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.mbean.MBeanPaths;
import com.zendeno.session.telemetry.MBeanTelemetryLine;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AttributePickerDialog extends ConfigurableDialog {

    /**
     * One dialog per invoking component; entries are dropped once the component key is no longer
     * strongly reachable.
     */
    private static WeakHashMap<JComponent,AttributePickerDialog> dialogCache = new WeakHashMap<JComponent, AttributePickerDialog>();

    private ViewContext context;
    private AttributeBrowserPanel browser;

    /**
     * Returns a new line filled from the picker, or null if the user cancels.
     */
    public static MBeanTelemetryLine selectAttribute(ViewContext context, JComponent component) {
        MBeanTelemetryLine line = new MBeanTelemetryLine();
        return fillSelection(line, context, component) ? line : null;
    }

    public static boolean fillSelection(MBeanTelemetryLine line, ViewContext context, JComponent component) {
        AttributePickerDialog dialog = dialogCache.get(component);
        if (dialog == null) {
            // The dialog is owned by the component's window, and create picks the constructor from
            // that window's type.
            dialog = create(SwingUtilities.getWindowAncestor(component), context);
            dialogCache.put(component, dialog);
        }
        // setVisible must block until the dialog closes, because isCanceled is read immediately
        // afterwards.
        dialog.setVisible(true);
        if (!dialog.isCanceled()) {
            line.setObjectName(dialog.getMBeanName());
            line.setAttributePath(dialog.getAttributePath());
            // The caption is derived from the path that was just stored, so it always matches the
            // chosen attribute.
            line.setName(MBeanPaths.toCaption(line.getAttributePath()));
            return true;
        } else {
            return false;
        }
    }

    public static AttributePickerDialog create(Window owner, ViewContext context) {
        // Any owner that is not a CustomDialog is cast to CustomFrame; a null owner takes the
        // frame branch.
        return owner instanceof CustomDialog ? new AttributePickerDialog((CustomDialog) owner, context) : new AttributePickerDialog((CustomFrame) owner, context);
    }

    private AttributePickerDialog(CustomDialog owner, ViewContext context) {
        super(owner);
        init(context);
    }

    private AttributePickerDialog(CustomFrame owner, ViewContext context) {
        super(owner);
        init(context);
    }

    private void init(ViewContext context) {
        // context is assigned first because setupComponents reads it when it builds the browser.
        this.context = context;
        setupDialog();
    }

    @Override
    protected String getHelpId() {
        return CustomTelemetriesDialog.CUSTOM_TELEMETRY_HELP;
    }

    @Override
    protected String getTitleText() {
        return "Select Numeric MBean Attribute";
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        browser = new AttributeBrowserPanel(context, this);
        browser.initialize();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                // The browser is refreshed on every activation, so a cached dialog that is shown
                // again does not display a stale tree.
                browser.refresh();
            }
        });
    }

    @Override
    protected JComponent createMainPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
        panel.add(browser, "grow");
        return panel;
    }

    @Override
    protected int getDialogWidth() {
        return 800;
    }

    @Override
    protected int getDialogHeight() {
        return 500;
    }

    public void setOkEnabled(boolean enabled) {
        getOkButton().setEnabled(enabled);
    }

    @Override
    protected void doOk() {
        // Both the OK button and node activation end up here; without a valid selection the dialog
        // stays open.
        if (browser.getSelectionNode().hasValidSelection()) {
            super.doOk();
        }
    }

    public String getAttributePath() {
        // Null when no node is selected.
        return browser.getSelectionNode().getAttributeValuePath();
    }

    public String getMBeanName() {
        return browser.getSelectedObjectName();
    }
}
