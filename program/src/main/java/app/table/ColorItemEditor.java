package app.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.DefaultListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * Edits a colour item as text in the item's notation, in the field of a colour combo box, beside a
 * trigger button that opens the colour popup, or the colour dialog where the item enables no
 * popup part. Hints: {@link TextItemEditor#ATTRIBUTE_FORMAT} (the ColorFormat),
 * "JTextFieldColorEditor.showIcon" (a swatch of the colour before the field),
 * "JTextFieldColorEditor.useIconAsTrigger" (a click on the swatch triggers too) and
 * "JTextFieldColorEditor.buttonIsFocusable".
 */
public class ColorItemEditor extends TextItemEditor implements ColorPalettePopup.Callback {

    protected ColorOptionItem colorItem;

    protected TriggerSupport.ButtonFactory buttonFactory;

    private final Translator translator;

    private final JPanel panel = new JPanel(new BorderLayout());

    private final ColorIcon icon = new ColorIcon(null);

    public ColorItemEditor(ColorOptionItem item, Translator translator, Map props, ColorComboBox comboBox) {
        // The text editor works on the combo box's own field, so typed text and picks from the
        // list share one component.
        super(item, props, (JTextComponent) comboBox.getEditor().getEditorComponent());
        this.translator = translator;
        // Any enabled part gives a popup; with none, the trigger opens the colour dialog instead.
        boolean popup = item.isPaletteEnabled() || item.isRecentColorsEnabled() || item.isCustomColorsEnabled();
        // The direction SOUTH is asked for with a popup, -1 otherwise; the button is as high as
        // the combo box.
        AbstractButton trigger = buttonFactory.createButton(popup ? SwingConstants.SOUTH : -1, comboBox.getPreferredSize().height);
        // Only an explicit Boolean.FALSE makes the button unfocusable; without the hint it stays
        // focusable.
        trigger.setFocusable(!Boolean.FALSE.equals(props.get("JTextFieldColorEditor.buttonIsFocusable")));
        trigger.addActionListener(e -> trigger(popup));
        panel.setOpaque(false);
        panel.add(comboBox, BorderLayout.CENTER);
        panel.add(trigger, BorderLayout.EAST);
        // The swatch shows only with Boolean.TRUE, and useIconAsTrigger counts only then.
        if (Boolean.TRUE.equals(props.get("JTextFieldColorEditor.showIcon"))) {
            JLabel swatch = new JLabel(icon);
            panel.add(swatch, BorderLayout.WEST);
            if (Boolean.TRUE.equals(props.get("JTextFieldColorEditor.useIconAsTrigger"))) {
                swatch.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        trigger(popup);
                    }
                });
            }
        }
        // Called last so the field and the swatch show the item's value once the panel is built.
        setValue(item.getValue());
    }

    void initWith(OptionItem item, Map props) {
        super.initWith(item, props);
        colorItem = (ColorOptionItem) item;
        // A format given by the hints wins; otherwise one is made from the item's notations.
        if (format == null) {
            format = createFormat(colorItem);
        }
        buttonFactory = new TriggerSupport.ButtonFactory(editorComponent);
    }

    public static ColorFormat createFormat(ColorOptionItem item) {
        return new ColorFormat(ColorOptionItem.getColorNotation(item), ColorOptionItem.getAlphaNotation(item));
    }

    /**
     * The panel is placed, not the field, so the swatch and the trigger come with it.
     */
    public Component getComponent() {
        return panel;
    }

    public void setValue(Object value) {
        super.setValue(value);
        // The swatch follows every value, typed or chosen.
        icon.setColor(ItemUtil.toColor(value));
        panel.repaint();
    }

    private void trigger(boolean popup) {
        if (popup) {
            showPopupAtTable(false);
        } else {
            attachToTable();
        }
    }

    /** Lets the user choose the colour in the colour dialog; the table's editor places it by its cell. */
    void attachToTable() {
        // An empty title lets the dialog take the item's name. A cancelled dialog returns null and
        // leaves the value.
        Color color = ColorDialog.showDialog(panel, "", (Color) getValue(), colorItem);
        if (color != null) {
            setValue(color);
        }
    }

    /** Opens the colour popup below the editor, at its left or its right edge; the table's editor opens it below its cell. */
    void showPopupAtTable(boolean left) {
        JPopupMenu menu = getPalettePopup(panel).getPopupMenu();
        // Right aligned, x is the panel's width less the menu's: a 200 wide panel and a 150 wide
        // menu give 50.
        menu.show(panel, left ? 0 : panel.getWidth() - menu.getPreferredSize().width, panel.getHeight());
    }

    /** A colour popup for the item that tells this editor of the colour chosen. */
    public ColorPalettePopup getPalettePopup(JComponent invoker) {
        // A new popup each time, so it lists the recent colours of the moment.
        ColorPalettePopup popup = new ColorPalettePopup(colorItem, invoker, translator);
        popup.setCallback(this);
        popup.setColor((Color) getValue());
        return popup;
    }

    /**
     * Takes the colour, then closes the menu it came from when one is given.
     */
    public void applyColor(JPopupMenu menu, Object color) {
        setValue(color);
        if (menu != null) {
            menu.setVisible(false);
        }
    }

    /**
     * Nothing to undo: the value changes only in applyColor.
     */
    public void cancelPopup() {
    }

    /**
     * The editable combo box of colour editors: its field takes the colour's text, its list offers
     * the palette's colours, after the colours chosen last where recent is set.
     */
    public static class ColorComboBox extends JComboBox {

        public ColorComboBox(ColorFormat format, boolean recent) {
            setEditable(true);
            // Recent colours come first when recent is set, then the whole palette.
            for (Color color : ColorPalettePopup.colors(true, recent)) {
                // Entries are text in the editor's format; the renderer reads each back into its
                // swatch.
                addItem(format.toText(color, Color.class));
            }
            setRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                    super.getListCellRendererComponent(list, value, index, selected, focus);
                    setIcon(new ColorIcon(value));
                    return this;
                }
            });
        }
    }
}
