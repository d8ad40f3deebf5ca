package com.zendeno.frontend.detail.base.panels;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.views.common.panels.EmptyStateComponent;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The card that a view shows instead of its data until something is done: "Press [button] to start
 * recording", the button bound to the action that does it.
 */
@SuppressWarnings("serial")
public class ActionPrompt<F extends DialogHost> extends JPanel implements EmptyStateComponent {

    /** Where the prompt stands in the view. */
    public enum Alignment {
        TOP, CENTER
    }

    private final Object owner;
    private final JButton button;

    public ActionPrompt(Object owner, Action action, String before, String after) {
        this(owner, action, before, after, Alignment.CENTER);
    }

    public ActionPrompt(Object owner, Action action, String before, String after, Alignment alignment) {
        this.owner = owner;
        setBackground(Color.WHITE);
        // Three cells between pushes are centred horizontally. CENTER also pushes above the row,
        // while TOP keeps the row at the top.
        setLayout(new MigLayout("insets 10", "push[][][]push", alignment == Alignment.CENTER ? "push[]push" : "[]push"));
        button = new JButton(action);
        // A null action gives a button without text or icon.
        if (action != null && action.getValue(Action.SMALL_ICON) != null) {
            // With an icon, the button shows only the icon, standing in the sentence between the
            // two labels.
            button.setText(null);
        }
        add(new JLabel(before));
        add(button);
        add(new JLabel(after));
    }

    public Object getOwner() {
        return owner;
    }

    public JButton getButton() {
        return button;
    }
}
