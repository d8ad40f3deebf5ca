package com.zendeno.frontend.components.probe.hooks.selection;

import com.zendeno.core.model.ReferenceKind;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A row of check boxes, one for each strength of java.lang.ref references (soft, weak, phantom,
 * finalizer), under a title; all are chosen at the start. A subclass that does not allow an empty
 * choice keeps the last chosen box checked.
 */
public abstract class HookTypeSelector extends JPanel {

    /**
     * This order is the order of the boxes and of getEntries.
     */
    private static final ReferenceKind[] REFERENCE_TYPES = {
        ReferenceKind.SOFT, ReferenceKind.WEAK, ReferenceKind.PHANTOM, ReferenceKind.FINALIZER
    };

    /**
     * Insertion order is kept so that getEntries follows the order of the boxes.
     */
    private final Map<HookEntry, JCheckBox> boxes = new LinkedHashMap<HookEntry, JCheckBox>();

    protected HookTypeSelector() {
        // The first column holds the title, a paragraph gap away; the next four hold the boxes,
        // one for each reference type.
        super(new MigLayout("insets 0", "[]para[][][][]"));
        setOpaque(false);
        // getTitle runs inside this constructor, before the subclass's fields are set, so it must
        // not depend on them.
        add(new JLabel(getTitle()));
        for (ReferenceKind type : REFERENCE_TYPES) {
            HookEntry entry = new HookEntry(type);
            final JCheckBox box = new JCheckBox(entry.toString(), true);
            box.setOpaque(false);
            box.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The listener runs after the box has changed. If unchecking it would leave no
                    // box checked and the subclass forbids that, it is checked again and onChanged
                    // is not called.
                    if (!box.isSelected() && !allowsEmpty() && getEntries().isEmpty()) {
                        // the last chosen entry stays chosen
                        box.setSelected(true);
                        return;
                    }
                    onChanged();
                }
            });
            boxes.put(entry, box);
            add(box);
        }
    }

    /** The chosen entries, in the order of the boxes. */
    public List<HookEntry> getEntries() {
        List<HookEntry> entries = new ArrayList<HookEntry>();
        for (Map.Entry<HookEntry, JCheckBox> entry : boxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                entries.add(entry.getKey());
            }
        }
        return entries;
    }

    /** Whether the user may leave every box unchecked. */
    protected boolean allowsEmpty() {
        return true;
    }

    /** The label in front of the boxes. */
    protected abstract String getTitle();

    /** The user changed the choice. */
    protected void onChanged() {
    }
}
