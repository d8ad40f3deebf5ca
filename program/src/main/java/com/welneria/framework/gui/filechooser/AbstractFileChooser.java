package com.welneria.framework.gui.filechooser;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

/**
 * A file chooser set up step by step (each setter returns the chooser) and shown with show, which
 * tells whether the user approved. A new chooser starts in the directory the last one closed in.
 * The chosen files are what the chooser iterates over.
 */
public abstract class AbstractFileChooser<T extends AbstractFileChooser<T>> implements Iterable<File> {
    /**
     * Shared by every chooser of every subclass, and set whenever a dialog closes, whether
     * approved or not.
     */
    private static File lastDirectory;

    private Component parent;
    private File directory;
    private File selectedFile;
    private String title;
    private String buttonText;
    private FileAccessType type = FileAccessType.OPEN;
    private SelectionMode selectionMode;
    private boolean multiSelection;
    private boolean fileHiding = true;
    private final List<FileFilter> filters = new ArrayList<FileFilter>();
    private FileFilter defaultFilter;
    private final List<CheckBoxOption> options = new ArrayList<CheckBoxOption>();
    private List<File> chosen = Collections.emptyList();

    protected AbstractFileChooser(SelectionMode selectionMode, boolean multiSelection) {
        this.selectionMode = selectionMode;
        this.multiSelection = multiSelection;
        // Null for the first chooser, so JFileChooser starts in its default directory.
        this.directory = lastDirectory;
    }

    /**
     * The cast holds as long as each subclass names itself as T, as in FileChooser extends
     * AbstractFileChooser<FileChooser>.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setParent(Component parent) {
        this.parent = parent;
        return self();
    }

    public T setOwner(Component parent) {
        return setParent(parent);
    }

    public T parent(Component parent) {
        return setParent(parent);
    }

    /** The directory to start in; null keeps the last one. */
    public T setDirectory(File directory) {
        // Ignoring null keeps the remembered last directory.
        if (directory != null) {
            this.directory = directory;
        }
        return self();
    }

    public T setCurrentDirectory(File directory) {
        return setDirectory(directory);
    }

    public T directory(File directory) {
        return setDirectory(directory);
    }

    public T setSelectedFile(File file) {
        this.selectedFile = file;
        return self();
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setDialogTitle(String title) {
        return setTitle(title);
    }

    public T title(String title) {
        return setTitle(title);
    }

    public T setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return self();
    }

    public T setType(FileAccessType type) {
        this.type = type;
        return self();
    }

    public T mode(FileAccessType type) {
        return setType(type);
    }

    public T setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        return self();
    }

    public T setMultiSelectionEnabled(boolean multiSelection) {
        this.multiSelection = multiSelection;
        return self();
    }

    public T setFileHidingEnabled(boolean fileHiding) {
        this.fileHiding = fileHiding;
        return self();
    }

    public T addFilter(FileFilter filter) {
        filters.add(filter);
        return self();
    }

    public T fileFilter(FileFilter filter) {
        return addFilter(filter);
    }

    /**
     * Replaces the filters rather than adding to them; the entries are copied, so later changes to
     * the argument don't count.
     */
    public T setFilters(List<? extends FileFilter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
        return self();
    }

    /** The filter selected when the chooser opens; null: the first one. */
    public T setDefaultFilter(FileFilter filter) {
        this.defaultFilter = filter;
        return self();
    }

    /** Adds a check box beside the files; the option takes its state when the chooser is approved. */
    public T addOption(CheckBoxOption option) {
        options.add(option);
        return self();
    }

    /** Shows the chooser and waits; true if the user approved a choice. */
    public boolean show() {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setFileSelectionMode(selectionMode == SelectionMode.DIRECTORIES ? JFileChooser.DIRECTORIES_ONLY
                : JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(multiSelection);
        chooser.setFileHidingEnabled(fileHiding);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        if (selectedFile != null) {
            chooser.setSelectedFile(selectedFile);
        }
        if (!filters.isEmpty()) {
            // When filters are given, the all-files filter is still offered as well.
            chooser.setAcceptAllFileFilterUsed(true);
            for (FileFilter filter : filters) {
                chooser.addChoosableFileFilter(filter);
            }
            chooser.setFileFilter(defaultFilter != null ? defaultFilter : filters.get(0));
        }
        // The boxes are kept in the same order as the options, so box i is read back into option
        // i.
        List<JCheckBox> boxes = new ArrayList<JCheckBox>();
        if (!options.isEmpty()) {
            JPanel panel = new JPanel(new MigLayout("wrap 1"));
            for (CheckBoxOption option : options) {
                JCheckBox box = new JCheckBox(option.getLabel(), option.isChecked());
                boxes.add(box);
                panel.add(box);
            }
            chooser.setAccessory(panel);
        }
        int result;
        // A button text outranks the type: showDialog uses it for the approve button whether the
        // type is OPEN or SAVE.
        if (buttonText != null) {
            result = chooser.showDialog(parent, buttonText);
        } else if (type == FileAccessType.SAVE) {
            result = chooser.showSaveDialog(parent);
        } else {
            result = chooser.showOpenDialog(parent);
        }
        // Remembered before the result is checked, so a cancel also moves where the next chooser
        // starts.
        lastDirectory = chooser.getCurrentDirectory();
        if (result != JFileChooser.APPROVE_OPTION) {
            // A cancel drops any earlier choice, so iterating gives no files.
            chosen = Collections.emptyList();
            return false;
        }
        // getSelectedFiles can be empty with multi-selection on, so the single selected file is
        // used then.
        chosen = multiSelection && chooser.getSelectedFiles().length > 0 ? Arrays.asList(chooser.getSelectedFiles())
                : Collections.singletonList(chooser.getSelectedFile());
        // Options take the box states only on approval; a cancel leaves them as they were.
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setChecked(boxes.get(i).isSelected());
        }
        return true;
    }

    public boolean showDialog() {
        return show();
    }

    public boolean showOpenDialog() {
        // The OPEN type stays set for any later show call.
        return setType(FileAccessType.OPEN).show();
    }

    /** The chosen files. */
    public Iterator<File> iterator() {
        return chosen.iterator();
    }

    /** The (first) chosen file, or null. */
    protected File getFirstFile() {
        return chosen.isEmpty() ? null : chosen.get(0);
    }
}
