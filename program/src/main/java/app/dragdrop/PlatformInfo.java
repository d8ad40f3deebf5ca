package app.dragdrop;

import java.awt.GraphicsEnvironment;
import java.awt.dnd.DragSource;

/** What the platform's drag and drop offers. */
final class PlatformInfo {

    private PlatformInfo() {
    }

    /** Whether drags can show an image under the mouse (never without a display). */
    static boolean supportsDragImages() {
        // Headless is checked first, so DragSource is never asked without a display.
        return !GraphicsEnvironment.isHeadless() && DragSource.isDragImageSupported();
    }
}
