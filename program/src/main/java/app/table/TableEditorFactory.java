/*
 * Builds table-based editors for option models and picks, for each option item type, the Swing
 * cell editor and renderer a table uses to show and change that item's value. createEditor and
 * edit lend the model's translator to the factory while an editor is set up, then copy the
 * factory's show-info and theme flags onto it. createCellEditor and createCellRenderer dispatch on
 * the item class. Most editors and renderers are static instances held through weak references and
 * rebuilt after collection, while combo and color ones are built per item. The nested editors are
 * bound to an item editor through setItem, open dialogs, palette popups or file choosers, and
 * place windows through PositionPolicy, which looks up a placement rule in the item, the table
 * editor's properties and the option model.
 */
package app.table;

import app.util.Debug;
import app.util.EdgeFilter;
import app.util.StringConverter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Creates table editors for option models and the cell editors
 * and renderers for their items.
 */
public class TableEditorFactory implements EditorFactory {
    public static final String TABLE_EDITOR = "TableEditorFactory.tableEditor";

    public static final String TABLE_RENDERER = "TableEditorFactory.tableRenderer";

    /**
     * Item attribute holding the text shown for values that are not strings.
     */
    public static final String STRING_REPRESENTATION = "TableEditorFactory.stringRepresentation";

    /**
     * Marks item editors that are created for the value dialog.
     */
    static final String AS_POPUP = "TableEditorFactory.asPopUp";

    public static final String INFO_POSITION = "TableEditor.infoPosition";

    public static final String THEME = "TableEditor.theme";

    public static final String USE_ITEM_NAME_AS_TOOLTIP_FALLBACK = "TableEditor.useItemNameAsTooltipFallback";

    /**
     * Item or editor property holding the {@link PositionPolicy} of editor dialogs.
     */
    public static final String EDITOR_LOCATION = "TableEditorFactory.editorLocation";

    /**
     * Item or editor property holding the component that dialogs are placed
     * relative to under {@link PositionPolicy#CONFIGURED}.
     */
    public static final String EDITOR_LOCATION_REFERENCE_COMPONENT = "TableEditorFactory.editorLocationReferenceComponent";

    /**
     * Whether the Aqua look and feel is active.
     */
    static final boolean AQUA_LAF = LafUtil.isAqua();

    /**
     * Default locale.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();


    // --------------------------------------------------------------  Static cache


    private static WeakReference checkBoxEditorRef =
            new WeakReference(new CheckBoxCellEditor());

    /**
     * Each ref field here caches one shared editor or renderer. The fields are static, so every
     * factory and table in the process uses the same instance while it is reachable. Only a weak
     * reference holds it, so an unused instance may be collected; the matching getter then builds
     * a fresh one and stores a new reference. Shared cell editors keep per-edit state, so the
     * bound item and table of such an instance are those of the most recent setItem and edit.
     */
    private static WeakReference fileEditorRef =
            new WeakReference(new FileCellEditor());

    private static WeakReference textEditorRef =
            new WeakReference(createTextEditor());

    private static WeakReference integerEditorRef =
            new WeakReference(new IntegerCellEditor());

    private static WeakReference flaggedTextEditorRef =
            new WeakReference(createFlaggedTextEditor());

    /**
     * Two separate NumberCellEditor instances are kept. This one serves double items without
     * Double bounds and the next one serves items with a Double minimum or maximum, so items of
     * the two groups get different instances.
     */
    private static WeakReference numberEditorRef =
            new WeakReference(new NumberCellEditor(new DecimalDocument(DEFAULT_LOCALE)));

    private static WeakReference numberEditorAltRef =
            new WeakReference(new NumberCellEditor(new DecimalDocument(DEFAULT_LOCALE)));

    /**
     * Lenient variant for double items whose lenient attribute is Boolean.TRUE.
     */
    private static WeakReference flaggedNumberEditorRef =
            new WeakReference(createFlaggedNumberEditor());

    /**
     * Plain text field editor for single-line string items; DefaultCellEditor hands back the field
     * text as the value.
     */
    private static WeakReference textFieldEditorRef =
            new WeakReference(new DefaultCellEditor(createTextField()));

    private static WeakReference checkBoxRendererRef =
            new WeakReference(new CheckBoxCellRenderer());

    private static WeakReference colorRendererRef =
            new WeakReference(new ColorCellRenderer());

    private static WeakReference valueRendererRef =
            new WeakReference(new ValueCellRenderer());

    private static WeakReference numberRendererRef =
            new WeakReference(new NumberCellRenderer());

    /**
     * Object renderer, which is also the fallback for every item type that has no dedicated branch
     * in createCellRenderer.
     */
    private static WeakReference objectRendererRef =
            new WeakReference(new ObjectCellRenderer());

    /**
     * Item editor factory that value dialogs use whenever a factory's own editorFactory has been
     * set to null; one instance serves all factories.
     */
    private static final DefaultItemEditorFactory DEFAULT_FACTORY =
            new DefaultItemEditorFactory();

    /**
     * Read once when the class loads. Renderers fill unselected cells with it when the item's
     * value is undefined.
     */
    private static final Color DEFAULT_BACKGROUND = DefaultColors.getUndefinedBackground();


    /**
     * Replaces the Aqua combo box editor with the basic one.
     */
    static void fixComboEditor(JComboBox combo) {
        // The Aqua editor class is matched by name, so no platform class is referenced at compile
        // time; any other editor is left alone.
        if(combo.getEditor().getClass().getName().indexOf("AquaComboBoxEditor") > - 1) {
            combo.setEditor(new BasicComboBoxEditor());
        }
    }


    // --------------------------------------------------------------  Constructors and attributes

    private Translator translator = null;

    /**
     * The fallback editor for items without a specific editor.
     */
    private DialogCellEditor defaultEditor =
            new DialogCellEditor();

    /**
     * Creates the item editors of value dialogs. Can be null.
     */
    private ItemEditorFactory editorFactory =
            new DefaultItemEditorFactory();

    /**
     * Copied onto each editor when edit or createEditor runs; changing it later does not reach
     * editors that already exist.
     */
    private boolean showInfo = true;

    /**
     * Like showInfo, this is passed to editors only when edit or createEditor runs.
     */
    private boolean useTheme = true;

    /**
     * Multiple line editor.
     */
    private MultiLineCellEditor multiLineEditor =
            new MultiLineCellEditor();

    /**
     * Starts with no translator, the default item editor factory, and both info and theme enabled.
     */
    public TableEditorFactory() {}

    /**
     * Obtains the factory used to create the item editors of value dialogs.
     */
    public ItemEditorFactory getEditorFactory() {
        // May return null after setEditorFactory(null); value dialogs then fall back to the shared
        // default through resolveFactory.
        return editorFactory;
    }

    /**
     * Sets the factory used to create the item editors of value dialogs.
     */
    public void setEditorFactory(ItemEditorFactory editorFactory) {
        // Null is allowed; resolveFactory substitutes the shared default.
        this.editorFactory = editorFactory;
    }

    /**
     * <p>Errors:<br>
     * Invalid editor type.
     */
    public void edit(OptionModel model, Editor editor) {
        // Same as the three-argument form with no extra properties, including the
        // IllegalArgumentException for editors that are not TableEditor instances.
        edit(model, null, editor);
    }

