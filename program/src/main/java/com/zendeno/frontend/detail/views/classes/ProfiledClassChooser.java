package com.zendeno.frontend.detail.views.classes;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.ListDialog;
import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.frontend.MainPanel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Chooses among the classes the profiled session reported (the window's classes by id), listed by
 * name; read again each time the dialog is shown.
 */
@SuppressWarnings("serial")
public class ProfiledClassChooser extends ListDialog<ClassDescriptor> {
    private static final int DIALOG_WIDTH = 500;
    private static final int DIALOG_HEIGHT = 500;

    private final MainPanel mainPanel;
    private final boolean multipleSelection;

    public static ProfiledClassChooser create(CustomDialog owner, MainPanel mainPanel, boolean multipleSelection) {
        return new ProfiledClassChooser(owner, mainPanel, multipleSelection);
    }

    private ProfiledClassChooser(CustomDialog owner, MainPanel mainPanel, boolean multipleSelection) {
        super(owner, null, "Profiled Classes", "Classes of the profiled session:", DIALOG_WIDTH, DIALOG_HEIGHT);
        this.mainPanel = mainPanel;
        this.multipleSelection = multipleSelection;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The list is read again from the window's classes at every showing, so classes
            // reported since the last showing are offered too.
            List<ClassDescriptor> classes = new ArrayList<ClassDescriptor>(mainPanel.getObjectMap().values());
            // Listed by name, whatever order the map keeps.
            classes.sort(Comparator.comparing(ClassDescriptor::getName));
            setItems(classes);
        }
        super.setVisible(visible);
    }

    @Override
    protected int getSelectionMode() {
        // The constructor fixes whether several classes may be chosen or only one.
        return multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
    }

    /** The chosen classes. */
    public Selection getSelection() {
        List<ClassDescriptor> chosen = getSelectedItems();
        // One entry per chosen class, in the list's order; an empty choice gives an empty array.
        ArrayInfo[] classes = new ArrayInfo[chosen.size()];
        for (int i = 0; i < classes.length; i++) {
            // Only the class id is carried; the second part of each ArrayInfo stays null.
            classes[i] = new ArrayInfo(chosen.get(i).getId(), null);
        }
        return new Selection(classes);
    }

    /** The classes chosen in the dialog, by their class ids. */
    public static class Selection {
        private final ArrayInfo[] classes;

        Selection(ArrayInfo[] classes) {
            // The array is kept as given, not copied.
            this.classes = classes;
        }

        public ArrayInfo[] getClasses() {
            return classes;
        }
    }
}
