package app.table;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The colour popup of colour items: a palette of standard colours, the colours chosen last and a
 * button that opens the colour dialog, as the item enables them. The colour chosen goes to the
 * callback; a popup closed without a choice cancels it.
 */
public class ColorPalettePopup {

    /** Hears of the colour chosen in a popup. */
    public interface Callback {

        void applyColor(JPopupMenu menu, Object color);

        void cancelPopup();
    }

    /** The translator key of the button that opens the colour dialog. */
    static final String MORE_COLORS = "ColorPalettePopup.moreColors";

    private static final Color[] PALETTE = {
        Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE, Color.RED, Color.ORANGE, Color.YELLOW,
        Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.PINK, new Color(128, 0, 0), new Color(0, 128, 0),
        new Color(0, 0, 128)};

    /**
     * At most this many recent colours are kept.
     */
    private static final int RECENT_COUNT = 8;

    /** The colours chosen last in any popup, the last first. */
    private static final LinkedList<Color> RECENT = new LinkedList<>();

    private final JPopupMenu menu = new JPopupMenu();

    private Callback callback;

    private Color color;

    public ColorPalettePopup(ColorOptionItem item, JComponent invoker, Translator translator) {
        // Rows grow as needed, in eight columns since the palette has sixteen colours.
        JPanel swatches = new JPanel(new GridLayout(0, PALETTE.length / 2, 2, 2));
        List<Color> colors = colors(item.isPaletteEnabled(), item.isRecentColorsEnabled());
        for (Color c : colors) {
            JButton swatch = new JButton(new ColorIcon(c));
            swatch.setMargin(new Insets(1, 1, 1, 1));
            swatch.setToolTipText(ColorFormat.format(c, ColorOptionItem.getColorNotation(item), ColorOptionItem.getAlphaNotation(item)));
            swatch.addActionListener(e -> apply(c));
            swatches.add(swatch);
        }
        // Without palette or recent colours, the popup holds only the dialog button.
        if (!colors.isEmpty()) {
            menu.add(swatches);
        }
        if (item.isCustomColorsEnabled()) {
            // A translator that hands the key back, as DefaultTranslator does without its
            // fallback, gets the English text.
            String text = translator != null ? translator.translate(MORE_COLORS) : null;
            JMenuItem more = new JMenuItem(text == null || text.equals(MORE_COLORS) ? "More Colors..." : text);
            more.addActionListener(e -> {
                // The dialog starts from the colour given by setColor; cancelling it cancels the
                // popup.
                Color chosen = ColorDialog.showDialog(invoker, more.getText(), color, item);
                if (chosen != null) {
                    apply(chosen);
                } else {
                    callback.cancelPopup();
                }
            });
            menu.add(more);
        }
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            // Closing the popup without a choice tells the callback to cancel.
            public void popupMenuCanceled(PopupMenuEvent e) {
                callback.cancelPopup();
            }
        });
    }

    /** The colours chosen last, where recent is set, then the palette's, where palette is set. */
    static List<Color> colors(boolean palette, boolean recent) {
        // Recent colours first, so the newest lead the list.
        List<Color> colors = new ArrayList<>();
        if (recent) {
            synchronized (RECENT) {
                colors.addAll(RECENT);
            }
        }
        if (palette) {
            colors.addAll(List.of(PALETTE));
        }
        return colors;
    }

    private void apply(Color chosen) {
        synchronized (RECENT) {
            // Removing first moves a colour already listed to the front instead of listing it
            // twice.
            RECENT.remove(chosen);
            RECENT.addFirst(chosen);
            // Trims to RECENT_COUNT by dropping the oldest.
            if (RECENT.size() > RECENT_COUNT) {
                RECENT.removeLast();
            }
        }
        // The callback must be set before any choice; it is called outside the lock.
        callback.applyColor(menu, chosen);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The colour that the colour dialog starts from. */
    public void setColor(Color color) {
        this.color = color;
    }

    public JPopupMenu getPopupMenu() {
        return menu;
    }
}