    /**
     * Sets the attributes of an editor.
     */
    public void edit(OptionModel model, Map props, Editor editor) {
        // Only TableEditor instances are accepted; anything else, null included, fails the
        // instanceof test and raises IllegalArgumentException.
        if (editor instanceof TableEditor) {
            TableEditor impl = (TableEditor) editor;
            // When the factory has no translator of its own, the model's translator is lent to it
            // for the duration of initialize, so editors and renderers created during
            // initialization translate with it. The finally block removes it even if initialize
            // throws, leaving the factory as it was; a translator set beforehand is used and kept.
            boolean detachTranslator = false;
            if (getTranslator() == null) {
                setTranslator(model.getTranslator());
                detachTranslator = true;
            }
            try {
                impl.initialize(model, props, this);
            } finally {
                if (detachTranslator) {
                    setTranslator(null);
                }
            }
            // These run after initialize, so the factory's current flags are the last values set
            // on the editor.
            impl.setShowInfo(isShowInfo());
            impl.setUseTheme(isUseTheme());
        } else {
            throw new IllegalArgumentException("Invalid editor type");
        }
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    /**
     * <p>Default is <code>true</code>.
     */
    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public boolean isUseTheme() {
        return useTheme;
    }

    /**
     * <p>Default is <code>true</code>.
     */
    public void setUseTheme(boolean useTheme) {
        this.useTheme = useTheme;
    }

    public Editor createEditor(OptionModel model) {
        // Creates an editor without extra properties.
        return createEditor(model, (Map) null);
    }

    public Editor createEditor(OptionModel model, Map props) {
        // Builds a TableEditor, applies the factory flags and registers the editor with the model
        // through addEditor before returning it.
        TableEditor editor;
        // As in edit, a missing factory translator is replaced by the model's for the constructor
        // call only and reset to null afterwards, also when the constructor throws. A translator
        // set beforehand stays in place and is used instead.
        if (getTranslator() == null) {
            setTranslator(model.getTranslator());
            try {
                editor = new TableEditor(model, this, props);
            } finally {
                setTranslator(null);
            }
        } else {
            editor = new TableEditor(model, this, props);
        }
        editor.setShowInfo(isShowInfo());
        editor.setUseTheme(isUseTheme());
        // Registration comes after the flags are set, so the model receives an editor that already
        // carries them.
        model.addEditor(editor);
        return editor;
    }


    // ------------------------------------------------- Editor hook


    /**
     * Returns the cell editor for the type of the given item.
     */
    protected TableCellEditor createCellEditor(OptionItem item) {

        // Branches are tested in order and the first matching item type wins, so an item that is
        // an instance of two listed types gets the earlier editor. Shared editors come from the
        // weak caches, color and combo editors are built anew on each call because they hold the
        // item, and any unlisted type gets this factory's dialog editor.
        if (item instanceof BoolOptionItem) {
            return getCheckBoxEditor();
        } else if (item instanceof ColorOptionItem) {
            // Color items with the text-input attribute set to Boolean.TRUE get a text field with
            // a color trigger; any other value, absent included, gives the popup and dialog
            // editor.
            if (Boolean.TRUE.equals(item.getAttribute("ColorOptionItem.ATTRIBUTE_ALLOW_TEXT_INPUT"))) {
                return new ColorTextCellEditor((ColorOptionItem) item, getTranslator());
            } else {
                return new ColorCellEditor((ColorOptionItem) item, getTranslator());
            }
        } else if (item instanceof ComboOptionItem) {
            return new ComboCellEditor((ComboOptionItem) item, getTranslator());
        } else if (item instanceof FileOptionItem) {
            return getFileEditor();
        } else if (item instanceof IntOptionItem) {
            // Lenient wins over bounds. Without an Integer minimum and without an Integer maximum
            // the unbounded integer-document editor is used; if at least one bound is an Integer
            // the bounded IntegerCellEditor is chosen. Example: min 0 and no max gives
            // IntegerCellEditor; a min stored as a Long gives the unbounded editor, since only
            // Integer counts.
            if (Boolean.TRUE.equals(item.getAttribute(IntOptionItem.ATTRIBUTE_LENIENT))) {
                return getFlaggedTextEditor();
            } else if (!(item.getAttribute(IntOptionItem.ATTRIBUTE_MIN_VALUE) instanceof Integer)
                    && !(item.getAttribute(IntOptionItem.ATTRIBUTE_MAX_VALUE) instanceof Integer)) {
                return getTextEditor();
            } else {
                return getIntegerEditor();
            }
        } else if (item instanceof DoubleOptionItem) {
            // Double items follow the same rule with Double bounds. The bounded and unbounded
            // cases both use a NumberCellEditor, taken from different cache slots, and the bounds
            // reach its converter later through setItem.
            if (Boolean.TRUE.equals(item.getAttribute(DoubleOptionItem.ATTRIBUTE_LENIENT))) {
                return getFlaggedNumberEditor();
            } else if (!(item.getAttribute(DoubleOptionItem.ATTRIBUTE_MIN_VALUE) instanceof Double)
                    && !(item.getAttribute(DoubleOptionItem.ATTRIBUTE_MAX_VALUE) instanceof Double)) {
                return getNumberEditor();
            } else {
                return getNumberEditorAlt();
            }
        } else if (item instanceof StringOptionItem) {
            // Rows above one select the multi-line editor owned by this factory; rows of 1 or 0, a
            // non-Integer value or no attribute give the single-line field. Example: rows 3 gives
            // multiLineEditor.
            Object rows = item.getAttribute(StringOptionItem.ATTRIBUTE_ROWS);
            if (rows instanceof Integer && ((Integer) rows).intValue() > 1) {
                return multiLineEditor;
            } else {
                return getTextFieldEditor();
            }
        } else {
            return defaultEditor;
        }
    }

    /**
     * Returns the cell renderer for the type of the given item.
     */
    protected TableCellRenderer createCellRenderer(OptionItem item) {

        // The type order differs from createCellEditor: a type that is both double and combo gets
        // the number renderer here. Only combo renderers are built per item; file items use the
        // path renderer, and every other type, int and string included, uses the object renderer.
        if (item instanceof BoolOptionItem) {
            return getCheckBoxRenderer();
        } else if (item instanceof ColorOptionItem) {
            return getColorRenderer();
        } else if (item instanceof DoubleOptionItem) {
            return getNumberRenderer();
        } else if (item instanceof ComboOptionItem) {
            return new ComboCellRenderer((ComboOptionItem) item, getTranslator());
        } else if (item instanceof FileOptionItem) {
            return getValueRenderer();
        } else {
            return getObjectRenderer();
        }
    }

    /**
     * Obtains this factory's translator.
     */
    public Translator getTranslator() {
        // Null unless set explicitly or lent for a moment by edit or createEditor.
        return translator;
    }

    /**
     * Sets this factory's translator.
     */
    public void setTranslator(Translator translator) {
        // Combo and color editors and renderers capture the translator when they are built, while
        // the dialog editor reads it each time a dialog opens.
        this.translator = translator;
    }

    /**
     * Returns the configured item editor factory or the shared default one.
     */
    private ItemEditorFactory resolveFactory() {
        // Falls back to the static DEFAULT_FACTORY when editorFactory is null, so value dialogs
        // always get a factory.
        return editorFactory != null? editorFactory : DEFAULT_FACTORY;
    }


    // ------------------------------------------------- Colors


    public static ColorScheme newColorScheme() {
        // Returns a new scheme with all colors null; each call gives a separate instance.
        return new ColorScheme();
    }


    // ------------------------------------------------- Components


    static JTextField createTextField() {
        // The text fields of the cell editors here are built through this, so they all get the
        // same size variant handling.
        return applySizeVariant(new JTextField());
    }

    /**
     * Under Aqua the field receives the small size variant client property; under other look and
     * feels it is returned unchanged.
     */
    static JTextField applySizeVariant(final JTextField field) {
        if (AQUA_LAF) {
            field.putClientProperty("JComponent.sizeVariant", "small");
        }
        return field;
    }

    /**
     * Builds the "..." trigger button with zero margin, the given height and a width trimmed by
     * adjustButtonWidth. Callers pass the preferred height of the label or field it sits beside,
     * so both share one height.
     */
    static JButton createDialogButton(final int height) {
        final java.lang.String caption = "...";

        final JButton button = new JButton(caption);
        button.setMargin(new Insets(0, 0, 0, 0));
        final Dimension size = button.getPreferredSize();
        button.setPreferredSize(new Dimension(adjustButtonWidth(button, size.width), height));

        return button;
    }

    /**
     * Removes the extra horizontal insets of Aqua buttons.
     */
    static int adjustButtonWidth(final javax.swing.AbstractButton b, final int widthUnadjusted) {
        // Only Aqua-bordered buttons are trimmed: each side inset above 2 pixels contributes its
        // excess. Example: insets left 8 and right 6 with width 40 give extra 6 + 4 = 10, so 30 is
        // returned; insets of 2 or less add nothing.
        if (AQUA_LAF && isAquaBordered(b)) {
            final Insets insets = b.getInsets();
            int horizontalExtra = 0;

            if (insets.left > 2) {
                horizontalExtra += insets.left - 2;
            }
            if (insets.right > 2) {
                horizontalExtra += insets.right - 2;
            }

            return widthUnadjusted - horizontalExtra;
        } else {
            return widthUnadjusted;
        }
    }

    private static boolean isAquaBordered(final JComponent c) {
        final Border border = c.getBorder();
        // Matched by the border's class name prefix, so no Aqua class is referenced directly; a
        // null border counts as not Aqua.
        return border != null && border.getClass().getName().startsWith("com.apple.laf.Aqua");
    }


    // ------------------------------------------------- Static access (components)

    private static CheckBoxCellRenderer getCheckBoxRenderer() {
        // Pattern shared by all cache accessors below: read the weak reference, and if its
        // referent has been collected, build a new instance and replace the reference. The local
        // variable keeps the new object strongly reachable until it is returned.
        Object ref = checkBoxRendererRef.get();
        if (ref == null) {
            CheckBoxCellRenderer renderer = new CheckBoxCellRenderer();
            checkBoxRendererRef = new WeakReference(renderer);
            return renderer;
        } else {
            return (CheckBoxCellRenderer) ref;
        }
    }

    private static ColorCellRenderer getColorRenderer() {
        Object ref = colorRendererRef.get();
        if (ref == null) {
            ColorCellRenderer renderer = new ColorCellRenderer();
            colorRendererRef = new WeakReference(renderer);
            return renderer;
        } else {
            return (ColorCellRenderer) ref;
        }
    }

    private static ValueCellRenderer getValueRenderer() {
        Object ref = valueRendererRef.get();
        if (ref == null) {
            ValueCellRenderer renderer = new ValueCellRenderer();
            valueRendererRef = new WeakReference(renderer);
            return renderer;
        } else {
            return (ValueCellRenderer) ref;
        }
    }

    private static NumberCellRenderer getNumberRenderer() {
        Object ref = numberRendererRef.get();
        if (ref == null) {
            NumberCellRenderer renderer = new NumberCellRenderer();
            numberRendererRef = new WeakReference(renderer);
            return renderer;
        } else {
            return (NumberCellRenderer) ref;
        }
    }

    private static ObjectCellRenderer getObjectRenderer() {
        Object ref = objectRendererRef.get();
        if (ref == null) {
            ObjectCellRenderer renderer = new ObjectCellRenderer();
            objectRendererRef = new WeakReference(renderer);
            return renderer;
        } else {
            return (ObjectCellRenderer) ref;
        }
    }

    private static DefaultCellEditor getCheckBoxEditor() {
        Object ref = checkBoxEditorRef.get();
        if (ref == null) {
            CheckBoxCellEditor editor = new CheckBoxCellEditor();
            checkBoxEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    private static FileCellEditor getFileEditor() {
        Object ref = fileEditorRef.get();
        if (ref == null) {
            FileCellEditor editor = new FileCellEditor();
            fileEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (FileCellEditor) ref;
        }
    }

    private static DefaultCellEditor getTextEditor() {
        Object ref = textEditorRef.get();
        if (ref == null) {
            // Rebuilt through the same builder as the static initializer, so the new instance gets
            // the same integer document.
            DefaultCellEditor editor = createTextEditor();
            textEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    /**
     * Editor for int items without bounds. The field's document is an IntegerDocument, and
     * DefaultCellEditor returns the field text as a String rather than a number.
     */
    private static DefaultCellEditor createTextEditor() {
        final JTextField textField = createTextField();
        textField.setDocument(new IntegerDocument());
        return new DefaultCellEditor(textField);
    }

    private static DefaultCellEditor getIntegerEditor() {
        Object ref = integerEditorRef.get();
        if (ref == null) {
            IntegerCellEditor editor = new IntegerCellEditor();
            integerEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    private static DefaultCellEditor getFlaggedTextEditor() {
        Object ref = flaggedTextEditorRef.get();
        if (ref == null) {
            DefaultCellEditor editor = createFlaggedTextEditor();
            flaggedTextEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    /**
     * Like createTextEditor, but the document is switched to lenient mode before it is installed.
     */
    private static DefaultCellEditor createFlaggedTextEditor() {
        final IntegerDocument document = new IntegerDocument();
        document.setLenient(true);
        final JTextField textField = createTextField();
        textField.setDocument(document);
        return new DefaultCellEditor(textField);
    }

    private static DefaultCellEditor getNumberEditor() {
        Object ref = numberEditorRef.get();
        if (ref == null) {
            // Built with the default locale read at class load; setItem later installs the item's
            // locale format.
            DefaultCellEditor editor =
                    new NumberCellEditor(new DecimalDocument(DEFAULT_LOCALE));
            numberEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    private static DefaultCellEditor getNumberEditorAlt() {
        Object ref = numberEditorAltRef.get();
        if (ref == null) {
            DefaultCellEditor editor =
                    new NumberCellEditor(new DecimalDocument(DEFAULT_LOCALE));
            numberEditorAltRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    private static DefaultCellEditor getFlaggedNumberEditor() {
        Object ref = flaggedNumberEditorRef.get();
        if (ref == null) {
            DefaultCellEditor editor = createFlaggedNumberEditor();
            flaggedNumberEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    /**
     * A lenient DecimalDocument inside a NumberCellEditor, so the text is still parsed into a
     * number when editing stops.
     */
    private static DefaultCellEditor createFlaggedNumberEditor() {
        final DecimalDocument document =
                new DecimalDocument(DEFAULT_LOCALE);
        document.setLenient(true);
        return new NumberCellEditor(document);
    }

    /**
     * Obtains a plain text field cell editor.
     */
    private static DefaultCellEditor getTextFieldEditor() {
        // Used for single-line string items.
        Object ref = textFieldEditorRef.get();
        if (ref == null) {
            DefaultCellEditor editor =
                    new DefaultCellEditor(createTextField());
            textFieldEditorRef = new WeakReference(editor);
            return editor;
        } else {
            return (DefaultCellEditor) ref;
        }
    }

    /**
     * Static bridge through which the nested dialog editor reaches resolveFactory of its enclosing
     * factory.
     */
    static ItemEditorFactory editorFactoryOf(TableEditorFactory factory) {
        return factory.resolveFactory();
    }

    /**
     * Background for undefined values, used by the renderers.
     */
    static Color getDefaultBackground() {
        return DEFAULT_BACKGROUND;
    }


    // --------------------------------------------------------------  Trivial resources

    /**
     * A default editor. Does not support editing, instead prompts
     * user for the value using a dialog.
     */
    private class DialogCellEditor extends AbstractCellEditor implements ItemBound, TableCellEditor {

        /**
         * Explicit handle to the enclosing factory, used for the translator and the item editor
         * factory when a dialog opens.
         */
        private final TableEditorFactory outer = TableEditorFactory.this;

        /**
         * Contains the label and the button.
         */
        private JPanel panel;

        /**
         * Shows the value.
         */
        private JLabel label;

        /**
         * Bound item editor; set through setItem before the editor is asked for a component.
         */
        protected ItemEditor item;

        /**
         * Value the table receives from getCellEditorValue. It starts as the item's value and is
         * replaced when OK in the dialog accepts an input.
         */
        protected Object value;

        /**
         * Table of the current edit, held weakly and replaced on each getTableCellEditorComponent;
         * openDialog and focusTable read it.
         */
        WeakReference table;

        /**
         * Lays out a label for the value with the dialog button on its right; the panel is not
         * opaque, so the cell background shows through.
         */
        public DialogCellEditor() {
            super();
            label = new CellLabel();
            final JButton button = createButton();
            panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.add(label, BorderLayout.CENTER);
            panel.add(button, BorderLayout.EAST);

            // passes the focus on to the button
            panel.addFocusListener(new FocusListener() {

                // Focus that lands on the panel is handed to the button; the check avoids
                // requesting focus the button already holds.
                public void focusGained(FocusEvent e) {
                    if (!button.hasFocus()) {
                        button.requestFocus();
                    }
                }

                public void focusLost(FocusEvent e) {
                }
            });
        }

        protected JButton createButton() {
            // The button height follows the label's preferred height, and a click opens the value
            // dialog.
            JButton button = createDialogButton(label.getPreferredSize().height);
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    openDialog();
                }
            });

            return button;
        }

        /**
         * Builds and shows a modal dialog with the item title, an item editor from the factory's
         * item editor factory with the AS_POPUP hint, and OK and Cancel buttons. OK takes the
         * dialog editor's value and, only if the item's value filter accepts it, stores it, closes
         * the dialog, stops cell editing (which writes the value to the item) and refocuses the
         * table; a rejected value leaves the dialog open. Cancel closes it and cancels editing.
         * table must have been set by getTableCellEditorComponent first.
         */
        protected void openDialog() {
            final OptionItem model = getItem().getItem();
            // The title key is translated by displayText; without a translation the item name is
            // shown.
            final java.lang.String text = ItemUtil.getTitleKey(model);
            final JTable table2 = (JTable) table.get();
            final Frame parent = JOptionPane.getFrameForComponent(table2);
            java.lang.String title = displayText(text, model.getName());
            final JDialog dialog = new JDialog(parent, title, true);

            final ItemEditorFactory factory = editorFactoryOf(outer);
            // AS_POPUP marks the editor as living in this dialog rather than in a table cell; it
            // is the only hint, hence capacity 1.
            final Map hints = new HashMap(1);
            hints.put(TableEditorFactory.AS_POPUP, Boolean.TRUE);
            final ItemEditor item2 = factory.createItemEditor(model, hints);

            final ActionListener okListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    Object InputValue = item2.getValue();
                    if (isValid(InputValue)) {
                        setValue2(InputValue);
                        dialog.setVisible(false);
                        dialog.dispose();
                        stopCellEditing();
                        focusTable();
                    }
                }
            };
            final ActionListener cancelListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    dialog.setVisible(false);
                    dialog.dispose();
                    cancelCellEditing();
                    focusTable();
                }
            };

            // The button captions are these keys run through the translator; findProvider never
            // returns null, so a translator is always present.
            final JButton ok = findProvider().createButton("OK_ACTION.NAME");
            ok.addActionListener(okListener);
            final JButton cancel = findProvider().createButton("CANCEL_ACTION.NAME");
            cancel.addActionListener(cancelListener);
            dialog.getRootPane().setDefaultButton(ok);

            // Escape cancels, and Enter or Ctrl+Enter confirm, whenever focus is anywhere inside
            // the dialog.
            KeyStroke cancelStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            dialog.getRootPane().registerKeyboardAction(
                cancelListener, "CANCEL_ACTION.NAME", cancelStroke,  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            KeyStroke okStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            dialog.getRootPane().registerKeyboardAction(
                okListener, "OK_ACTION.NAME", okStroke,  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            KeyStroke okStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
            dialog.getRootPane().registerKeyboardAction(
                okListener, "OK_ACTION.NAME", okStroke2,  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // One row and two columns with an 11 pixel gap, so OK and Cancel get equal widths.
            JPanel buttons = new JPanel(new GridLayout(1, 2, 11, 0));

            buttons.add(ok);
            buttons.add(cancel);

            // Three stacked rows in one column: title label, item editor and buttons. Only the
            // editor row has vertical weight and fills both ways, so extra dialog height goes to
            // it; a 12 pixel empty border and top gaps of 6 and 17 pixels separate the rows.
            JPanel contentPanel = new JPanel(new GridBagLayout());
            contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.weightx = 1.0;
            c1.anchor = GridBagConstraints.FIRST_LINE_START;
            c1.gridy = 0;
            c1.insets = new Insets(0, 1, 0, 0);
            c1.fill = GridBagConstraints.NONE;
            c1.weighty = 0.0;

            contentPanel.add(new JLabel(displayText(text, model.getName())), c1);
            c1.gridy++;
            c1.insets = new Insets(6, 1, 0, 0);
            c1.fill = GridBagConstraints.BOTH;
            c1.weighty = 1.0;
            contentPanel.add(item2.getComponent(), c1);
            c1.gridy++;
            c1.insets = new Insets(17, 0, 0, 0);
            c1.fill = GridBagConstraints.NONE;
            c1.weighty = 0.0;
            contentPanel.add(buttons, c1);

            dialog.setContentPane(contentPanel);

            // Packing comes before positioning, because the placement rules center the window
            // using its current size.
            dialog.pack();
            PositionPolicy.positionWindow(model, table2, dialog);

            // The dialog is modal, so this call returns only after OK or Cancel has hidden it.
            dialog.setVisible(true);
            ok.requestFocus();
        }

        /**
         * Called only by the OK listener; MultiLineCellEditor overrides it to mirror the value
         * into its text field.
         */
        void setValue2(Object value) {
            this.value = value;
        }

        public ItemEditor getItem() {
            return item;
        }

        /**
         * Binding an item also resets the held value to the item's current value, dropping any
         * earlier dialog result.
         */
        public void setItem(ItemEditor item) {
            this.item = item;
            value = item.getValue();
        }

        public Object getCellEditorValue() {
            return value;
        }

        /**
         * Shows the incoming value in the label with the table's font and background and repaints
         * the cell; every edit of this editor returns the same panel.
         */
        public Component getTableCellEditorComponent(final JTable table2,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            table = new WeakReference(table2);
            label.setFont(table2.getFont());
            label.setText(toText(value));
            label.setBackground(table2.getBackground());
            table2.repaint(table2.getCellRect(row, column, false));
            return panel;
        }

        /**
         * Strings show as they are. Other values use the item's STRING_REPRESENTATION attribute
         * when it is a String, else toString, with null shown as empty. Example: a File value on
         * an item whose representation attribute is "(custom)" shows "(custom)".
         */
        protected java.lang.String toText(final Object value) {
            if (value instanceof java.lang.String) {
                return (java.lang.String) value;
            } else {
                Object text = item.getItem().getAttribute(STRING_REPRESENTATION);
                if (text instanceof java.lang.String) {
                    return (java.lang.String) text;
                } else {
                    return value != null? value.toString() : "";
                }
            }
        }

        /**
         * Values pass unless the item carries an EdgeFilter under the value filter key, in which
         * case its accept decides; an attribute of any other type is ignored.
         */
        protected boolean isValid(Object value) {
            Object filter = getItem().getItem().getAttribute("TableEditor.valueFilter");
            return filter instanceof EdgeFilter? ((EdgeFilter) filter).accept(value) : true;
        }

        /**
         * Returns the translation of <code>original</code>,
         * or <code>alternative</code> if there is none.
         */
        private java.lang.String displayText(final java.lang.String original,
                                             final java.lang.String alternative) {
            // A translation equal to its key counts as missing. Example: a key that translates to
            // itself yields the alternative, here the item name; a key translated to another text
            // yields that text.
            final Translator translator = findProvider();
            final java.lang.String translated = translator != null? translator.translate(original)
                                                          : original;
            return translated.equals(original)? alternative
                                              : translated;
        }

        /**
         * Resolution order: this factory's translator, then the option model's default translator,
         * then a new DefaultTranslator with fallback enabled. The last one is created fresh on
         * each call while the other two are null.
         */
        private Translator findProvider() {
            Translator translator = outer.getTranslator();
            if (translator == null) {
                translator = OptionModel.getDefaultTranslator();
            }
            if (translator == null) {
                final DefaultTranslator testTranslator = new DefaultTranslator();
                testTranslator.setFallbackEnabled(true);
                translator = testTranslator;
            }
            return translator;
        }

        /**
         * Does nothing when the table has been collected or already has focus.
         */
        private void focusTable() {
            JTable table2 = (JTable) table.get();
            if (table2 != null && !table2.hasFocus()) {
                table2.requestFocus();
            }
        }

        /**
         * Pushes the held value into the item editor before firing the stop event, so stop
         * listeners see the item already updated.
         */
        public boolean stopCellEditing() {
            item.setValue(value);
            return stopCellEditingNow();
        }

        /**
         * Refocuses the table and fires the stop event without writing to the item; callers use it
         * after the value has been written.
         */
        boolean stopCellEditingNow() {
            focusTable();
            return super.stopCellEditing();
        }
    }

    /**
     * Multiple line editor.
     */
    private class MultiLineCellEditor extends DialogCellEditor {
        private JLabel label2;
        private TextFieldWithButton panel2;
        /**
         * True when the current cell holds text with a newline and is edited only through the
         * dialog; decides where getCellEditorValue and stopCellEditing take the value from.
         */
        private boolean multiLine = false;

        /**
         * The inherited label panel is still built by super, but this editor returns its own
         * components; the button of the text-and-button panel opens the inherited dialog.
         */
        public MultiLineCellEditor() {
            super();
            panel2 = new TextFieldWithButton();
            label2 = new CellLabel();
            panel2.getButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    openDialog();
                }
            });
            panel2.getField().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                	// Enter in the field accepts its text only when the value filter allows it;
                	// rejected text keeps editing open.
                	java.lang.String panelValue = getPanel(MultiLineCellEditor.this).getField().getText();
                    if (isValid(panelValue)) {
                        value = panelValue;
                        stopCellEditing();
                    }
                }
            });
        }

        /**
         * Strings and null are editable: text containing a newline is shown read-only in a label
         * while the dialog opens, and any other text goes into the field with the button. Values
         * of other types only get a label showing their text. An undefined item value shows as
         * empty text.
         */
        public Component getTableCellEditorComponent(final JTable table2,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            table = new WeakReference(table2);
            multiLine = false;
            if ((value instanceof java.lang.String || value == null)) {
                java.lang.String text = item.isValueUndefined() ? "" : toText(value);
                if (containsNewline(value)) {
                    // multiple lines are edited in the dialog only
                    label2.setFont(table2.getFont());
                    label2.setBackground(table2.getBackground());
                    table2.repaint(table2.getCellRect(row, column, false));
                    label2.setText(text);
                    multiLine = true;
                    // Deferred until the current event has been handled, by which time the table
                    // has installed the returned label as the editor component.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                            openDialog();
                        }
                    });
                    return label2;
                } else {
                    panel2.getField().setText(text);
                    if (shouldSelectTextOnFocus() && panel2.getField().isEditable()) {
                        panel2.getField().selectAll();
                    }
                    panel2.getField().setFont(table2.getFont());
                    panel2.getField().setBackground(table2.getBackground());
                    table2.repaint(table2.getCellRect(row, column, false));
                    return panel2;
                }
            }
            label2.setText(toText(value));
            label2.setFont(table2.getFont());
            label2.setBackground(table2.getBackground());
            table2.repaint(table2.getCellRect(row, column, false));
            return label2;
        }

        /**
         * Only Strings count; null and other types give false. Example: a string with a line feed
         * between two letters is true, the same letters alone are false.
         */
        private boolean containsNewline(final Object value) {
            if (value != null && value instanceof java.lang.String) {
                return ((java.lang.String)value).indexOf('\n') >= 0;
            } else {
                return false;
            }
        }

        /**
         * Keeps the single-line field in sync with a value accepted in the dialog.
         */
        void setValue2(Object value) {
            super.setValue2(value);
            panel2.getField().setText(toText(value));
        }

        /**
         * The held value is written to the item before the field is read. In dialog mode editing
         * stops at once. Otherwise the field text becomes the held value only if the filter
         * accepts it, and false is returned for rejected text, so the table keeps the editor open.
         */
        public boolean stopCellEditing() {
            item.setValue(value);
            if (multiLine) {
                return stopCellEditingNow();
            }
            java.lang.String panelValue = panel2.getField().getText();
            if (isValid(panelValue)) {
                value = panelValue;
                return stopCellEditingNow();
            }
            return false;
        }

        /**
         * Undefined values start as the empty string rather than the item's value.
         */
        public void setItem(ItemEditor item) {
            super.setItem(item);
            if (item.isValueUndefined()) {
                value = "";
            }
        }

        /**
         * In single-line mode the table gets the live field text, not the held value.
         */
        public Object getCellEditorValue() {
            return multiLine ? value : panel2.getField().getText();
        }

        /**
         * Only Boolean.TRUE enables select-all; a missing model gives false.
         */
        private boolean shouldSelectTextOnFocus() {
            OptionItem model = item.getItem();
            if (model == null) {
                return false;
            }
            Object action = model.getAttribute("ItemEditor.selectTextOnFocusGained");
            return Boolean.TRUE.equals(action) ? true : false;
        }

        /**
         * Static accessor used by the field's action listener.
         */
        static TextFieldWithButton getPanel(MultiLineCellEditor obj) {
            return obj.panel2;
        }
    }

    /**
     * A combo box editor for items with a list of options.
     */
    private static class ComboCellEditor
            extends DefaultCellEditor implements ItemBound {

        /**
         * Set by setItem; refreshOptions does nothing until it is a ChoiceItemEditor.
         */
        private ItemEditor item;
        /**
         * The options currently in the combo box.
         */
        private Object[] options;

        /**
         * Item listener currently attached to the combo, kept so refreshOptions can swap it.
         */
        private ItemListener listener;

        /**
         * Renderer of the combo box.
         */
        private final DelegatingCellRenderer renderer;

        /**
         * Creates an editor. The options are obtained from the item.
         */
        public ComboCellEditor(final ComboOptionItem item, Translator translator) {
            // Options are read once here; later changes reach the combo only through
            // refreshOptions.
            this(item, item.getItems(), translator);
        }

        /**
         * Creates an editor. The options are supplied as parameter.
         */
        protected ComboCellEditor(OptionItem model, Object[] options2, Translator translator) {
            // Super keeps the combo as its component. The combo is then adjusted for Aqua and
            // filled with the options in array order; a null array leaves it empty.
            super(new JComboBox());
            final JComboBox combo = (JComboBox) getComponent();
            TableEditorFactory.fixComboEditor(combo);
            if (options2 != null) {
                for (int i = 0; i < options2.length; i++) {
                    combo.addItem(options2[i]);
                }
            }
            renderer = new DelegatingCellRenderer();
            combo.setRenderer(renderer);
            // the parts of the combo box must not have a border
            for (int i = 0; i < combo.getComponentCount(); i++) {
                Component c = combo.getComponent(i);
                if (c instanceof JComponent) {
                    ((JComponent) c).setBorder(BorderFactory.createEmptyBorder());
                }
            }
            // A ListCellRenderer from the item's renderer attribute is placed inside the
            // delegating renderer; anything else, no attribute included, falls back to an
            // ItemCellRenderer built with the translator.
            Object cellRenderer = model.getAttribute(ComboOptionItem.ATTRIBUTE_RENDERER);
            if (! (cellRenderer instanceof ListCellRenderer)) {
                renderer.setListCellRenderer((ListCellRenderer) new ItemCellRenderer(model, translator));
            } else {
                renderer.setListCellRenderer((ListCellRenderer) cellRenderer);
            }
            Object statechanger = model.getAttribute(ComboOptionItem.ATTRIBUTE_ITEM_LISTENER);
            // An item listener supplied by the item is attached at once, so it hears selection
            // changes from the first edit on.
            if (statechanger instanceof ItemListener) {
                listener = (ItemListener) statechanger;
                combo.addItemListener(listener);
            }
        }

        public ItemEditor getItem() {
            return item;
        }

        /**
         * Also hands the item editor to the delegating renderer, so the list renderer works with
         * the same item.
         */
        public void setItem(ItemEditor item) {
            this.item = item;
            renderer.setItemEditor(item);
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            // Options are refreshed before super selects the cell value, so the value is looked up
            // among the new options.
            this.refreshOptions();
            return super.getTableCellEditorComponent(table, value,
                                                     isSelected, row, column);
        }

        /**
         * Options are replaced only when ItemUtil.differ reports a change, which avoids clearing
         * and refilling the combo on edits with the same options. A null options array empties the
         * combo.
         */
        private void refreshOptions() {
            if (item != null && item instanceof ChoiceItemEditor) {
            	JComboBox combo = (JComboBox) getComponent();
                Object[] newOptions = ((ChoiceItemEditor) item).getItems();
                if (ItemUtil.differ(options, newOptions)) {
                    combo.removeAllItems();
                    if (newOptions != null) {
                        for (int i = 0; i < newOptions.length; i++) {
                            combo.addItem(newOptions[i]);
                        }
                    }
                    options = newOptions;
                }
                // Update state change listener and renderer if new ones have been provided
                if (item.isAutoAdopt()) {
                    // With auto-adopt, the item's current listener replaces the attached one when
                    // they differ. A ListCellRenderer attribute is set directly on the combo when
                    // it differs from the current one, replacing the delegating renderer. The cast
                    // needs the item behind an auto-adopting choice editor to be a
                    // ComboOptionItem.
                    ComboOptionItem comboItem = (ComboOptionItem) item.getItem();
                    Object statechanger = comboItem.getAttribute(ComboOptionItem.ATTRIBUTE_ITEM_LISTENER);
                    if (statechanger instanceof ItemListener) {
                        if (ItemUtil.differ(listener, statechanger)) {
                            combo.removeItemListener(listener);
                            listener = (ItemListener) statechanger;
                            combo.addItemListener(listener);
                        }
                    }

                    Object render = comboItem.getAttribute(ComboOptionItem.ATTRIBUTE_RENDERER);
                    if (render instanceof ListCellRenderer) {
                        if (ItemUtil.differ(combo.getRenderer(), render)) {
                            combo.setRenderer((ListCellRenderer) render);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places color dialogs according to the position policy of the item.
     */
    private static final class DialogPositioner implements ColorDialog.Locator {

        private final OptionItem item;

        private final JComponent component;

        DialogPositioner(OptionItem item, JComponent component) {
            this.item = item;
            this.component = component;
        }

        /**
         * Called by the color dialog to place itself; it applies the item's position policy
         * relative to the stored component and ignores the parent it is given.
         */
        public void locate(Component parent, JDialog dialog) {
            PositionPolicy.positionWindow(item, component, dialog);
        }
    }

    /**
     * Color editor with a text field and a trigger button.
     */
    private static class ColorTextCellEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * Color item editor whose component is returned to the table; it holds the value between
         * edits.
         */
        private final AbstractItemEditor editor;

        /**
         * Starts as an empty reference, so getTable never returns null before the first edit; only
         * its referent is null until then.
         */
        private WeakReference table = new WeakReference(null);

        /**
         * Row and column of the current edit, used to place the palette popup under the cell.
         */
        private int row;

        private int column;

        /**
         * Set while the palette popup is shown; editing is not stopped then.
         */
        private boolean popupShown;

        /**
         * Builds the text format from the item, passes it to the item editor, and adds a combo box
         * whose action ends the table edit by firing the stop event directly, without the
         * popupShown check.
         */
        ColorTextCellEditor(final ColorOptionItem item2, Translator translator2) {
        	ColorFormat defaults = ColorItemEditor.createFormat(item2);
            Map props = new HashMap();
            props.put(TextItemEditor.ATTRIBUTE_FORMAT, defaults);
            // Icon-as-trigger is requested only when the item attribute is Boolean.TRUE.
            if (Boolean.TRUE.equals(item2.getAttribute("ColorOptionItem.ATTRIBUTE_USE_ICON_AS_TRIGGER"))) {
                props.put("JTextFieldColorEditor.useIconAsTrigger",
                          Boolean.TRUE);
            }
            ColorItemEditor.ColorComboBox comboBox = new ColorItemEditor.ColorComboBox(defaults, false);
            fixComboEditor(comboBox);
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    stopEditing(ColorTextCellEditor.this);
                }
            });

            // The trigger button is kept out of focus traversal, and the color icon is shown.
            props.put("JTextFieldColorEditor.buttonIsFocusable", Boolean.FALSE);

            props.put("JTextFieldColorEditor.showIcon", Boolean.TRUE);
            editor = new ColorPopupEditor(item2, translator2, props, comboBox);
        }

        public Object getCellEditorValue() {
            return editor.getValue();
        }

        public Component getTableCellEditorComponent(final JTable table2,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row2,
                                                     final int column2) {
            // Stores the table and cell before setting the value, so popup placement uses this
            // edit's cell.
            table = new WeakReference(table2);
            row = row2;
            column = column2;
            editor.setValue(value);
            if (shouldSelectTextOnFocus()) {
	            // The item editor's component field is cast to JTextField; selection happens only
	            // when the item asks for it and the field is editable.
	            JTextField text = (JTextField) editor.editorComponent;
            	if (text.isEditable()) {
            	    text.selectAll();
            	}
            }
            table2.repaint(table2.getCellRect(row2, column2, false));
            return editor.getComponent();
        }

        private boolean shouldSelectTextOnFocus() {
            OptionItem model = editor.getItem();
            return model != null && Boolean.TRUE.equals(model.getAttribute("ItemEditor.selectTextOnFocusGained"));
        }

        public boolean stopCellEditing() {
            // While the palette popup is shown, stop requests are refused with false, so the table
            // keeps the editor.
            return !popupShown? super.stopCellEditing() : false;
        }

        /**
         * Cancels editing without flushing the data.
         */
        public void cancelCellEditing() {
            // Clears the popup flag first so a later stop is not blocked.
            popupShown = false;
            super.cancelCellEditing();
        }

        void focusTable() {
            JTable table2 = (JTable) table.get();
            if (table2 != null && !table2.hasFocus()) {
                table2.requestFocus();
            }
        }

        /**
         * Formats with the item's color and alpha notations.
         */
        static String formatColor(final Color color, OptionItem model) {
            return ColorFormat.format(color,
                                    ColorOptionItem.getColorNotation(model),
                                    ColorOptionItem.getAlphaNotation(model));
        }

        static void stopEditing(ColorTextCellEditor editor) {
            editor.fireEditingStopped();
        }

        /**
         * Sets the flag and returns the value just set.
         */
        static boolean setPopupShown(ColorTextCellEditor editor, boolean shown) {
            return editor.popupShown = shown;
        }

        static WeakReference getTable(ColorTextCellEditor editor) {
            return editor.table;
        }

        static int getRow(ColorTextCellEditor editor) {
            return editor.row;
        }

        static int getColumn(ColorTextCellEditor editor) {
            return editor.column;
        }

        /**
         * Uses the dialog button for triggers without an icon.
         */
        static class TriggerButtonFactory extends TriggerSupport.ButtonFactory {
            TriggerButtonFactory(final JComponent panel) {
                super(panel);
            }

            /**
             * Non-negative icon codes use the base factory's button; -1 or lower gets the plain
             * "..." dialog button of the given height.
             */
            protected AbstractButton createButton(int icon, int height) {
                return icon > -1 ? super.createButton(icon, height) :
                                   createDialogButton(height);
            }
        }

        /**
         * Ties the color popup and dialog to the table editing.
         */
        private class ColorPopupEditor extends ColorItemEditor {

            private final ColorTextCellEditor owner = ColorTextCellEditor.this;

            ColorPopupEditor(ColorOptionItem item2, Translator translator2, Map props, ColorItemEditor.ColorComboBox comboBox) {
                super(item2, translator2, props, comboBox);
            }

            /**
             * Applies color and stops editing.
             */
            public void applyColor(JPopupMenu m, Object v) {
                // After the base applies the value, the flag is cleared before stopping so the
                // stop is not refused, and focus then returns to the table.
                super.applyColor(m, v);
                setPopupShown(owner, false);
                owner.stopCellEditing();
                owner.focusTable();
            }

            /**
             * Cancels table editing.
             */
            public void cancelPopup() {
                // cancelCellEditing also clears popupShown.
                owner.cancelCellEditing();
                owner.focusTable();
            }

            void initWith(final OptionItem item, final Map props) {
                super.initWith(item, props);
                // Replaces the button factory set up by the base initialization, so triggers
                // without an icon use the dialog button.
                buttonFactory = new TriggerButtonFactory(editorComponent);
            }

            void attachToTable() {
                // Uses the table of the current edit, so an edit must have started.
                pickColor((JTable) getTable(owner).get());
            }

            /**
             * Shows color dialog and sets the color.
             */
            void pickColor(JComponent table) {
                // The locator is bound before the dialog opens, so the dialog places itself by the
                // item's policy. A null result keeps the current value; editing is stopped either
                // way.
                bindPopup(table);
                Color color = ColorDialog.showDialog(table,
                                             "",
                                             (Color) getValue(),
                                             colorItem);
                if (color != null) {
                    setValue(color);
                }
                owner.stopCellEditing();
                owner.focusTable();
            }

            void showPopupAtTable(final boolean left) {
                showPopup((JTable) getTable(owner).get(),
                                       left);
            }

            void showPopup(JComponent table, boolean left) {
                bindPopup(table);
                // keeps editing alive while the popup is shown
                setPopupShown(owner, true);
                // The popup is aligned under the cell: at its left edge when left is true,
                // otherwise with its right edge on the cell's right edge. Example: cell x 100,
                // width 200 and popup width 150 give x 150 (100 + 50); y is the cell bottom.
                final JPopupMenu popUpMenu = getPalettePopup(table).getPopupMenu();
                final int row2 = getRow(owner);
                final int column2 = getColumn(owner);
                final Rectangle cell = ((JTable) table)
                                           .getCellRect(row2, column2, true);
                final int xOffset = left? 0
                                        : cell.width - popUpMenu.getPreferredSize().width;
                popUpMenu.show(table,
                               cell.x + xOffset,
                               cell.y + cell.height);
            }

            /**
             * Stores a positioner as client property on the component, where the color dialog
             * looks it up; each call replaces the previous one.
             */
            private void bindPopup(JComponent table) {
                table.putClientProperty(ColorDialog.LOCATOR_KEY,
                                        new DialogPositioner(colorItem,
                                                           table));
            }
        }
    }

    /**
     * Renders file values as paths.
     */
    private static class ValueCellRenderer implements ItemBound, TableCellRenderer {

        /**
         * Base renderer that paints the text; this class sets its tooltip, background and enabled
         * state.
         */
        private BaseCellRenderer renderer;

        private StringConverter converter;

        private ItemEditor item;

        public ValueCellRenderer() {
            renderer = new BaseCellRenderer();
            converter = new FileConverter();
        }

        public ItemEditor getItem() {
            return item;
        }

        public void setItem(ItemEditor item) {
            this.item = item;
        }

        public Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {

            // Undefined values render empty, but the tooltip still uses the full path text when it
            // is not blank.
            boolean inapplicable = item.isValueUndefined();
            java.lang.String text = toText(value);
            java.lang.String textToRender = !inapplicable ? text : "";
            renderer.getTableCellRendererComponent(table, textToRender,
                                                  isSelected, hasFocus,
                                                  row, column);
            if (text.trim().length() > 0) {
                renderer.setToolTipText(text);
            } else {
                renderer.setToolTipText(null);
            }

            // Selected cells keep the selection colors the base renderer set.
            if (!isSelected) {
                Color penalizedBackground = table.getBackground();
                Color softBackground = TableEditorFactory.getDefaultBackground();
                Color fillColor = !inapplicable ? penalizedBackground : softBackground;
                renderer.setBackground(fillColor);
            }

            // The enabled state follows the bound item editor, so setItem must come first.
            renderer.setEnabled(item.isEnabled());

            return renderer;
        }

        /**
         * Null is converted with Object.class as its class; FileConverter ignores the class.
         */
        private java.lang.String toText(final Object text) {
            Class javaClass = text != null ? text.getClass() : (Object.class);
            return converter.toText(text, javaClass);
        }
    }

    /**
     * Converts files and strings to text.
     */
    private static class FileConverter implements StringConverter {

        private FileConverter() {}

        /**
         * Files become their canonical path, or their absolute path when resolving the canonical
         * one throws an IOException; Strings pass through; null and other types give an empty
         * string.
         */
        public java.lang.String toText(Object value, Class dataClass) throws IllegalArgumentException {
        	java.lang.String text;
            if (value instanceof File) {
                try {
                    text = ((File) value).getCanonicalPath();
                } catch (IOException ioe) {
                    text = ((File) value).getAbsolutePath();
                }
            } else if (value instanceof java.lang.String) {
                text = (java.lang.String) value;
            } else {
                text = "";
            }
            return text;
        }

        /**
         * One-way converter: parsing text back is not supported.
         */
        public Object fromText(java.lang.String value, Class dataClass) throws IllegalArgumentException {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Renders items with a list of options.
     */
    private static class ComboCellRenderer implements ItemBound, TableCellRenderer {

    	private ItemEditor item;

        private final DelegatingCellRenderer renderer = new DelegatingCellRenderer();

        /**
         * Used for undefined values.
         */
        private final DefaultTableCellRenderer emptyRenderer;

        /**
         * The renderer attribute counts only when it is a TableCellRenderer, while the combo
         * editor looks for a ListCellRenderer under the same key. Otherwise an ItemCellRenderer is
         * built with the translator.
         */
        public ComboCellRenderer(ComboOptionItem item2,
                                 Translator translator2) {
            super();
            Object cellRenderer = item2.getAttribute(ComboOptionItem.ATTRIBUTE_RENDERER);
            if (! (cellRenderer instanceof TableCellRenderer)) {
                renderer.setTableCellRenderer((TableCellRenderer) new ItemCellRenderer(item2, translator2));
            } else {
                renderer.setTableCellRenderer((TableCellRenderer) cellRenderer);
            }
            // Used for undefined values: no text, no icon, the undefined background. The listener
            // created next registers itself with the item.
            emptyRenderer = new DefaultTableCellRenderer();
            emptyRenderer.setText("");
            emptyRenderer.setIcon(null);
            emptyRenderer.setBackground(DefaultColors.getUndefinedBackground());
            // registers itself with the item
            new ItemPropertyListener(item2, this);
        }

        public ItemEditor getItem() {
            return item;
        }

        public void setItem(ItemEditor item2) {
            this.item = item2;
            renderer.setItemEditor(item2);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // A null item counts as defined, so the delegating renderer is used.
            if (item != null && item.isValueUndefined()) {
                return emptyRenderer;
            } else {
                return renderer.getTableCellRendererComponent(
                       table, value, isSelected, hasFocus, row, column);
            }
        }

        /**
         * Follows renderer changes of the item; removes itself once the
         * renderer has been collected.
         */
        private static final class ItemPropertyListener implements PropertyChangeListener {

            /**
             * Held weakly so the item's listener list does not keep the renderer alive.
             */
            private final WeakReference owner;

            public ItemPropertyListener(final OptionItem item,
                                        final ComboCellRenderer renderer) {
                // Listens only for changes of the renderer attribute.
                owner = new WeakReference(renderer);
                item.addPropertyChangeListener(ComboOptionItem.ATTRIBUTE_RENDERER, this);
            }

            /**
             * Once the renderer has been collected, the listener detaches itself on the next
             * event, provided the source is a PropertyChangeSource; otherwise it stays registered
             * and returns early each time.
             */
            public void propertyChange(final PropertyChangeEvent event) {
                ComboCellRenderer renderer = (ComboCellRenderer) owner.get();
                if (renderer == null) {
                    final Object source = event.getSource();
                    if (source instanceof PropertyChangeSource) {
                        ((PropertyChangeSource) source).removePropertyChangeListener(ComboOptionItem.ATTRIBUTE_RENDERER,
                                                           this);
                    }
                } else {
                    updateRenderer(renderer, event);
                }
            }

            /**
             * Only auto-adopting item editors follow changes, and only a TableCellRenderer value
             * is taken; other values, null included, keep the current renderer.
             */
            private void updateRenderer(ComboCellRenderer renderer,
                                        PropertyChangeEvent event) {
                ItemEditor item = renderer.getItem();
                if (item != null && item.isAutoAdopt()) {
                    Object value = event.getNewValue();
                    if (value instanceof TableCellRenderer) {
                        getRenderer(renderer).setTableCellRenderer((TableCellRenderer) value);
                    }
                }
            }
        }


        // ------------------------------------------------- Trivial accessors

        static DelegatingCellRenderer getRenderer(final ComboCellRenderer obj) {
            return obj.renderer;
        }
    }

    /**
     * Editor for color items that shows a palette popup or a color dialog.
     */
    private static class ColorCellEditor extends AbstractCellEditor implements ColorPalettePopup.Callback, TableCellEditor {

        private ColorOptionItem colorOption;

        /**
         * Shows the color as icon and text.
         */
        private DefaultTableCellRenderer renderer;

        private ColorIcon colorIcon;

        /**
         * Opens the popup or dialog.
         */
        private Runnable repaintTask;

        /**
         * Lazily references the table.
         */
        private WeakReference table;

        /**
         * Title of the color dialog.
         */
        private final String title;

        /**
         * Table editing row.
         */
        private int row;

        /**
         * Table editing column.
         */
        private int column;

        /**
         * Translates strings.
         */
        private Translator provider;

        /**
         * True when popup menu is active.
         */
        private boolean popupOpen = false;

        /**
         * Dialog title: the item name without a translator, otherwise the translated title key.
         * The icon starts with the item default value, and repaintTask opens the popup or dialog.
         */
        public ColorCellEditor(ColorOptionItem colorOption2,
                               Translator translator) {

            super();
            this.colorOption = colorOption2;
            this.provider = translator;
            if (translator == null) {
                title = colorOption2.getName();
            } else {
                title = translator.translate(ItemUtil.getTitleKey(colorOption2));
            }

            this.renderer = new DefaultTableCellRenderer();
            colorIcon = new ColorIcon(OptionItem.DEFAULT_VALUE);
            repaintTask = new Runnable() {

                    public void run() {
                        showPopup();
                    }
                };
        }

        // ------------------------------------------------- TableCellEditor

        public Object getCellEditorValue() {
            // The table receives the color held by the icon, which applyColor and the dialog
            // update.
            return colorIcon.getColor();
        }

        /**
         * Returns a renderer label showing the swatch and the formatted text. showPopup is
         * scheduled with invokeLater, so the popup or dialog opens after the table has installed
         * the component.
         */
        public Component getTableCellEditorComponent(final JTable table2,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row2,
                                                     final int column2) {
            this.table = new WeakReference(table2);
            this.row = row2;
            this.column = column2;
            Color color = ItemUtil.toColor(value);
            colorIcon.setColor(color);
            final java.lang.String text = ColorFormat.format(color,
                                         ColorOptionItem.getColorNotation(colorOption),
                                         ColorOptionItem.getAlphaNotation(colorOption));
            renderer.getTableCellRendererComponent(table2, text, isSelected, false, row2, column2);
            renderer.setIcon(colorIcon);
            SwingUtilities.invokeLater(repaintTask);
            return renderer;
        }

        /**
         * Shows the palette popup if the item has one, the color dialog otherwise.
         */
        void showPopup() {
            // Needs the table of the current edit. The locator is stored first, so a color dialog
            // opened from the popup or from here is placed by the item's policy.
            final JTable table2 = (JTable) table.get();

            table2.putClientProperty(ColorDialog.LOCATOR_KEY, new DialogPositioner(colorOption, table2));

            // Any of palette, recent or custom colors enabled gives the popup, and popupOpen stays
            // set until applyColor or cancelPopup. Otherwise a modal dialog runs and editing stops
            // right after, keeping the old color on a null result.
            if (colorOption.isPaletteEnabled() || colorOption.isRecentColorsEnabled() || colorOption.isCustomColorsEnabled()) {
                final ColorPalettePopup popup =
                    new ColorPalettePopup(colorOption, table2, provider);
                popup.setCallback(this);
                final Rectangle cell = table2.getCellRect(row, column, true);
                this.popupOpen = true;
                popup.setColor((Color) getCellEditorValue());
                popup.getPopupMenu().show(table2, cell.x, cell.y + cell.height);

            } else {
                final Color color =
                    ColorDialog.showDialog(table2, title,
                                           colorIcon.getColor(),
                                           colorOption);
                if (color != null) {
                    colorIcon.setColor(color);
                }
                stopCellEditing();
                focusTable();
            }
        }

        /**
         * Sets the color and stops editing.
         */
        void applyColor(final JPopupMenu m, final Color color) {
            // The flag is cleared before stopCellEditing, which would otherwise refuse. After
            // stopping, the value is also set directly on the table when the cell does not already
            // hold this exact object.
            colorIcon.setColor(color);
            this.popupOpen = false;
            if (m != null) {
                m.setVisible(false);
            }
            stopCellEditing();
            focusTable();
            final JTable table2 = (JTable) table.get();
            if (table2 != null && !isSame(table2.getValueAt(row, column), color)) {
                table2.setValueAt(color, row, column);
            }
        }

        /**
         * Compares by reference, not equals; a cell that holds an ItemEditor is compared through
         * its value.
         */
        private static boolean isSame(Object item2,
                                      Object color) {
            if (item2 instanceof ItemEditor) {
                return ((ItemEditor) item2).getValue() == color;
            } else {
                return item2 == color;
            }
        }

        private void focusTable() {
            JTable table2 = (JTable) table.get();
            if (table2 != null && !table2.hasFocus()) {
                table2.requestFocus();
            }
        }

        /**
         * Sets the color and stops editing.
         */
        public void applyColor(final JPopupMenu m,
                               final Object color) {
            // Callback from the palette popup; the value must be a Color or the cast fails.
            applyColor(m, (Color) color);
        }

        /**
         * Cancels table editing.
         */
        public void cancelPopup() {
            // Clears the flag before cancelling, then refocuses the table.
            this.popupOpen = false;
            cancelCellEditing();
            focusTable();
        }

        public boolean stopCellEditing() {
            // False while the popup is open, so the table keeps the editor.
            return !popupOpen? super.stopCellEditing() : false;
        }

        public void cancelCellEditing() {
            this.popupOpen = false;
            super.cancelCellEditing();
        }
    }

    /**
     * Renders boolean values as check boxes.
     */
    private static class CheckBoxCellRenderer implements ItemBound, TableCellRenderer {

    	/**
    	 * One check box serves every cell this renderer paints; each call resets its colors,
    	 * selection and enabled state.
    	 */
    	private JCheckBox checkBox;

        private ItemEditor item;

        public CheckBoxCellRenderer(){
            checkBox = new JCheckBox();
        }

        public ItemEditor getItem() {
            return item;
        }

        public void setItem(ItemEditor item) {
            this.item = item;
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column){

            // Selected cells use the table's selection colors whether or not the value is
            // undefined; setItem must have been called before rendering.
            if (isSelected){
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
                checkBox.setSelected(ItemUtil.toBoolean(value));
                checkBox.setEnabled(item.isEnabled());
                return checkBox;
            }

            boolean inapplicable = item.isValueUndefined();

            // Unselected undefined values get the undefined background instead of the table's.
            if (inapplicable) {
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(TableEditorFactory.getDefaultBackground());
            } else {
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }

            checkBox.setSelected(ItemUtil.toBoolean(value));

            checkBox.setEnabled(item.isEnabled());

            return checkBox;
        }
    }

    /**
     * Renders decimal values with the format of the item.
     */
    private static final class NumberCellRenderer extends ObjectCellRenderer {

    	/**
    	 * Formats numbers.
    	 */
        private DecimalConverter format;

        private NumberCellRenderer() {
            super();
        }

        /**
         * Builds the converter from the item's Double bounds, falling back to the converter's own
         * limits. Bounds go through toString, so 0.1 becomes exactly 0.1 rather than the binary
         * expansion new BigDecimal(double) would give. The locale attribute is used as is and may
         * be null.
         */
        public void setItem(final ItemEditor item) {
            super.setItem(item);

            final OptionItem model = item.getItem();

            final Object minInclusiveObject = model.getAttribute(DoubleOptionItem.ATTRIBUTE_MIN_VALUE);
            final Object maxInclusiveObject = model.getAttribute(DoubleOptionItem.ATTRIBUTE_MAX_VALUE);

            final BigDecimal min =
                    minInclusiveObject instanceof Double ? new BigDecimal(minInclusiveObject.toString()) : DecimalConverter.MIN;
            final BigDecimal max =
                    maxInclusiveObject instanceof Double ? new BigDecimal(maxInclusiveObject.toString()) : DecimalConverter.MAX;
            final Locale locale = (Locale) model.getAttribute(DoubleOptionItem.ATTRIBUTE_LOCALE);

            format = new DecimalConverter(locale, min, max);
        }

        /**
         * Replaces the object renderer's text, so cells show the formatted number; a null result
         * from the converter shows as empty. setItem must run first.
         */
        java.lang.String toText(final Object number) {
            final java.lang.String numberString = format.toText(number, Double.class);
            return numberString != null? numberString : "";
        }
    }

    /**
     * Renders values as text.
     */
    private static class ObjectCellRenderer extends BaseCellRenderer implements ItemBound {

    	private ItemEditor item;

        private ObjectCellRenderer() {}

        public void setItem(ItemEditor item) {
            this.item = item;
        }

        public ItemEditor getItem() {
            return item;
        }

        public Component getTableCellRendererComponent(
            final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column) {

            // Undefined values are rendered as an empty string, which toText returns unchanged.
            boolean inapplicable = item.isValueUndefined();
            Object valueToRender = !inapplicable ? value : "";
            final Component renderer =
                super.getTableCellRendererComponent(table,
                            valueToRender,
                            isSelected,
                            hasFocus,
                            row,
                            column);

            // Selected cells keep the selection colors; unselected ones get the table or undefined
            // background.
            if (!isSelected) {
                Color penalizedBackground = table.getBackground();
                Color softBackground = TableEditorFactory.getDefaultBackground();
                Color fillColor = !inapplicable ? penalizedBackground : softBackground;
                renderer.setBackground(fillColor);
            }

            renderer.setEnabled(item.isEnabled());

            return renderer;
        }

        /**
         * Sets the text and uses it as tooltip only when it is not blank, so empty cells have no
         * tooltip.
         */
        protected void setValue(final Object value) {
            java.lang.String text = toText(value);
            setText(text);
            if (text.trim().length() > 0) {
                this.setToolTipText(text);
            } else {
                this.setToolTipText(null);
            }
        }

        /**
         * Obtains the text to be displayed for the value.
         */
        java.lang.String toText(final Object object) {
            // Example: value 42 on an item without the representation attribute shows "42"; with
            // the attribute "auto" it shows "auto"; a String value always shows as itself.
            if (object instanceof java.lang.String) {
                return (java.lang.String) object;
            }
            Object text = item.getItem().getAttribute(STRING_REPRESENTATION);
            if (text instanceof java.lang.String) {
                return (java.lang.String) text;
            }
            return object != null? object.toString() : "";
        }
    }


    // --------------------------------------------------------------  Utility


    /**
     * Determines where editor dialogs are placed.
     */
    public static final class PositionPolicy {

        /**
         * Centers the dialog on the screen.
         */
        public static final PositionPolicy SCREEN_CENTER = new PositionPolicy(0);

        /**
         * Places the dialog relative to the window that contains the component.
         */
        public static final PositionPolicy COMPONENT_CENTER = new PositionPolicy(1);

        /**
         * Places the dialog relative to the component of the table editor.
         */
        public static final PositionPolicy MODEL_COMPONENT = new PositionPolicy(2);

        /**
         * Places the dialog relative to the component given by the
         * EDITOR_LOCATION_REFERENCE_COMPONENT property.
         */
        public static final PositionPolicy CONFIGURED = new PositionPolicy(3);

        /**
         * Places the dialog relative to the component itself.
         */
        public static final PositionPolicy PARENT = new PositionPolicy(4);

        /**
         * Selects the branch in position and resolveAnchor; the constructor is private, so only
         * the five constants exist.
         */
        private final int code;

        private PositionPolicy(final int code) {
            this.code = code;
        }

        /**
         * Maps each code to a placement rule. MODEL_COMPONENT centers on the table editor's
         * component; when the component is not a table over a TableEditorModel,
         * setLocationRelativeTo(null) centers on the screen.
         */
        private void position(final OptionItem item,
                              final JComponent clientComponent,
                              final Window editor) {
            switch (code) {
            case 2: // MODEL_COMPONENT
                 Component anchor = findModelComponent(clientComponent);
                 editor.setLocationRelativeTo(anchor);
                 break;
            case 3: // CONFIGURED
                 positionByDescriptor(item, clientComponent, editor);
                 break;
            case 1: // COMPONENT_CENTER
                positionOverComponent(clientComponent, editor);
                break;
            case 4: // PARENT
                editor.setLocationRelativeTo(clientComponent);
                break;
            case 0: // SCREEN_CENTER
            default:
                PositionPolicy.centerOnScreen(editor);
            }
        }

        /**
         * Centers the window horizontally and places it at a third of the screen height.
         */
        private static void centerOnScreen(final Window editor) {
            // Example: a 1920 by 1080 screen and a 400 by 300 window give x (1920 - 400) / 2 = 760
            // and y (1080 - 300) / 3 = 260. A window larger than the screen in one direction is
            // put at 0 in that direction.
            final Dimension editorSize = editor.getSize();
            final Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();
            int x, y;
            int nHorizontalMargin = screenSize.width - editorSize.width;
            if (nHorizontalMargin > 0) {
                x = nHorizontalMargin / 2;
            } else {
                x = 0;
            }
            int nVerticalMargin = screenSize.height - editorSize.height;
            if (nVerticalMargin > 0) {
                y = nVerticalMargin / 3;
            } else {
                y = 0;
            }
            final int xAbsolute = x;
            final int yAbsolute = y;
            editor.setLocation(xAbsolute, yAbsolute);
        }

        /**
         * Positions the window relative to the window containing the component.
         */
        private static void positionOverComponent(final JComponent clientComponent,
                                        final Window editor) {
            // A null component centers on the screen; otherwise the window is centered on the
            // component's window ancestor, which is itself null, meaning the screen, when the
            // component is not in a window.
            if (clientComponent == null) {
                editor.setLocationRelativeTo(null);
                return;
            }
            final Component windowAncestor = SwingUtilities.getWindowAncestor(clientComponent);
            editor.setLocationRelativeTo(windowAncestor);
        }

        /**
         * Returns the component of the table editor behind the table, if any.
         */
        private static Component findModelComponent(final JComponent component) {
            if (component instanceof JTable) {
                final TableModel model = ((JTable) component).getModel();
                if (model instanceof TableEditorModel) {
                    return ((TableEditorModel) model).getEditor().getComponent();
                }
            }
            return null;
        }

        private static void positionByDescriptor(final OptionItem item,
                                       final JComponent clientComponent,
                                       final Window editor) {

            final Component component = findAnchorComponent(item, clientComponent);
            editor.setLocationRelativeTo(component);
        }

        /**
         * Entry point: resolves the policy for the item and table, then places the window, which
         * should already have its size.
         */
        static void positionWindow(final OptionItem item,
                                   final JComponent clientComponent,
                                   final Window editor) {
            policyOf(item, clientComponent).position(item, clientComponent, editor);
        }

        /**
         * Obtains the component that dialogs of the item are shown for.
         */
        static Component resolveAnchor(final OptionItem item,
                                       final JComponent clientComponent,
                                       final JComponent modelComponent) {
            // Same lookup as positionWindow, but returns the component a dialog such as a file
            // chooser should use as parent: the window ancestor for COMPONENT_CENTER, the given
            // model component for MODEL_COMPONENT, the component itself for PARENT, the configured
            // reference for CONFIGURED and null for SCREEN_CENTER.
            final PositionPolicy policy = policyOf(item, clientComponent);
            final Component component;
            switch (policy.code) {
            case 1:
                 component = clientComponent == null
                        ? null
                        : SwingUtilities.getWindowAncestor(clientComponent);
                 break;
            case 2:
                 component = modelComponent;
                 break;
            case 4:
                 component = clientComponent;
                 break;
            case 3:
                 component = findAnchorComponent(item, clientComponent);
                 break;
            case 0:
                 component = null;
                 break;
            default:
                 component = modelComponent;
            }
            return component;
        }

        private static Component findAnchorComponent(final OptionItem item,
                                           final JComponent clientComponent) {
            // Null when no level supplies a Component.
            return (Component) findProperty(
                    item, clientComponent,
                    EDITOR_LOCATION_REFERENCE_COMPONENT,
                    Component.class,
                    null);
        }

        private static PositionPolicy policyOf(final OptionItem item,
                                               final JComponent clientComponent) {
            // COMPONENT_CENTER when nothing is configured.
            return (PositionPolicy) findProperty(
                item, clientComponent,
                EDITOR_LOCATION,
                PositionPolicy.class, PositionPolicy.COMPONENT_CENTER
                );
        }

        /**
         * Looks the key up in the item, then in the properties of the table
         * editor behind the table, then in its option model.
         */
        private static Object findProperty(final OptionItem item,
                                           final JComponent clientComponent,
                                           final String key,
                                           final Class typeToAccept,
                                           final Object defaultValue){
            // Example: if the item has no EDITOR_LOCATION but the table editor's properties map it
            // to SCREEN_CENTER, that wins over any value in the option model. A value of the wrong
            // type at one level is skipped, not treated as an error.
            final Object result = item.getAttribute(key);
            if (typeToAccept.isInstance(result)) {
                return result;
            }
            if (clientComponent instanceof JTable) {
                final TableModel model = ((JTable) clientComponent).getModel();
                if (model instanceof TableEditorModel) {
                    final TableEditor editor = ((TableEditorModel) model).getEditor();
                    final Map props = editor.getProperties();
                    if (props != null) {
                        final Object value = props.get(key);
                        if (typeToAccept.isInstance(value)) {
                            return value;
                        }
                    }
                    final OptionModel optionModel = editor.getModel();
                    if (optionModel != null) {
                        final Object value = optionModel.getProperty(key);
                        if (typeToAccept.isInstance(value)) {
                            return value;
                        }
                    }
                }
            }
            return defaultValue;
        }
    }


    /**
     * Edits file names in a text field with a button that opens a file chooser.
     */
    private static class FileCellEditor extends AbstractCellEditor implements ItemBound, TableCellEditor {

        private TextFieldWithButton panel;

        /**
         * Shows File or String cell values as text.
         */
        private StringConverter converter = new FileConverter();

        private ItemEditor item;

        /**
         * Lazily references table.
         */
        WeakReference table;

        /**
         * Enter in the field ends editing by firing the stop event directly. The button opens a
         * file chooser started at the directory of the current text; on approval the chosen path
         * replaces the text and editing stops.
         */
        FileCellEditor() {
            super();
            panel = new TextFieldWithButton();
            panel.getField().addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    stopEditingFor(FileCellEditor.this);
                }
            });
            panel.getButton().addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent evt) {
                    final JFileChooser chooser = getFileChooserOf(FileCellEditor.this);
                    initChooserDirectoryOf(FileCellEditor.this, chooser);

                    if (showChooserOf(FileCellEditor.this, chooser) == JFileChooser.APPROVE_OPTION) {
                        final JTextField text = getPanel(FileCellEditor.this).getField();
                        try {
                            File file = chooser.getSelectedFile();
                            if (!file.exists()) {
                                // a file that does not exist is replaced by its directory
                                file = file.getParentFile();
                            }
                            java.lang.String value = file.getCanonicalPath();
                            value = FileCellEditor.this.addFileProtocol(value);
                            text.setText(value);
                        } catch (final IOException ioe) {
                            Debug.trace((Object) ("file problem: " + ioe));
                        }
                        stopEditing(FileCellEditor.this);
                    }
                    cancelEditing(FileCellEditor.this);
                }
            });
        }

        /**
         * Prefixes a filename with the file protocol if the item asks for it.
         */
        java.lang.String addFileProtocol(java.lang.String filename) {
            if (Boolean.TRUE.equals(getItem().getItem().getAttribute("FileOptionItem.prefixFileProtocol"))
                && !filename.startsWith("file://")) {
                if (filename.trim().length() > 0) {
                    return "file://" + filename;
                }
            }
            return filename;
        }

        /**
         * Removes the file protocol from a filename if the item asks for it.
         */
        java.lang.String removeFileProtocol(java.lang.String filename) {
            if (Boolean.TRUE.equals(getItem().getItem().getAttribute("FileOptionItem.prefixFileProtocol"))) {
                if (filename.startsWith("file://")) {
                    return filename.substring(7); // "file://".length()
                }
            }
            return filename;
        }

        public ItemEditor getItem() {
            return item;
        }
        public void setItem(final ItemEditor item) {
            this.item = item;
        }

        /**
         * The table gets the field text as a String, whatever type the cell held.
         */
        public Object getCellEditorValue() {
            return panel.getField().getText();
        }

        public Component getTableCellEditorComponent(final JTable table2,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            table = new WeakReference(table2);
            final JTextField text = panel.getField();
            // The cell value is shown through FileConverter, so File values appear as their
            // canonical path.
            text.setText(toText(value));

            if (shouldSelectTextOnFocus() && text.isEditable()) {
                text.selectAll();
            }

            table2.repaint(table2.getCellRect(row, column, false));

            return panel;
        }

        /**
         * Converts object to the text representation.
         */
        private java.lang.String toText(final Object value) {
            final Class javaClass =
                (value != null ? (value.getClass())
                              : (Object.class));
           return converter.toText(value, javaClass);
        }

        private boolean shouldSelectTextOnFocus() {
            OptionItem model = item.getItem();
            if (model == null) {
                return false;
            }
            Object action = model.getAttribute("ItemEditor.selectTextOnFocusGained");
            return Boolean.TRUE.equals(action) ? true : false;
        }

        /**
         * Obtains the file chooser of the item or a new open dialog chooser.
         */
        private JFileChooser getFileChooser() {
            // A JFileChooser stored on the item is reused and keeps its state between edits;
            // otherwise each click creates a new chooser set to the open dialog type.
            if (item != null) {
                Object chooser = item.getItem().getAttribute(FileOptionItem.ATTRIBUTE_FILE_CHOOSER);
                if (chooser instanceof JFileChooser) {
                    return (JFileChooser) chooser;
                }
            }
            final JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            return chooser;
        }

        /**
         * Sets the directory to the value of the text field.
         */
        private void initChooserDirectory(JFileChooser chooser) {
            TextFieldWithButton textAndButton = panel;
            final JTextField text = textAndButton.getField();
            // The protocol prefix is removed first so the text can be used as a path. A path that
            // is not a directory is replaced by its parent; empty text leaves the chooser's
            // directory unchanged.
            final java.lang.String path = removeFileProtocol(text.getText());
            if (path.length() > 0) {
                File directory = new File(path);
                if (!directory.isDirectory()) {
                    directory = directory.getParentFile();
                }
                chooser.setCurrentDirectory(directory);
            }
        }

        /**
         * Shows the chooser.
         */
        private int showChooser(final JFileChooser chooser) {
            // The parent comes from the item's position policy, with the text-and-button panel as
            // model component. Save and custom choosers keep their own dialog types, the custom
            // one with the chooser's approve button text; any other type opens as an open dialog.
            final OptionItem model = getItem().getItem();
            final Component parent = PositionPolicy.resolveAnchor(model, (JTable) table.get(), panel);
            int result;
            switch (chooser.getDialogType()) {
            case JFileChooser.OPEN_DIALOG:
                result = chooser.showOpenDialog(parent);
                break;
            case JFileChooser.SAVE_DIALOG:
                result = chooser.showSaveDialog(parent);
                break;
            case JFileChooser.CUSTOM_DIALOG:
                result = chooser.showDialog(parent, chooser.getApproveButtonText());
                break;
            default:
                result = chooser.showOpenDialog(parent);
            }
            return result;
        }

        /**
         * Static accessors used by the anonymous listeners of the constructor.
         */
        static void stopEditingFor(final FileCellEditor editor) {
            editor.fireEditingStopped();
        }

        static JFileChooser getFileChooserOf(final FileCellEditor editor) {
            return editor.getFileChooser();
        }

        static void initChooserDirectoryOf(final FileCellEditor editor,
                                           final JFileChooser chooser) {
            editor.initChooserDirectory(chooser);
        }

        static int showChooserOf(final FileCellEditor editor,
                                 final JFileChooser chooser) {
            return editor.showChooser(chooser);
        }

        static TextFieldWithButton getPanel(final FileCellEditor editor) {
            return editor.panel;
        }

        static void stopEditing(final FileCellEditor editor) {
            editor.fireEditingStopped();
        }

        static void cancelEditing(final FileCellEditor editor) {
            editor.fireEditingCanceled();
        }
    }

