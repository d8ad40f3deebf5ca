/*
 * A combo box of the JDK installs configured in the application-wide general settings, each shown
 * as its name followed by its Java home in the secondary color. The static reloadModel refills a
 * model from those settings and tries to keep the previous selection, falling back to the
 * configured default JDK. refresh runs it on this box's own model.
 */
package com.zendeno.frontend.sessionsettings;

import com.welneria.common.ui.form.UiColors;
import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.renderer.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.config.jvm.JdkInstall;

import java.awt.Color;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

public class JvmConfigComboBox extends TypedComboBox<JdkInstall> {
    /**
     * The old selection is read before removeAllElements clears the model. It is then looked up
     * again by id, so the selected object is the instance from the current settings. If that id is
     * gone, the default JDK id is tried. If that also has no match, the selection becomes null.
     */
    public static void reloadModel(DefaultComboBoxModel<JdkInstall> model) {
        JdkInstall oldSelection = (JdkInstall) model.getSelectedItem();
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        List<JdkInstall> jdkInstalls = generalSettings.getJdkInstalls();
        model.removeAllElements();
        for (JdkInstall jdkInstall : jdkInstalls) {
            model.addElement(jdkInstall);
        }
        JdkInstall jdkInstall = null;
        if (oldSelection != null) {
            jdkInstall = generalSettings.findJdk(oldSelection.getId());
        }
        if (jdkInstall == null) {
            jdkInstall = generalSettings.findJdk(generalSettings.getDefaultJdkId());
        }
        model.setSelectedItem(jdkInstall);
    }

    public JvmConfigComboBox() {
        super();
        this.setRenderer(new JvmRenderer());
        this.setName("jres");
    }

    /**
     * Selects the first item whose id equals the given name. When nothing matches, the current
     * selection is left unchanged.
     */
    public void selectByName(String name) {
        int cnt = this.getItemCount();
        for (int i = 0; i < cnt; ++i) {
            JdkInstall jdkInstall = this.getItemAt(i);
            if (!jdkInstall.getId().equals(name)) continue;
            this.setSelectedIndex(i);
            break;
        }
    }

    public void setSelectedEntry(JdkInstall jdkEntry) {
        this.setSelectedItem(jdkEntry);
    }

    public JdkInstall getSelectedEntry() {
        return (JdkInstall) this.getSelectedItem();
    }

    public void refresh() {
        // The cast requires the box to keep a DefaultComboBoxModel; any other model type throws
        // ClassCastException here.
        DefaultComboBoxModel<JdkInstall> model = (DefaultComboBoxModel<JdkInstall>) this.getModel();
        JvmConfigComboBox.reloadModel(model);
    }

    private class JvmRenderer
            extends StyledListCellRenderer {
        private JvmRenderer() {
        }

        @Override
        protected void renderEntry(StyledLabelBuilder builder, JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof JdkInstall) {
                JdkInstall jdkInstall = (JdkInstall) value;
                builder.add(jdkInstall.getName());
                Color grayedColor = this.getColor(UiColors.SECONDARY);
                builder.add(" [", grayedColor);
                builder.add(jdkInstall.getJavaHome(), grayedColor);
                builder.add("]", grayedColor);
            }
            else {
                builder.add("[not configured]", UiColors.ERROR);
            }
        }
    }

}
