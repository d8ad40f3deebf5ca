package com.welneria.framework.gui;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;

/** Building blocks of the dialogs: rows of buttons, dialog buttons and the framework's icon files. */
public class GuiUtil {
    /**
     * The alignment value that puts glue first; every other value leaves the components at the
     * left.
     */
    private static final int TRAILING = 1;

    private GuiUtil() {
    }

    /**
     * A horizontal row of the components, without gaps between them (the caller adds struts or
     * glue). The alignment 0 starts the row at the left edge, 1 ends it at the right edge.
     */
    public static Box createBox(Component[] components, int alignment) {
        Box box = Box.createHorizontalBox();
        // The glue takes up the free width before the components, pushing them to the right edge.
        if (alignment == TRAILING) {
            box.add(Box.createHorizontalGlue());
        }
        for (Component component : components) {
            box.add(component);
        }
        return box;
    }

    /** Gives the button the margin of the dialog buttons and returns it. */
    public static JButton configureButton(JButton button) {
        ButtonStyles.styleButton(button);
        return button;
    }

    /** An icon file of the framework (images/ beside this class), or null if there is none of that name. */
    public static Icon loadIcon(String name) {
        // The path is relative to this class's package, so the files sit in an images folder
        // beside it on the class path.
        return ScalableIcon.load(name, file -> GuiUtil.class.getResource("images/" + file));
    }
}