    /**
     * A text field with a button next to it. Key events that reach the panel
     * are forwarded to the text field.
     */
    private static class TextFieldWithButton extends JPanel implements TextSelection {

        private final javax.swing.JTextField field;

        private final javax.swing.AbstractButton button;

        /**
         * The button height follows the field's preferred height; the button starts out of focus
         * traversal, and the panel is not opaque.
         */
        TextFieldWithButton() {
            super(new BorderLayout());
            field = createTextField();
            this.add(field, BorderLayout.CENTER);
            button = createDialogButton(field.getPreferredSize().height);
            button.setFocusable(false);
            this.add(button, BorderLayout.EAST);
            this.setOpaque(false);
        }

        public JTextField getField() {
            return field;
        }

        public AbstractButton getButton() {
            return button;
        }

        /**
         * Hands the focus back to the parent and keeps the button from
         * taking it while the panel is removed.
         */
        public void removeNotify() {
            // If focus is anywhere in the panel, it is handed to the parent before removal. The
            // button is unfocusable while the removal runs, so focus cannot move to it, and is
            // focusable again afterwards.
            if (button.hasFocus() || field.hasFocus() || this.hasFocus()) {
                this.getParent().requestFocusInWindow();
            }
            button.setFocusable(false);
            super.removeNotify();
            button.setFocusable(true);
        }

