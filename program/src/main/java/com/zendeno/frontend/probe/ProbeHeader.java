/*
 * Header strip of a probe panel, showing the probe's name, category and description taken from the
 * panel's descriptor. A two-column MigLayout puts the name above the category in the growing left
 * column, both pushed to its right edge. The description sits in the right column, spanning both
 * rows and aligned to the top.
 */
package com.zendeno.frontend.probe;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ProbeHeader extends JPanel
{
    public ProbeHeader(ProbePanel parent)
    {
        // Set style
        setOpaque(false);

        // Get descriptor
        ProbeDescriptor descriptor = parent.getDescriptor();

        // Create components
        JLabel nameLabel = new JLabel(descriptor.getName());
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        JLabel categoryLabel = new JLabel(descriptor.getCategory());
        categoryLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        Font font = categoryLabel.getFont();
        // The category font is two points smaller than the label's default, e.g. 12 becomes 10.
        categoryLabel.setFont(font.deriveFont((float) font.getSize() - 2));
        JLabel descriptionLabel = new JLabel(descriptor.getDescription());

        // Create layout
        setLayout(new MigLayout("fillx, insets 2", "[grow, fill]8[]", "[]2[]"));

        // Position components
        add(nameLabel, "gapleft push");
        add(descriptionLabel, "spany 2, aligny top, wrap");
        // wmax 400 keeps a long category text from widening the left column beyond 400 pixels.
        add(categoryLabel, "gapleft push, wmax 400");
    }
}
