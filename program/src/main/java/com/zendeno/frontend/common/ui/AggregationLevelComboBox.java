package com.zendeno.frontend.common.ui;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.views.common.ElementIcons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Chooses the aggregation level of a call tree or hot spot view: methods, classes, packages and,
 * where the view offers it, J2EE components. Starts on methods.
 */
@SuppressWarnings("serial")
public class AggregationLevelComboBox extends JComboBox<ElementType> {
    /**
     * Every box gets this component name, whatever levels it offers.
     */
    public static final String NAME = "aggregationLevel";

    private static ElementType[] levelsFor(boolean withComponents) {
        // With components, every ElementType in declaration order; otherwise only method, class
        // and package.
        return withComponents ? ElementType.values()
                : new ElementType[] { ElementType.METHOD, ElementType.CLASS, ElementType.PACKAGE };
    }

    public AggregationLevelComboBox(boolean withComponents) {
        super(levelsFor(withComponents));
        setName(NAME);
        // Method is in both lists, so this selection always succeeds.
        setSelectedItem(ElementType.METHOD);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
                // A null value (no selection) keeps the plain label with no icon.
                if (value instanceof ElementType) {
                    label.setIcon(ElementIcons.iconFor((ElementType) value));
                }
                return label;
            }
        });
    }

    /** Selects the level with the name (as {@link ElementType#name()}); false if there is none. */
    public boolean selectByName(String name) {
        for (int i = 0; i < getItemCount(); i++) {
            ElementType level = getItemAt(i);
            // Exact, case-sensitive match; a null name matches nothing.
            if (level.name().equals(name)) {
                setSelectedItem(level);
                return true;
            }
        }
        // When no level matches, the selection is left as it was.
        System.err.println("Could not find aggregation level with name \"" + name + "\"");
        return false;
    }
}