        /**
         * Sends key events that are not aimed at the field or the button to the field.
         */
        protected boolean processKeyBinding(final KeyStroke stroke,
                                            final KeyEvent event,
                                            final int condition,
                                            final boolean pressed) {
            // JTable hands the key that starts editing to its editor component through this
            // method. Such events are copied with the field as source and redispatched to it, so
            // typing into a cell reaches the text; events already from the field or button take
            // the normal path.
            if (event.getSource() == field || event.getSource() == button) {
            	return super.processKeyBinding(stroke, event, condition, pressed);
            }
            final KeyEvent redirectedEvent = new KeyEvent(field,
                                       event.getID(),
                                       event.getWhen(),
                                       event.getModifiers(),
                                       event.getKeyCode(),
                                       event.getKeyChar(),
                                       event.getKeyLocation());
            final Component fieldAsTarget = field;
            final KeyboardFocusManager focusManager = KeyboardFocusManager
                                                          .getCurrentKeyboardFocusManager();

            focusManager.redispatchEvent(fieldAsTarget, redirectedEvent);
            // Returns true, so the event counts as handled.
            return true;
        }

        /**
         * Forwards to the text field.
         */
        public void requestFocus() {
            // Focus requests on the panel go to the field, so focus given to the editor lands in
            // the text.
            field.requestFocus();
        }

