package app.table;

/** An option naming a file, a File or its path; its editor has a button that opens a file chooser. */
public class FileOptionItem extends OptionItem {

    /** The JFileChooser that the editor opens; a new open dialog chooser without one. */
    public static final String ATTRIBUTE_FILE_CHOOSER = "FileOptionItem.ATTRIBUTE_FILE_CHOOSER";

    /**
     * This class overrides no toValue; the value may be a File or a path.
     */
    public FileOptionItem(String name, Object value) {
        super(name, value);
    }
}
