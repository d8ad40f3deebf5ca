/*
 * First wizard page: offers every SearchMode value as a radio button and hides the ones not suited
 * to the platform. The wizard reads getSearchMode when it enters the search step.
 */
package com.zendeno.frontend.jvmsearch.page;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.jvmsearch.JvmSearchWizard;
import com.zendeno.frontend.jvmsearch.SearchMode;
import com.zendeno.install.PathUtils;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Initial page: The user can choose whether the JVM search should be executed.
 */
public class SearchModePage extends WizardPage {
  private final static String PAGE_ID = SearchModePage.class.getName();

  private RadioSelector<SearchMode> modeSelector;

  public SearchModePage(JvmSearchWizard wizard) {
    super(wizard, PAGE_ID);
    initPage();
  }

  public SearchMode getSearchMode() {
    return modeSelector.getSelectedValue();
  }

  @Override
  protected String getTitle() {
    return "Choose JVM search mode";
  }

  @Override
  protected void initControls() {
    super.initControls();
    modeSelector = new RadioSelector<SearchMode>(SearchMode.values());
  }

  @Override
  protected JPanel buildPanel() {
    // hidemode 3 makes hidden radio buttons take no space in the layout.
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[grow]", "[]2*para[][]"));
    panel.add(new HintLabel("Please choose how you would like ZendeNo to search for installed JREs and JDKs. 'Common locations' is fast and will find all relevant JVMs in most cases. You can also skip the automatic search and configure JVMs manually in the next step."), "growx");
    modeSelector.addTo(panel, "gapleft 15");
    hideUnavailableModes(modeSelector);
    return panel;
  }

  /**
   * Runs after addTo, so the buttons already exist. On macOS the local-drive search is hidden;
   * elsewhere NONE is hidden, so skipping the search is offered only on macOS.
   */
  protected void hideUnavailableModes(RadioSelector<SearchMode> modeSelector) {
    if (PathUtils.platformInfo.isMacOs()) {
      modeSelector.getButton(SearchMode.LOCAL_HARD_DRIVES).setVisible(false);
    } else {
      modeSelector.getButton(SearchMode.NONE).setVisible(false);
    }
  }
}