        /**
         * Forwards to the text field.
         */
        public boolean requestFocusInWindow() {
            return field.requestFocusInWindow();
        }

        /**
         * Forwards to the text field.
         */
        public void select(final int startPosition,
                           final int endPosition) {
            field.select(startPosition, endPosition);
        }

        /**
         * Forwards to the text field.
         */
        public void selectAll2() {
            field.selectAll();
        }
    }

    /**
     * Text selection of an editor component.
     */
    interface TextSelection {

        /**
         * Selects the range in the editor's text.
         */
        public void select(int startPosition, int endPosition);

        /**
         * Selects all
         */
        public void selectAll2();
    }

	/**
	 * Edits integer values within the bounds of the item.
     */
    private static class IntegerCellEditor extends DefaultCellEditor implements ItemBound {

    	/**
    	 * Number the table receives; it starts as the cell value and is replaced by a successful
    	 * parse on stop.
    	 */
    	private Number value;
        private ItemEditor item;
        private IntegerConverter format;

        public IntegerCellEditor() {
            super(createTextField());
            final JTextField editorComponent = (JTextField) getComponent();
            editorComponent.setDocument(new IntegerDocument());
            value = null;
            item = null;
        }

        public ItemEditor getItem() {
            return item;
        }

        /**
         * Bounds are taken only from Integer attributes and go through BigInteger; missing ones
         * fall back to the converter's MIN and MAX. This must run before stopCellEditing, which
         * uses the converter.
         */
        public void setItem(final ItemEditor item) {
            this.item = item;

            final OptionItem model = item.getItem();

            final Object minInclusiveObject = model.getAttribute(IntOptionItem.ATTRIBUTE_MIN_VALUE);
            final Object maxInclusiveObject = model.getAttribute(IntOptionItem.ATTRIBUTE_MAX_VALUE);

            final BigInteger min =
                minInclusiveObject instanceof Integer ?
                new BigInteger(minInclusiveObject.toString()) : IntegerConverter.MIN;
            final BigInteger max =
                maxInclusiveObject instanceof Integer ?
                new BigInteger(maxInclusiveObject.toString()) : IntegerConverter.MAX;

            format = new IntegerConverter(min, max);
        }

