package com.welneria.framework.classes;

import com.welneria.framework.classpath.NodeKey;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.FilterTextField;
import com.welneria.framework.gui.PreferencesNode;
import com.welneria.framework.paths.PathEntry;
import com.welneria.framework.paths.PathList;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user choose a class of a class path (optionally only classes with a main method) from
 * a list narrowed by a filter field, in a modal dialog over the owner dialog. The classes found
 * and the user's filter and choice stay in a ClassSearchState for the next time; the dialog's size
 * is kept in the user's preferences under getSettingsKey.
 */
public abstract class ClassChooserPanel extends JPanel {
    private final CustomDialog dialogOwner;
    private final DefaultListModel<ClassEntry> classListModel = new DefaultListModel<ClassEntry>();
    private final DefaultListModel<ClassEntry> shownModel = new DefaultListModel<ClassEntry>();
    private final JList<ClassEntry> list = new JList<ClassEntry>(shownModel);
    private final JLabel label = new JLabel();
    private final FilterTextField filterField;
    private JDialog dialog;
    private ClassEntry chosen;

    protected ClassChooserPanel(CustomDialog dialogOwner) {
        // The rows are the label, the filter field and the list, which takes the spare height.
        super(new MigLayout("insets 0, wrap 1", "[grow, fill]", "[][][grow, fill]"));
        this.dialogOwner = dialogOwner;
        filterField = new FilterTextField() {
            @Override
            protected void onChange() {
                applyFilter(getText());
            }
        };
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a class chooses it at once, as OK does.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    close(list.getSelectedValue());
                }
            }
        });
        add(label);
        add(filterField);
        add(new JScrollPane(list), "w 400, h 350");
    }

    /** The key under which the chooser keeps its settings. */
    protected abstract String getSettingsKey();

    /**
     * Called when the classes are found, before the dialog shows: false, and the dialog does not
     * show (the subclass tells the user why). By default there must be a class to choose.
     */
    protected boolean validateMainClassPresent() {
        return classListModel.getSize() > 0;
    }

    /** All classes found by the last search, whatever the filter shows. */
    protected ListModel<ClassEntry> getClassListModel() {
        return classListModel;
    }

    protected CustomDialog getDialogOwner() {
        return dialogOwner;
    }

    /**
     * Searches the context's class path (unless the state holds its classes already), shows the
     * dialog and returns the chosen class, or null if the user cancelled or the classes found did
     * not pass validateMainClassPresent.
     */
    protected ClassEntry showSelectionDialog(ClassSearchContext context, ClassSearchState state, String title, String labelText,
            boolean mainClassesOnly) {
        PathList classPath = context.getClassPath();
        List<String> path = new ArrayList<String>();
        // Only the entries' paths are compared, in order, so the same jars in another order
        // trigger a new search.
        for (PathEntry entry : classPath.getEntries()) {
            path.add(entry.getPath());
        }
        // A new search runs when nothing is cached, the path changed, or the main-class
        // restriction differs; otherwise the state's list is reused.
        if (state.classes == null || !path.equals(state.searchedPath) || mainClassesOnly != state.mainClassesOnly) {
            List<ClassEntry> classes = new ArrayList<ClassEntry>();
            for (NodeKey key : NodeKey.listClasses(classPath)) {
                if (!mainClassesOnly || key.isMainClass()) {
                    classes.add(new ClassEntry(key.getClassName(), key.getRoot()));
                }
            }
            // Sorted by String.compareTo, so upper case comes before lower case: "Zeta" sorts
            // before "alpha".
            classes.sort((a, b) -> a.getClassName().compareTo(b.getClassName()));
            state.classes = classes;
            state.searchedPath = path;
            state.mainClassesOnly = mainClassesOnly;
        }
        classListModel.clear();
        for (ClassEntry entry : state.classes) {
            classListModel.addElement(entry);
        }
        // This comes after the model is filled, since the check reads it; false keeps the dialog
        // from opening.
        if (!validateMainClassPresent()) {
            return null;
        }

        label.setText(labelText);
        filterField.setText(state.filter);
        // Called here too, so the list matches the filter even if setting the field's text changed
        // nothing.
        applyFilter(state.filter);
        for (int i = 0; i < shownModel.getSize(); i++) {
            // Every entry with the remembered name is selected in turn, so with duplicates from
            // several roots the last one stays selected.
            if (shownModel.get(i).getClassName().equals(state.selectedClassName)) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
            }
        }
        // Reset because close sets it; showDialog blocks until the modal dialog closes.
        chosen = null;
        showDialog(title);
        // The filter is kept even on cancel; the class name is kept only when one was chosen.
        state.filter = filterField.getText();
        if (chosen != null) {
            state.selectedClassName = chosen.getClassName();
        }
        return chosen;
    }

    private void showDialog(String title) {
        dialog = new JDialog(dialogOwner, title, true);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> close(list.getSelectedValue()));
        cancelButton.addActionListener(e -> close(null));
        JPanel content = new JPanel(new MigLayout("wrap 1", "[grow, fill]", "[grow, fill][]"));
        content.add(this);
        content.add(okButton, "split 2, tag ok, sg buttons, growx 0");
        content.add(cancelButton, "tag cancel, sg buttons, growx 0");
        content.registerKeyboardAction(e -> close(null), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        PreferencesNode settings = PreferencesNode.forName(getSettingsKey());
        try {
            // A missing or non-numeric width or height leaves the packed size.
            dialog.setSize(Integer.parseInt(settings.get("width", "")), Integer.parseInt(settings.get("height", "")));
        } catch (NumberFormatException e) {
            // no size kept yet: the packed size
        }
        dialog.setLocationRelativeTo(dialogOwner);
        dialog.setVisible(true);
        // Saved however the dialog closed: OK, Cancel, Escape or the window's close box.
        settings.put("width", String.valueOf(dialog.getWidth()));
        settings.put("height", String.valueOf(dialog.getHeight()));
        // Detached before dispose, so the panel can go into the next dialog.
        dialog.getContentPane().remove(this);
        dialog.dispose();
        dialog = null;
    }

    private void close(ClassEntry selected) {
        chosen = selected;
        // With no dialog there is nothing to hide, but the choice is still recorded.
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    private void applyFilter(String text) {
        // Trimmed, compared case-blind with Locale.ROOT and matched anywhere in the name, so a
        // filter of " List " shows every name containing "list" or "List".
        String filter = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        // Read before clearing, which drops the selection, and restored if the entry is still
        // shown.
        ClassEntry selected = list.getSelectedValue();
        shownModel.clear();
        for (int i = 0; i < classListModel.getSize(); i++) {
            ClassEntry entry = classListModel.get(i);
            if (filter.isEmpty() || entry.getClassName().toLowerCase(Locale.ROOT).contains(filter)) {
                shownModel.addElement(entry);
            }
        }
        if (selected != null) {
            list.setSelectedValue(selected, true);
        }
    }
}
