/*
 * A method chooser whose entries are SplitMethodSpec objects. Every entry is edited in one shared
 * ReturnValueSplitPanel. Every selection goes through applySelection, which also refreshes that
 * panel, and the table grays the icon of entries whose split script is off. The host is the
 * SessionContext given to the constructor.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.IconEffects;
import com.welneria.framework.gui.items.editor.ItemEditor;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.method.SplitMethodSpec;
import com.zendeno.frontend.config.sessions.SessionContext;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

public class ReturnSplitChooser extends MethodChooser {
    /**
     * One panel instance serves every entry; getSplitPanel ignores its argument.
     */
    private ReturnValueSplitPanel splitPanel = new ReturnValueSplitPanel(this);

    public ReturnSplitChooser(SessionContext owner, ResetCallback callback) {
        super(owner, true, false, callback);
    }

    protected SplitMethodSpec createNewEntry() {
        return new SplitMethodSpec();
    }

    protected ItemEditor<SplitMethodSpec> getSplitPanel(SplitMethodSpec methodSpec) {
        return splitPanel;
    }

    public void applySelection(SplitMethodSpec selection) {
        // The cast holds because getDetailPanel only ever returns splitPanel; refresh calls the
        // script panel's onEdit, which opens the script dialog or, without a class description, a
        // message.
        super.select(selection);
        ((ReturnValueSplitPanel)getDetailArea().getCurrentPanel()).refresh();
    }

    public SessionContext getScriptSettings() {
        // Holds because the constructor passes a SessionContext as the host.
        return (SessionContext)getHost();
    }

    @Override
    protected TableCellRenderer createCellRenderer() {
        return new ChooserCellRenderer();
    }

    @Override
    public void select(MethodSpec from) {
        // All selections come through here, so each entry must be a SplitMethodSpec or the cast
        // throws.
        applySelection((SplitMethodSpec)from);
    }

    @Override
    protected MethodSpec createSpec() {
        return createNewEntry();
    }

    @Override
    protected ItemEditor getDetailPanel(Object o) {
        return getSplitPanel((SplitMethodSpec)o);
    }

    private class ChooserCellRenderer extends MethodTableCellRenderer {
        @Override
        protected Icon iconFor(MethodSpec methodSpec) {
            Icon icon = super.iconFor(methodSpec);
            // Entries whose split-script checkbox is off get a grayed icon.
            if (!((SplitMethodSpec)methodSpec).getSplitScript().isActive()) {
                icon = IconEffects.grayIcon(icon, this);
            }
            return icon;
        }
    }
}