        public Object getCellEditorValue() {
            return value;
        }

        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            // The cast requires a Number or null in the cell.
            this.value = (Number) value;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        /**
         * Parses the field text when it is not empty. Example: with bounds 1 to 10, text 5 gives
         * 5. Empty text, or a parse that throws NumberFormatException, keeps the number from the
         * start of the edit; editing stops in every one of these cases.
         */
        public boolean stopCellEditing() {
            final java.lang.String string = (java.lang.String) super.getCellEditorValue();
            if (string != null && string.length() != 0) {
                try {
                    value = format.parse(string);
                } catch (final NumberFormatException _nfe) {
                    // the previous value is kept
                }
            }
            return super.stopCellEditing();
        }
    }

    /**
     * Edits decimal values within the bounds and with the locale of the item.
     */
    private static class NumberCellEditor extends DefaultCellEditor implements ItemBound {

        private Number value;
        private ItemEditor item;
        private DecimalConverter format;
        private DecimalDocument document;

        public NumberCellEditor(final DecimalDocument document) {
            super(createTextField());

            // The delegate is replaced so the field shows the number formatted by the item's
            // converter, empty when formatting gives null, and returns the raw text. format starts
            // null, so setItem must run before the first edit.
            final JTextField editorComponent = (JTextField) this.editorComponent;
            editorComponent.setDocument(document);
            delegate = new DefaultCellEditor.EditorDelegate() {

                public void setValue(Object value) {
                    java.lang.String string = format.toText(value, Double.class);
                    editorComponent.setText((string != null) ? string : "");
                }

                public Object getCellEditorValue() {
                    return editorComponent.getText();
                }
            };

            this.document = document;
            value = null;
            item = null;
            format = null;
        }

