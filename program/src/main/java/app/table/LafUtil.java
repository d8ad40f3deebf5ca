package app.table;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/** Facts about the look and feel. */
final class LafUtil {

    private LafUtil() {
    }

    static boolean isAqua() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        // The look and feel is checked for null before its ID is read.
        return laf != null && "Aqua".equals(laf.getID());
    }
}
