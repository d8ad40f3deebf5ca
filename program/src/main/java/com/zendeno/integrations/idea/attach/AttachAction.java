package com.zendeno.integrations.idea.attach;

import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Anchor;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.zendeno.integrations.idea.util.ProfilerMessages;
import com.zendeno.integrations.idea.runner.RunnerState;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class AttachAction implements ApplicationComponent {
    public void initComponent() {

        final boolean flag = RunnerState.flag;
        final Icon profileActionIcon = IconLoader.getIcon(strings[3]);

        final ProfileAction profileAction = new ProfileAction(
            this,
            ProfilerMessages.getString(strings[4]),
            ProfilerMessages.getString(strings[5]),
            profileActionIcon
        );

        // The action goes into both groups behind a separator
        final DefaultActionGroup actionGroup = new DefaultActionGroup(
            new AnAction[] { Separator.getInstance(), profileAction }
        );

        ActionManager actionManager = ActionManager.getInstance();
        AnAction groupAction = actionManager.getAction(strings[1]);
        if (groupAction instanceof DefaultActionGroup) {
            final Constraints afterConstraints = new Constraints(Anchor.AFTER, strings[2]);
            ((DefaultActionGroup)groupAction).add(actionGroup, afterConstraints);
            final String className = profileAction.getClass().getName();
            final PluginId pluginId = ((PluginClassLoader)this.getClass().getClassLoader()).getPluginId();
            actionManager.registerAction(className, profileAction, pluginId);
        }

        Constraints lastConstraints;
        groupAction = actionManager.getAction(strings[0]);
        if(groupAction instanceof DefaultActionGroup) {
            lastConstraints = new Constraints(Anchor.LAST, null);
            ((DefaultActionGroup)groupAction).add(actionGroup, lastConstraints);
        }

        if (flag) {
            ProfilerMessages.flag = !ProfilerMessages.flag;
        }
    }

    public void disposeComponent() {
    }

    @NotNull
    @NonNls
    public String getComponentName() {
        return this.getClass().getName();
    }

    private void showAttachDialog(final AnActionEvent anActionEvent) {
        final Project dataKey = anActionEvent.getData(CommonDataKeys.PROJECT);
        if (dataKey != null) {
            new AttachDialog(dataKey).show();
        }
    }

    static void performAction(final AttachAction attachAction, final AnActionEvent anActionEvent) {
        attachAction.showAttachDialog(anActionEvent);
    }

    private static final String[] strings;

    // Encoded string constants, decoded once when the class is loaded
    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        int i = 0;
        // the first character is decoded before the length is checked
        do {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