        public ItemEditor getItem() {
            return item;
        }
        /**
         * As in IntegerCellEditor but with Double bounds through BigDecimal, plus the item locale,
         * which is given both to the converter and to the document so both use the same locale.
         */
        public void setItem(final ItemEditor item) {
            this.item = item;

            final OptionItem model = item.getItem();

            final Object minInclusiveObject = model.getAttribute(DoubleOptionItem.ATTRIBUTE_MIN_VALUE);
            final Object maxInclusiveObject = model.getAttribute(DoubleOptionItem.ATTRIBUTE_MAX_VALUE);

            final BigDecimal min =
                    minInclusiveObject instanceof Double ?
                    new BigDecimal(minInclusiveObject.toString()) : DecimalConverter.MIN;
            final BigDecimal max =
                    maxInclusiveObject instanceof Double ?
                    new BigDecimal(maxInclusiveObject.toString()) : DecimalConverter.MAX;

            final Locale locale = (Locale) model.getAttribute(DoubleOptionItem.ATTRIBUTE_LOCALE);

            format = new DecimalConverter(locale, min, max);
            document.setFormat(DecimalDocument.createFormat(locale));
        }

        public Object getCellEditorValue() {
            return value;
        }

        public Component getTableCellEditorComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final int row,
                                                     final int column) {
            this.value = (Number) value;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        /**
         * Same rule as IntegerCellEditor: non-empty text is parsed by the item's converter, and a
         * NumberFormatException keeps the number from the start of the edit.
         */
        public boolean stopCellEditing() {
            final java.lang.String string = (java.lang.String) super.getCellEditorValue();
            if (string != null && string.length() != 0) {
                try {
                    value = format.parse(string);
                } catch (final NumberFormatException _nfe) {
                    // the previous value is kept
                }
            }
            return super.stopCellEditing();
        }

        /**
         * Static accessor for the converter built by setItem; null before the first setItem.
         */
        static DecimalConverter getFormat(final NumberCellEditor editor) {
            return editor.format;
        }
    }


