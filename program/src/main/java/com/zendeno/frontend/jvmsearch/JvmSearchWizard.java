/*
 * Runs a three-step wizard: choose a search mode, search on a background thread while
 * SearchingPage shows progress, then review the results on CheckJvmsPage. showStep drives the
 * flow. Entering the search step creates a fresh JvmSearcher that reports to searchingPage, and
 * mode NONE skips straight ahead. When the search ends, the search thread queues the step change
 * on the event thread. lastStep records the previous step so the check page loads results after
 * the search step. cancelled is shared between confirmCancel and the search thread, guarded by the
 * wizard's own monitor.
 */
package com.zendeno.frontend.jvmsearch;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.wizard.WizardModel;
import com.welneria.framework.wizard.WizardStepListener;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.jvmsearch.page.CheckJvmsPage;
import com.zendeno.frontend.jvmsearch.page.SearchModePage;
import com.zendeno.frontend.jvmsearch.page.SearchingPage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class JvmSearchWizard extends WizardModel implements WizardStepListener {

  public final static String STEP_SEARCH_TYPE = "jvmSearchType";
  public final static String STEP_SEARCH = "jvmSearch";
  public final static String STEP_CHECK = "jvmCheck";

  private final static int WIDTH = 650;
  private final static int HEIGHT = 450;

  private final static String HELP_TOPIC = "zendeno.setup";

  private SearchModePage searchModePage;
  private SearchingPage searchingPage;
  private CheckJvmsPage checkPage;
  private String lastStep = "";
  // whether the dialog was cancelled
  boolean cancelled = false;
  private JvmListPanel listPanel;
  /**
   * Replaced every time the search step is shown, so the check step reads the results of the
   * latest search.
   */
  JvmSearcher searcher;  // used to access results from subsequent pages

  public JvmSearchWizard(JvmListPanel listPanel) {
    super(null, "JRE Search");
    this.listPanel = listPanel;
    init();
  }

  @Override
  public void showStep(String step) {
    switch (step) {
      case STEP_SEARCH_TYPE:
        searchModePage.reset();
        break;
      case STEP_SEARCH:
        SearchMode mode = searchModePage.getSearchMode();
        // The searcher is created even for NONE, so the check step always has a searcher to read
        // from.
        searcher = new JvmSearcher(searchingPage, mode, false);
        if (mode == SearchMode.NONE) {
          // skip this step if it is not necessary
          lastStep = step;
          goToNextStep();
          return;
        }
        searchingPage.reset();
        new Thread() {
          {
            setName("JVM search");
            // Runs at priority NORM_PRIORITY - 2 (5 - 2 = 3) so the search does not slow the UI
            // thread.
            setPriority(Thread.NORM_PRIORITY - 2);
          }

          @Override
          public void run() {
            try {
              searcher.search();
            } finally {
              // Uses the same monitor as the synchronized confirmCancel. Either a confirmed cancel
              // comes first and no step change is queued, or the step change is queued first.
              synchronized (JvmSearchWizard.this) {
                if (!cancelled) {
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                      goToNextStep();
                    }
                  });
                }
              }
            }
          }
        }.start();
        break;
      case STEP_CHECK:
        // Results are copied into the check page only when it follows the search step.
        if (lastStep.equals(STEP_SEARCH)) {
          checkPage.setResults(searcher.getFoundJvms(), searcher.getSearchName());
        }
        checkPage.reset();
        break;
    }
    lastStep = step;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  protected int getPreferredWidth() {
    return WIDTH;
  }

  @Override
  protected int getPreferredHeight() {
    return HEIGHT;
  }

  @Override
  protected void init() {
    super.init();
    createSteps();
  }

  @Override
  protected void setupHelp() {
    super.setupHelp();
    FrontendUi.enableHelpKey(getRootPane(), HELP_TOPIC);
  }

  @Override
  protected boolean isStepEnabled(String step) {
    if (step.equals(STEP_SEARCH)) {
      // we always decide ourselves whether step 2 is necessary in showStep()
      return false;
    }
    return super.isStepEnabled(step);
  }

  @Override
  protected boolean hasBackButton() {
    return false;
  }

  /**
   * Delegates merging to the check page; callers invoke it only after checking isCancelled.
   */
  public void applyFoundJvms() {
    checkPage.applyResults();
  }

  @Override
  protected void registerSteps() {
    addStep(STEP_SEARCH_TYPE, "JVM search mode");
    addStep(STEP_SEARCH, "Search for JVMs");
    addStep(STEP_CHECK, "Check found JVMs");
  }

  /**
   * Pages are added in the same order as the steps in registerSteps.
   */
  protected void createSteps() {
    searchModePage = new SearchModePage(this);
    searchingPage = new SearchingPage(this);
    checkPage = new CheckJvmsPage(this, listPanel);
    addPage(searchModePage);
    addPage(searchingPage);
    addPage(checkPage);
  }

  @Override
  public synchronized void confirmCancel() {
    if (FrontendUi.askEnum(this, "Confirm cancel", "Really cancel the search wizard?",
        DialogOption.YES, DialogOption.NO, 3).isPositive()) {
      searchingPage.setCancelled(true);
      cancelled = true;
      setVisible(false);
    }
  }

  @Override
  protected JComponent createExtraPanel() {
    return null;
  }
}
