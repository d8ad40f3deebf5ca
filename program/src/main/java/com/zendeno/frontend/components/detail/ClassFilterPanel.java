package com.zendeno.frontend.components.detail;

import com.welneria.framework.gui.ListDialog;
import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassInfo;
import com.zendeno.core.session.memory.ClassSelection;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.config.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The class or package that the allocation views are restricted to: a field that shows the
 * selection and a button that chooses one of the session's classes or their packages. Choosing
 * needs class resolution, which the listener is asked to ensure first.
 */
@SuppressWarnings("serial")
public class ClassFilterPanel extends JPanel {

    /**
     * The owner of the panel, asked before a class is chosen.
     */
    public interface Listener {
        /**
         * Whether class resolution is enabled in the session; asks the user to enable it if it
         * isn't.
         */
        boolean ensureClassResolution(Window parent);
    }

    private static final String PACKAGE_PREFIX = "package ";

    private final MainPanel mainPanel;
    private final JTextField selectionField = new JTextField();
    private final JButton chooseButton = new JButton("Choose ...");
    private Listener listener;
    private ClassSelection selection;
    private String description = "";

    public ClassFilterPanel(MainPanel mainPanel) {
        super(new MigLayout("insets 0", "[grow, fill][]"));
        this.mainPanel = mainPanel;
        // Only select and clear set the text.
        selectionField.setEditable(false);
        add(selectionField);
        add(chooseButton);
        chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseClass();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The session's class of that name, null if the session has none.
     */
    public ClassInfo findClass(String name) {
        for (ClassDescriptor descriptor : getClasses()) {
            // The name must not be null. Each call scans all of the session's classes.
            if (name.equals(descriptor.getName())) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Null while nothing is selected.
     */
    public ClassSelection getSelection() {
        return selection;
    }

    public String getSelectionDescription() {
        return description;
    }

    public boolean isSelectionEmpty() {
        return selection == null;
    }

    public void clear() {
        selection = null;
        description = "";
        selectionField.setText("");
    }

    /**
     * Selects the classes or the package.
     *
     * @param checkPresent whether a selection that names no class of the session is refused
     * @return false if the selection was refused, which leaves the previous selection
     */
    public boolean select(ClassSelection newSelection, boolean checkPresent) {
        String newDescription = describe(newSelection);
        // Without checkPresent, a selection that names no class is still taken, with an empty
        // text.
        if (checkPresent && newDescription == null) {
            return false;
        }
        selection = newSelection;
        // The description is never null; "" stands for a selection without text.
        description = newDescription != null ? newDescription : "";
        selectionField.setText(description);
        return true;
    }

    public void focusInput() {
        chooseButton.requestFocusInWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        selectionField.setEnabled(enabled);
        chooseButton.setEnabled(enabled);
    }

    /**
     * The text for the selection, null if it names no class of the session.
     */
    private String describe(ClassSelection newSelection) {
        String packageName = newSelection.getPackageName();
        if (packageName != null) {
            // The trailing dot keeps "com.foo" from matching "com.foobar.X". Classes of
            // subpackages also match.
            String prefix = packageName + ".";
            for (ClassDescriptor descriptor : getClasses()) {
                String name = descriptor.getName();
                if (name != null && name.startsWith(prefix)) {
                    return PACKAGE_PREFIX + packageName;
                }
            }
            return null;
        }
        String[] classNames = newSelection.getClassNames();
        // A selection without class names names no class.
        if (classNames.length == 0) {
            return null;
        }
        for (String className : classNames) {
            // Every named class must be present; a single missing one refuses the whole selection.
            if (findClass(className) == null) {
                return null;
            }
        }
        return String.join(", ", classNames);
    }

    private void chooseClass() {
        Window window = WindowUtils.getWindow(this);
        // Without a listener, choosing goes ahead with no check of class resolution.
        if (listener != null && !listener.ensureClassResolution(window)) {
            return;
        }
        TreeSet<String> packages = new TreeSet<String>();
        List<String> items = new ArrayList<String>();
        for (ClassDescriptor descriptor : getClasses()) {
            String name = descriptor.getName();
            if (name == null) {
                continue;
            }
            items.add(name);
            int end = name.lastIndexOf('.');
            // A class in the default package, or a name starting with a dot, adds no package
            // entry.
            if (end > 0) {
                packages.add(PACKAGE_PREFIX + name.substring(0, end));
            }
        }
        Collections.sort(items);
        // Packages come first, sorted by the TreeSet, and then the sorted classes. The prefix
        // tells the two apart when an item is picked.
        items.addAll(0, packages);
        ListDialog<String> dialog = ListDialog.create(window, items, "Choose a Class or Package",
            "Allocations of the selected class or package are shown:", 500, 500);
        dialog.setVisible(true);
        String item = dialog.getSelectedItem();
        // Cancelling or picking nothing leaves the previous selection.
        if (dialog.isCanceled() || item == null) {
            return;
        }
        if (item.startsWith(PACKAGE_PREFIX)) {
            // Not checked again, because the item came from the session's own classes.
            select(new ClassSelection(item.substring(PACKAGE_PREFIX.length())), false);
        } else {
            ClassDescriptor descriptor = (ClassDescriptor) findClass(item);
            select(new ClassSelection(new ArrayInfo[] {new ArrayInfo(descriptor.getId(), null)}, mainPanel.getObjectCache()), false);
        }
    }

    /**
     * The session's classes, none before its data is there.
     */
    private Collection<ClassDescriptor> getClasses() {
        LongMap<ClassDescriptor> classes = mainPanel.getObjectCache();
        // Without data the chooser lists nothing, and describe refuses every selection.
        return classes != null ? classes.values() : Collections.<ClassDescriptor>emptyList();
    }
}
