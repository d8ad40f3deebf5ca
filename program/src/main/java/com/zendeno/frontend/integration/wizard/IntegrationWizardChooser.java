/*
 * Lets the user pick one integration wizard from a fixed catalogue, either from a filterable Swing
 * list or through console prompts. The catalogue is built once per class load: four entries pinned
 * at the top, then the rest sorted by VersionComparator, with some entries depending on feature
 * flags. In the GUI, a quick filter field wraps a model of the full catalogue, and the list shows
 * the filter's display model. In console mode the user searches by keywords or lists everything,
 * and the final choice is written back into the same list selection. That way getSelectedWizard
 * serves both modes.
 */
package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.welneria.framework.gui.list.SelectionList;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.jidesoft.list.QuickListFilterField;
import com.zendeno.install.PathUtils;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardInfo;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.frontend.integration.wizard.WizardContext;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class IntegrationWizardChooser extends WizardPage {
    private static final String CLASS_NAME = IntegrationWizardChooser.class.getName();

    /**
     * These static fields must stay declared above ALL_WIZARDS, because static initializers run in
     * textual order and buildWizardList reads them; moved below, they would still be null when the
     * list is built.
     */
    private static final WizardInfo WIZARD_93 = WizardInfo.byId(93);
    private static final WizardInfo WIZARD_80 = WizardInfo.byId(80);
    private static final WizardInfo WIZARD_60 = WizardInfo.byId(60);
    private static final WizardInfo WIZARD_61 = WizardInfo.byId(61);
    private static final WizardInfo WIZARD_29 = WizardInfo.byId(29);
    private static final WizardInfo WIZARD_46 = WizardInfo.byId(46);
    private static final WizardInfo WIZARD_28 = WizardInfo.byId(28);
    private static final WizardInfo WIZARD_65 = WizardInfo.byId(65);
    private static final WizardInfo WIZARD_75 = WizardInfo.byId(75);
    private static final WizardInfo WIZARD_79 = WizardInfo.byId(79);
    private static final WizardInfo WIZARD_81 = WizardInfo.byId(81);
    private static final WizardInfo WIZARD_96 = WizardInfo.byId(96);
    private static final WizardInfo WIZARD_64 = WizardInfo.byId(64);
    private static final WizardInfo WIZARD_76 = WizardInfo.byId(76);
    private static final WizardInfo WIZARD_90 = WizardInfo.byId(90);
    private static final WizardInfo WIZARD_59 = WizardInfo.byId(59);
    private static final WizardInfo WIZARD_54 = WizardInfo.byId(54);
    private static final WizardInfo WIZARD_47 = WizardInfo.byId(47);
    private static final WizardInfo WIZARD_55 = WizardInfo.byId(55);
    private static final WizardInfo WIZARD_77 = WizardInfo.byId(77);
    private static final WizardInfo WIZARD_56 = WizardInfo.byId(56);
    private static final WizardInfo WIZARD_62 = WizardInfo.byId(62);
    private static final WizardInfo WIZARD_74 = WizardInfo.byId(74);
    private static final WizardInfo WIZARD_95 = WizardInfo.byId(95);
    private static final WizardInfo WIZARD_71 = WizardInfo.byId(71);
    private static final WizardInfo WIZARD_82 = WizardInfo.byId(82);
    private static final WizardInfo WIZARD_57 = WizardInfo.byId(57);
    private static final WizardInfo WIZARD_92 = WizardInfo.byId(92);
    private static final WizardInfo WIZARD_17 = WizardInfo.byId(17);
    private static final WizardInfo WIZARD_26 = WizardInfo.byId(26);
    private static final WizardInfo WIZARD_67 = WizardInfo.byId(67);
    private static final WizardInfo WIZARD_83 = WizardInfo.byId(83);
    private static final WizardInfo WIZARD_34 = WizardInfo.byId(34);
    private static final WizardInfo WIZARD_69 = WizardInfo.byId(69);
    private static final WizardInfo WIZARD_84 = WizardInfo.byId(84);
    private static final WizardInfo WIZARD_85 = WizardInfo.byId(85);
    private static final WizardInfo WIZARD_97 = WizardInfo.byId(97);
    private static final WizardInfo WIZARD_73 = WizardInfo.byId(73);
    private static final WizardInfo WIZARD_78 = WizardInfo.byId(78);
    private static final WizardInfo WIZARD_91 = WizardInfo.byId(91);
    private static final WizardInfo WIZARD_94 = WizardInfo.byId(94);
    private static final WizardInfo WIZARD_58 = WizardInfo.byId(58);
    private static final WizardInfo WIZARD_66 = WizardInfo.byId(66);
    private static final WizardInfo WIZARD_89 = WizardInfo.byId(89);
    private static final WizardInfo WIZARD_106 = WizardInfo.byId(106);
    private static final WizardInfo WIZARD_68 = WizardInfo.byId(68);
    private static final WizardInfo WIZARD_70 = WizardInfo.byId(70);
    private static final WizardInfo WIZARD_72 = WizardInfo.byId(72);
    private static final WizardInfo WIZARD_107 = WizardInfo.byId(107);
    private static final WizardInfo WIZARD_86 = WizardInfo.byId(86);
    private static final WizardInfo WIZARD_87 = WizardInfo.byId(87);
    private static final WizardInfo WIZARD_88 = WizardInfo.byId(88);
    private static final WizardInfo WIZARD_100 = WizardInfo.byId(100);
    private static final WizardInfo WIZARD_101 = WizardInfo.byId(101);
    private static final WizardInfo WIZARD_102 = WizardInfo.byId(102);
    /**
     * Built once per class load, so the feature flags are read only at that moment.
     */
    private static final WizardInfo[] ALL_WIZARDS = buildWizardList();

    private SelectionList wizardList;
    private JScrollPane listScrollPane;
    private QuickListFilterField filterField;

    /**
     * Result layout: the four pinned entries in the order given, followed by all remaining entries
     * sorted; the insertion order of the second list matters only if sorting fails.
     */
    private static WizardInfo[] buildWizardList() {
        boolean extended = PathUtils.FeatureFlags.isExtended();

        List<WizardInfo> allWizards = new ArrayList<WizardInfo>();

        allWizards.add(WIZARD_100);
        allWizards.add(WIZARD_101);
        allWizards.add(WIZARD_102);
        allWizards.add(WIZARD_106);

        List<WizardInfo> wizards = new ArrayList<WizardInfo>();
        wizards.add(WIZARD_29);
        wizards.add(WIZARD_60);
        wizards.add(WIZARD_80);
        wizards.add(WIZARD_93);
        // Two entries appear only with the extended feature flag, and a third, further down, also
        // depends on it.
        if (extended) {
            wizards.add(WIZARD_46);
            wizards.add(WIZARD_61);
        }
        wizards.add(WIZARD_96);
        wizards.add(WIZARD_81);
        wizards.add(WIZARD_79);
        wizards.add(WIZARD_75);
        wizards.add(WIZARD_65);
        wizards.add(WIZARD_28);
        wizards.add(WIZARD_90);
        wizards.add(WIZARD_76);
        wizards.add(WIZARD_64);
        wizards.add(WIZARD_59);
        wizards.add(WIZARD_54);
        wizards.add(WIZARD_47);
        wizards.add(WIZARD_95);
        wizards.add(WIZARD_74);
        wizards.add(WIZARD_62);
        wizards.add(WIZARD_77);
        wizards.add(WIZARD_56);
        wizards.add(WIZARD_55);
        wizards.add(WIZARD_82);
        wizards.add(WIZARD_71);
        wizards.add(WIZARD_57);
        wizards.add(WIZARD_92);
        // This entry is left out only when the basic flag is set.
        if (!PathUtils.FeatureFlags.isBasic()) {
            wizards.add(WIZARD_17);
        }
        wizards.add(WIZARD_83);
        wizards.add(WIZARD_67);
        wizards.add(WIZARD_26);
        wizards.add(WIZARD_97);
        wizards.add(WIZARD_85);
        wizards.add(WIZARD_84);
        wizards.add(WIZARD_69);
        wizards.add(WIZARD_34);
        wizards.add(WIZARD_94);
        wizards.add(WIZARD_91);
        wizards.add(WIZARD_78);
        wizards.add(WIZARD_73);
        wizards.add(WIZARD_72);
        wizards.add(WIZARD_89);
        wizards.add(WIZARD_66);
        wizards.add(WIZARD_58);
        wizards.add(WIZARD_68);
        wizards.add(WIZARD_70);
        if (extended) {
            wizards.add(WIZARD_107);
        }
        wizards.add(WIZARD_86);
        wizards.add(WIZARD_87);
        wizards.add(WIZARD_88);
        // A sort failure is printed and swallowed, leaving the second list in its insertion order
        // rather than aborting class loading.
        try {
            Collections.sort(wizards, new VersionComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        allWizards.addAll(wizards);

        return allWizards.toArray(new WizardInfo[allWizards.size()]);
    }

    public IntegrationWizardChooser(WizardContext context) {
        super(context, CLASS_NAME);
        buildPage();
    }

    /**
     * Returns null when nothing is selected, for example when the filter hides every entry.
     */
    public WizardInfo getSelectedWizard() {
        return (WizardInfo)wizardList.getSelectedValue();
    }

    /**
     * Finds the first catalogue entry with this id and selects it, scrolling it into view; an
     * unknown id leaves the selection unchanged.
     */
    public void selectWizardById(int id) {
        for (WizardInfo WizardInfo : ALL_WIZARDS) {
            if (WizardInfo.getId() == id) {
                wizardList.setSelectedValue(WizardInfo, true);
                return;
            }
        }
    }

    @Override
    protected String getTitle() {
        return "Choose integration wizard";
    }

    @Override
    public boolean validateSelection() {
        // Focuses the list before the warning so the user lands on it after closing the dialog.
        if (getSelectedWizard() == null) {
            wizardList.requestFocus();
            FrontendUi.showMessage(this, "Please select an integration wizard.", null, JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return super.validateSelection();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        helpButton.setVisible(false);

        // The base model always holds the full catalogue; the filter field derives its display
        // model from it.
        DefaultListModel listModel = new DefaultListModel();
        for (WizardInfo wiz : ALL_WIZARDS) {
            listModel.addElement(wiz);
        }
        filterField = new QuickListFilterField(listModel);
        filterField.setList(wizardList);
        filterField.setIcon(CommonIcons.FILTER);

        // The list is backed by the filter's display model, so typing in the filter field shrinks
        // the visible entries without touching the full model.
        wizardList = new SelectionList(getDisplayModel());
        wizardList.setCellRenderer(new WizardCellRenderer());
        wizardList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listScrollPane = new JScrollPane(wizardList);
    }

    private ListModel<WizardInfo> getDisplayModel() {
        return filterField.getDisplayListModel();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // A double-click on a selected entry advances the wizard the same way the next button
        // would; a double-click with no selection does nothing.
        wizardList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && wizardList.getSelectedValue() != null) {
                    getStep().next();
                }
            }
        });
    }

    @Override
    public JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[grow][]"));
        panel.add(new HintLabel("This wizard integrates your application server or remote application with ZendeNo. " +
                "Choose the appropriate wizard from the list below.\n\nIf your application server is not listed, choose " +
                "\"[Generic application server]\" to get step by step instructions for manual integration"), "spanx, growx");
        panel.add(listScrollPane, "spanx, grow");
        panel.add(new JLabel("Filter:"));
        panel.add(filterField, "growx");
        return panel;
    }

    /**
     * Repeats the find-and-choose cycle until the user picks a concrete entry, then mirrors it
     * into the Swing list so that getSelectedWizard and validateSelection work the same as in GUI
     * mode.
     */
    @Override
    public boolean runConsole(Console _console) throws UserCanceledException {
        _console.println("Welcome to the ZendeNo console integration wizard!");
        _console.println();
        WizardInfo lastChoice = null;
        do {
            List<WizardInfo> candidates = chooseWizards(_console);
            // With exactly one candidate it is preselected as the default (index 0); otherwise -1
            // is passed so that no option is preset.
            int choice = _console.askOption("Please choose one of the following integration wizards:",
                    toDisplayNames(candidates), null, candidates.size() == 1 ? 0 : -1,
                    true, true);
            if (choice >= 0)
                lastChoice = candidates.get(choice);
        }
        while (lastChoice == null);
        // The false flag selects without scrolling, since the list is not on screen in console
        // mode.
        wizardList.setSelectedValue(lastChoice, false);

        return true;
    }

    /**
     * Never returns an empty list: an empty search offers "Search again" (choice 0) or "List all
     * wizards" (choice 1), and choice 1 makes the next loop pass return the whole catalogue.
     */
    private List<WizardInfo> chooseWizards(Console _console) throws UserCanceledException {
        int choice = _console.askOption("How do you want to find your integration wizard?",
                new String[] { "Search by keyword", "List all wizards" }, null, 0);
        List<WizardInfo> candidates;
        do {
            if (choice == 0) {
                String[] keywords = null;
                // Blank or whitespace-only input is asked again, because keywords stays null until
                // the trimmed text is non-empty.
                do {
                    String keywordString = _console.askString("Please enter a number of keywords separated " +
                            "by spaces (for example: Tomcat 5)", null).trim();
                    if (keywordString.length() > 0) {
                        // Splits on single spaces, so "Tomcat 5" becomes ["tomcat", "5"]; doubled
                        // spaces yield empty tokens, which match every name.
                        keywords = keywordString.split(" ");
                        for (int i = 0; i < keywords.length; i++)
                            keywords[i] = keywords[i].toLowerCase();
                    }
                }
                while (keywords == null);
                // Candidates keep catalogue order, pinned entries first.
                candidates = findWizards(keywords);
                if (candidates.size() == 0) {
                    choice = _console.askOption("No matching integration wizards were found.",
                            new String[] { "Search again", "List all wizards" }, null, 0);
                }
            } else
                candidates = findWizards((String[])null);
        } while (candidates.size() == 0);
        return candidates;
    }

    private String[] toDisplayNames(List<WizardInfo> candidates) {
        String[] result = new String[candidates.size()];
        int k = 0;
        for (WizardInfo wizardInfo : candidates)
            result[k++] = wizardInfo.getName();
        return result;
    }

    /**
     * A null keyword array returns every wizard in catalogue order.
     */
    private List<WizardInfo> findWizards(String[] keywords) {
        List<WizardInfo> candidates = new ArrayList<WizardInfo>();
        for (WizardInfo wizardInfo : ALL_WIZARDS) {
            if (matchesKeywords(wizardInfo.getName().toLowerCase(), keywords))
                candidates.add(wizardInfo);
        }
        return candidates;
    }

    /**
     * Every keyword must occur as a substring of the lower-cased name (AND): "tomcat 5" matches
     * only names containing both "tomcat" and "5", anywhere in the name.
     */
    private boolean matchesKeywords(String name, String[] keywords) {
        if (keywords == null)
            return true;

        for (String keyword : keywords) {
            if (!name.contains(keyword))
                return false;
        }
        return true;
    }

    /**
     * Adds each wizard's icon to the base rendering; a null value keeps the base renderer's icon
     * state.
     */
    private static class WizardCellRenderer extends BaseListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            WizardInfo wizardInfo = (WizardInfo)value;
            if (wizardInfo != null)
                setIcon(wizardInfo.getIcon());
            return this;
        }
    }
}
