package com.zendeno.frontend.views.common.tables;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.ui.detail.page.AbstractViewPage;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One tab of an {@link AbstractViewPage}: a view under a title.
 */
@SuppressWarnings("serial")
public class ViewTab<F extends DialogHost> extends JPanel {

    /**
     * Kept so that code holding only the tab can get back to the page that owns it.
     */
    private final AbstractViewPage<F> page;
    private final JComponent view;

    public ViewTab(AbstractViewPage<F> page, JComponent view, String title) {
        super(new BorderLayout());
        this.page = page;
        this.view = view;
        JLabel label = new JLabel(title);
        // The title is bold in the label's own font and size.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        // Padding of 4 pixels above and below the title and 6 pixels left and right.
        label.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        add(label, BorderLayout.NORTH);
        // The view takes all the space below the title.
        add(view, BorderLayout.CENTER);
    }

    public AbstractViewPage<F> getPage() {
        return page;
    }

    public JComponent getView() {
        return view;
    }
}
