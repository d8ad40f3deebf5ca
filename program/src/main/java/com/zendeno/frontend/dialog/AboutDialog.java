package com.zendeno.frontend.dialog;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.session.AppContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About box: the program's name, version and build, and the Java runtime it runs on.
 */
public class AboutDialog extends CustomDialog {

    public AboutDialog(CustomFrame owner) {
        super(owner);
        setTitle("About ZendeNo");
        // Modal, so the owner takes no input until Close.
        setModal(true);
        setResizable(false);
        JPanel text = new JPanel();
        text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
        text.setBorder(BorderFactory.createEmptyBorder(16, 24, 8, 24));
        JLabel name = new JLabel("ZendeNo");
        // Bold and 1.6 times the default size, e.g. 12 pt becomes 19.2 pt.
        name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize() * 1.6f));
        text.add(name);
        text.add(Box.createVerticalStrut(8));
        // Where the buildNumber property is not set, the build reads "unknown".
        text.add(new JLabel("Version " + AppContext.VERSION + " (build " + AppContext.getProperty("buildNumber", "unknown") + ")"));
        text.add(new JLabel("Java " + System.getProperty("java.version") + ", " + System.getProperty("java.vm.name")));
        JButton close = new JButton("Close");
        // Close disposes the dialog rather than only hiding it.
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses Close.
        getRootPane().setDefaultButton(close);
        // Packed first, so that centering on the owner uses the final size.
        pack();
        setLocationRelativeTo(owner);
    }
}
