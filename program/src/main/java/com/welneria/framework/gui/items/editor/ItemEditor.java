package com.welneria.framework.gui.items.editor;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.welneria.framework.gui.Section;

/**
 * Edits the item selected in an ItemListEditor. The list builds the editor when it first shows it:
 * createComponents and initComponents, then its component (createEditorComponent, by default
 * buildPanel, createContent, createDetailComponent), then addListeners and attachListeners. Showing
 * an item loads it (loadValues, with its other names loadElement, loadItem and loadEntry); leaving
 * it saves it (saveValues, saveElement, saveItem, applyChanges); dispose (release) lets it go. Components registered with the editor report their edits
 * (fireChanged) to the list.
 */
public class ItemEditor<T> extends JPanel {
    private final ItemListEditor<T> owner;
    private T item;
    private JComponent editorComponent;
    private boolean loading;

    public ItemEditor(ItemListEditor<T> owner) {
        super(new BorderLayout());
        this.owner = owner;
        setOpaque(false);
    }

    /** The editor's component, built once. */
    public JComponent getEditorComponent() {
        // Built on the first call only. edit calls this as well, so the hooks run once for each
        // editor, not once for each item.
        if (editorComponent == null) {
            createComponents();
            initComponents();
            editorComponent = createEditorComponent();
            // The top inset and the indent pad the content from the top and the left; both are 0
            // by default.
            editorComponent.setBorder(BorderFactory.createEmptyBorder(getTopInset(), getIndent(), 0, 0));
            // Listeners are added only after every component exists and the component is built.
            addListeners();
            attachListeners();
        }
        return editorComponent;
    }

    protected void createComponents() {
    }

    protected void initComponents() {
    }

    protected JComponent createEditorComponent() {
        return buildPanel();
    }

    protected JComponent buildPanel() {
        return createContent();
    }

    protected JComponent createContent() {
        return createDetailComponent();
    }

    protected JComponent createDetailComponent() {
        return prepare(new JPanel());
    }

    protected void addListeners() {
    }

    protected void attachListeners() {
    }

    protected int getTopInset() {
        return 0;
    }

    protected int getIndent() {
        return 0;
    }

    /** The height the editor's content needs, or 0 to leave it to the layout. */
    protected int getContentHeight() {
        return 0;
    }

    /** Shows the item: the fields take its values. */
    public void edit(T item) {
        this.item = item;
        // The component must exist before the fields are loaded into it.
        getEditorComponent();
        // While loading, fireChanged reports nothing, so filling the fields is not taken as an
        // edit. finally clears the flag even if loading throws.
        loading = true;
        try {
            loadValues();
        } finally {
            loading = false;
        }
    }

    protected void loadValues() {
        loadElement();
    }

    protected void loadElement() {
        loadItem();
    }

    protected void loadItem() {
        loadEntry();
    }

    protected void loadEntry() {
    }

    /** Writes the fields into the item. */
    public void saveValues() {
        saveElement();
    }

    protected void saveElement() {
        saveItem();
    }

    protected void saveItem() {
        applyChanges();
    }

    public void applyChanges() {
    }

    /** Releases what the editor holds (scripts, listeners) when the list drops it. */
    public void dispose() {
        release();
    }

    public void release() {
    }

    public void focusField(String key) {
    }

    public T getItem() {
        return item;
    }

    public T getEntry() {
        return item;
    }

    public T getCurrentItem() {
        return item;
    }

    public T getSetting() {
        return item;
    }

    public T getElement() {
        return item;
    }

    public ItemListEditor<T> getOwner() {
        return owner;
    }

    public ItemListEditor<T> getParentPanel() {
        return owner;
    }

    protected ItemListEditor<T> getMasterPanel() {
        return owner;
    }

    protected ItemListEditor<T> getItemEditor() {
        return owner;
    }

    /** The page (section) the list of items belongs to. */
    public Section getPage() {
        // The list's page must be a Section (or null), or the cast throws.
        return (Section) owner.getParentPage();
    }

    /** Prepares a component of the editor: it lets the background show through. */
    protected <C extends JComponent> C prepare(C component) {
        // Only panels, labels and buttons are made transparent; text fields and other components
        // keep their own background.
        if (component instanceof JPanel || component instanceof JLabel || component instanceof AbstractButton) {
            component.setOpaque(false);
        }
        return component;
    }

    /** Prepares a component and reports its edits as changes of the item. */
    protected <C extends JComponent> C register(C component) {
        prepare(component);
        // Buttons report through item events (a change of their selected state) and text
        // components through their document. Any other component is only prepared and reports
        // nothing.
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).addItemListener(e -> fireChanged());
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    fireChanged();
                }

                public void removeUpdate(DocumentEvent e) {
                    fireChanged();
                }

                // Attribute changes alter no text, so they are not edits.
                public void changedUpdate(DocumentEvent e) {
                }
            });
        }
        return component;
    }

    protected <C extends JComponent> C registerPanel(C panel) {
        return register(panel);
    }

    protected <C extends JComponent> C setupPanel(C panel) {
        return prepare(panel);
    }

    protected <C extends JComponent> C addComponent(C component) {
        return register(component);
    }

    protected void fireModified() {
        fireChanged();
    }

    protected void setModified() {
        fireChanged();
    }

    /** Tells the list that the item was edited (not while it is being loaded). */
    protected void fireChanged() {
        // With no item, nothing is being edited yet.
        if (!loading && item != null) {
            owner.itemChanged();
        }
    }
}