    // --------------------------------------------------------------  Supporting classes


    public static class ColorScheme {

        /**
         * All colors start null and stay so until set; the class only stores them.
         */
        Color normalBackground = null;

        Color normalForeground = null;

        Color selectedBackground = null;

        Color selectedForeground = null;

        Color borderColor = null;

        Color errorForeground = null;

        Color errorBackground = null;

        Color disabledForeground = null;

        Color disabledBackground = null;

        Color focusColor = null;

        /**
         * Instances are created through {@link TableEditorFactory#newColorScheme()}.
         */
        ColorScheme() {}

        public Color getNormalBackground() {
            return normalBackground;
        }

        public void setNormalBackground(Color normalBackground) {
            this.normalBackground = normalBackground;
        }

        public Color getNormalForeground() {
            return normalForeground;
        }

        public void setNormalForeground(Color normalForeground) {
            this.normalForeground = normalForeground;
        }

        public Color getSelectedBackground() {
            return selectedBackground;
        }

        public void setSelectedBackground(Color selectedBackground) {
            this.selectedBackground = selectedBackground;
        }

        public Color getSelectedForeground() {
            return selectedForeground;
        }

        public void setSelectedForeground(Color selectedForeground) {
            this.selectedForeground = selectedForeground;
        }

        public Color getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(Color borderColor) {
            this.borderColor = borderColor;
        }

        public Color getErrorForeground() {
            return errorForeground;
        }

        public void setErrorForeground(Color errorForeground) {
            this.errorForeground = errorForeground;
        }

        public Color getErrorBackground() {
            return errorBackground;
        }

        public void setErrorBackground(Color errorBackground) {
            this.errorBackground = errorBackground;
        }

        public Color getDisabledForeground() {
            return disabledForeground;
        }

        public void setDisabledForeground(Color disabledForeground) {
            this.disabledForeground = disabledForeground;
        }

        public Color getDisabledBackground() {
            return disabledBackground;
        }

        public void setDisabledBackground(Color disabledBackground) {
            this.disabledBackground = disabledBackground;
        }

        public Color getFocusColor() {
            return focusColor;
        }

        public void setFocusColor(Color focusColor) {
            this.focusColor = focusColor;
        }
    }

    /**
     * Kinds of editors.
     */
    public static final class EditorKind {

        /**
         * Instances are compared by identity; the private constructor limits them to these five.
         */
        public static final EditorKind DEFAULT = new EditorKind();

        public static final EditorKind TEXT_ONLY = new EditorKind();

        public static final EditorKind POPUP_ONLY = new EditorKind();

        public static final EditorKind BUTTON_ONLY = new EditorKind();

        public static final EditorKind BOTH = new EditorKind();

        private EditorKind() {}
    }

	/**
	 * A cell editor or renderer bound to an item editor.
	 */
    public interface ItemBound {

        /**
         * Implementations read the bound item in their editing and rendering methods, so setItem
         * must come before use.
         */
        public ItemEditor getItem();
        public void setItem(ItemEditor item);
    }
}
