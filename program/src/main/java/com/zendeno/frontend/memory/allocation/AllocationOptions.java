/*
 * Provides the dialog that picks which allocations the allocation views show: either all classes,
 * or one class or package chosen in a ClassFilterPanel, together with a liveness type and an
 * auto-update flag. Selecting a single class needs class resolution, and liveness types beyond the
 * first combo entry need garbage collector recording. When a setting is missing, the dialog asks
 * the user to turn it on, writes the new recording mode into the session config and reapplies the
 * profiling settings. In snapshot mode it only explains that the feature is unavailable. Applying
 * the dialog stores the auto-update flag and notifies all views.
 */
package com.zendeno.frontend.memory.allocation;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.session.memory.ClassSelection;
import com.zendeno.core.session.parameters.Liveness;
import com.zendeno.core.session.memory.RecordingMode;
import com.zendeno.core.model.ClassInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.components.detail.ClassFilterPanel;
import com.zendeno.frontend.components.detail.memory.LivenessCombo;
import com.zendeno.frontend.views.cpu.dialogs.InvocationDialogBase;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.ViewUpdateNotifier;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class AllocationOptions extends InvocationDialogBase implements ClassFilterPanel.Listener
{
   // Fields
   private static final String CONFIG_KEY = "zendeno.views.memory.allocationOptions";
   /**
    * Returned from getMaxWidth to mean the dialog width is not capped.
    */
   private static final int NO_LIMIT = -1;
   private static final int DEFAULT_WIDTH = 400;
   /**
    * allClassesButton and selectedClassButton share modeGroup, so exactly one of them is selected.
    * Only the second one enables classFilter.
    */
   private JRadioButton allClassesButton;
   private JRadioButton selectedClassButton;
   private ButtonGroup modeGroup;
   private ClassFilterPanel classFilter;
   private LivenessCombo livenessCombo;
   private JCheckBox autoUpdateBox;

   // Constructors
   public AllocationOptions(FrontendWindow frontend)
   {
      super(frontend, "Allocation Options");
   }

   /**
    * Make sure that class resolution is enabled in the current session, and ask the user to enable it if it isn't.
    *
    * @param parent The parent window, or null to use the window of this dialog.
    *
    * @return True if class resolution was already enabled.
    */
   @Override
   public boolean ensureClassResolution(Window parent)
   {
      if (parent == null)
      {
         parent = getParentWindow();
      }

      SessionConfig sessionConfig = getFrontend().getPendingSession();
      // An explicit override in the pending session takes precedence. Without it, any recording
      // mode except LIVE_AND_GCED_WO_CLASS_RES counts as class resolution being enabled.
      Boolean pendingClassResSetting = (Boolean) sessionConfig.getSettingsOverrides().get("enableAllocClassResolution");
      boolean classResolutionEnabled = (pendingClassResSetting != null) ?
         pendingClassResSetting.booleanValue() :
         sessionConfig.getAllocationRecordingMode() != RecordingMode.LIVE_AND_GCED_WO_CLASS_RES;

      if (!classResolutionEnabled)
      {
         // The result of the confirmation is not used here. The method still reports the state
         // from before the dialog, so callers stop and the user has to select again.
         confirmClassResolution(parent);
      }

      return classResolutionEnabled;
   }

   public ClassFilterPanel getClassFilter()
   {
      return classFilter;
   }

   /**
    * Delegates to the class filter's lookup. The returned ClassInfo comes from findClass with the
    * given string unchanged.
    */
   public ClassInfo lookupClass(String packageName)
   {
      return classFilter.findClass(packageName);
   }

   public Liveness getLivenessType()
   {
      return livenessCombo.getSelectedLiveness();
   }

   public ClassSelection getFilterSpec()
   {
      return classFilter.getSelection();
   }

   public String getFilterDescription()
   {
      // When "all classes" is selected, the class filter's contents are ignored for the
      // description, even if it still holds an earlier selection.
      return allClassesButton.isSelected() ? "All classes" : classFilter.getSelectionDescription();
   }

   public String getLivenessLabel()
   {
      return livenessCombo.getSelectedLabel();
   }

   /**
    * Index 0 of the liveness combo is the default. validateSelection treats every higher index as
    * needing garbage collector recording.
    */
   public void resetSelection()
   {
      allClassesButton.setSelected(true);
      classFilter.clear();
      livenessCombo.setSelectedIndex(0);
      updateEnabledState();
   }

   public boolean selectPackage(String packageName, Liveness livenessType, Window parent)
   {
      if (!ensureClassResolution(parent))
      {
         return false;
      }

      // This also resets the dialog and switches it to the selected-class mode before the package
      // is looked up. A failed lookup therefore leaves the dialog in that mode with an empty
      // filter.
      selectLivenessMode(livenessType);
      if (!classFilter.select(new ClassSelection(packageName), true))
      {
         FrontendUi.showMessage(parent, "The package " + packageName + "\ncould not be found.\n", null, 0);
         return false;
      }
      return true;
   }

   public boolean selectClasses(ArrayInfo[] array, Liveness livenessMode, Window parent)
   {
      if (!ensureClassResolution(parent))
      {
         return false;
      }

      // Liveness types other than live objects need garbage collector allocation recording.
      if (livenessMode != Liveness.LIVE)
      {
         if (!isClassResolutionEnabled())
         {
            confirmGcRecording(parent);
            return false;
         }
      }

      selectLivenessMode(livenessMode);
      // The selection is built from the given array together with the main panel's object cache.
      classFilter.select(new ClassSelection(array, getFrontend().getMainPanel().getObjectCache()), true);
      return true;
   }

   public void setLiveness(Liveness livenessType)
   {
      livenessCombo.setSelectedLiveness(livenessType);
   }

   private void selectLivenessMode(Liveness livenessType)
   {
      // Resetting first clears any earlier filter and liveness. Selecting the class mode and
      // updating the enabled state then make the class filter editable before the liveness is set.
      resetSelection();
      selectedClassButton.setSelected(true);
      updateEnabledState();
      livenessCombo.setSelectedLiveness(livenessType);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();
      if (source == allClassesButton || source == selectedClassButton)
      {
         updateEnabledState();
      }
      else if (source == livenessCombo)
      {
         // The popup is closed before validation, because validation may open a confirmation
         // dialog.
         livenessCombo.hidePopup();
         validateSelection();
      }
      else
      {
         super.actionPerformed(e);
      }
   }

   public boolean isAllClassesSelected()
   {
      return allClassesButton.isSelected();
   }

   // Overridden Methods
   @Override
   protected int getMaxWidth()
   {
      return NO_LIMIT;
   }

   @Override
   protected int getPreferredWidth()
   {
      return DEFAULT_WIDTH;
   }

   @Override
   protected void createComponents()
   {
      // The base components are created first. The radio buttons start with "all classes"
      // selected, and auto-update starts checked until onVisibilityChanged loads the session
      // value.
      super.createComponents();
      allClassesButton = new JRadioButton("Allocations cumulated for all classes", true);
      selectedClassButton = new JRadioButton("Allocations for a selected class or package", false);
      modeGroup = new ButtonGroup();
      modeGroup.add(allClassesButton);
      modeGroup.add(selectedClassButton);
      classFilter = new ClassFilterPanel(getFrontend().getMainPanel());
      // The dialog registers itself as the filter panel's listener, as declared by
      // ClassFilterPanel.Listener.
      classFilter.setListener(this);
      livenessCombo = new LivenessCombo();
      autoUpdateBox = new JCheckBox("Auto-update the allocation views periodically", true);
   }

   @Override
   protected void addListeners()
   {
      super.addListeners();
      allClassesButton.addActionListener(this);
      selectedClassButton.addActionListener(this);
      livenessCombo.addActionListener(this);
   }

   @Override
   protected void refreshState()
   {
      super.refreshState();
      updateEnabledState();
   }

   private void updateEnabledState()
   {
      boolean isSelected = selectedClassButton.isSelected();
      classFilter.setEnabled(isSelected);
   }

   @Override
   protected JComponent createContentPanel()
   {
      JPanel rootPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "[][]"));
      rootPanel.add(createModePanel());
      rootPanel.add(createUpdatePanel());

      return rootPanel;
   }

   private JPanel createModePanel()
   {
      JPanel panel = new JPanel(new MigLayout("wrap", "[grow]", "[][]0[]para[]"));
      addSectionBorder(panel, "Type of Allocations to be Shown");
      panel.add(allClassesButton);
      panel.add(selectedClassButton);
      // The filter is indented by the radio indent so it sits visually under the selected-class
      // radio button.
      panel.add(classFilter, "growx, gapleft" + UiMetrics.RADIO_INDENT);
      panel.add(new JLabel("Liveness type: "), "split");
      panel.add(livenessCombo, "growx");
      return panel;
   }

   private JPanel createUpdatePanel()
   {
      JPanel panel = new JPanel(new MigLayout("wrap", "[grow]", "[]"));
      addSectionBorder(panel, "Update Options");
      panel.add(autoUpdateBox);
      return panel;
   }

   @Override
   protected String getHelpTopic()
   {
      return null;
   }

   @Override
   protected boolean isScrollable()
   {
      return false;
   }

   @Override
   protected String getConfigKey()
   {
      return CONFIG_KEY;
   }

   private boolean confirmClassResolution(Window parent)
   {
      FrontendWindow frontend = getFrontend();
      // A snapshot cannot change its recording settings, so only an explanation is shown there and
      // the method returns false.
      if (frontend.getSessionController().isSnapshotMode())
      {
         showUnavailableMessage("Class resolution", parent);
      }
      else
      {
         DialogOption option = FrontendUi.askOption(parent, "Confirm configuration change",
            "Class resolution must be enabled on the features tab of the profiling settings\n" +
               "dialog to select a single class or package for the allocation views.\n\n" +
               "This setting increases profiling overhead considerably.\n\n" +
               "Do you want to enable this feature for this session?", DialogOption.YES, DialogOption.NO,
            2);
         if (option.isAffirmative())
         {
            SessionConfig sessionConfig = frontend.getSessionConfig();
            // Agreeing switches to live plus GCed recording with class resolution, clears the
            // allocation class filter, and returns whether applying the settings succeeded.
            sessionConfig.setAllocationRecordingMode(RecordingMode.LIVE_AND_GCED);
            sessionConfig.setAllocationClassFilter("");
            return frontend.applyProfilingSettings(getParentWindow(), true);
         }
      }

      return false;
   }

   private void showUnavailableMessage(String featureName, Window parent)
   {
      String message = featureName + " not available";
      String description = featureName + " was not enabled in the profiling settings.\n" +
         "Please change the allocation call stack recording settings on the \"Memory Profiling\" tab\n" +
         "of the profiling settings dialog and profile your application again.";
      FrontendUi.showMessage(parent, message, description, 1);
   }

   private void validateSelection()
   {
      // Only indexes above 0 need the check. If the user declines or the settings cannot be
      // applied, the combo goes back to index 0.
      if (livenessCombo.getSelectedIndex() > 0 && !isClassResolutionEnabled())
      {
         if (!confirmGcRecording(getParentWindow()))
         {
            livenessCombo.setSelectedIndex(0);
         }
      }
   }

   private boolean isClassResolutionEnabled()
   {
      // An explicit class resolution setting or any recording mode other than LIVE_ONLY allows all liveness types.
      return (getFrontend().getPendingSession().getSettingsOverrides().get("enableAllocClassResolution") != null) ||
         getFrontend().getPendingSession().getAllocationRecordingMode() != RecordingMode.LIVE_ONLY;

   }

   private boolean confirmGcRecording(Window parent)
   {
      FrontendWindow frontend = getFrontend();
      if (frontend.getSessionController().isSnapshotMode())
      {
         showUnavailableMessage("Garbage collector allocation recording", parent);
      }
      else
      {
         DialogOption option = FrontendUi.askOption(parent, "Confirm configuration change",
            "Garbage collector allocation recording must be enabled on the features tab of the\n" +
               "profiling settings dialog to select this liveness mode.\n\n" +
               "This setting increases profiling overhead considerably.\n\n" +
               "Do you want to enable this feature for this session?", DialogOption.YES, DialogOption.NO,
            2);
         if (option.isAffirmative())
         {
            SessionConfig sessionConfig = frontend.getSessionConfig();
            // The recording mode depends on the current radio button. With all classes it records
            // GCed objects without class resolution, and with a single class it records them with
            // class resolution.
            if (allClassesButton.isSelected())
            {
               sessionConfig.setAllocationRecordingMode(RecordingMode.LIVE_AND_GCED_WO_CLASS_RES);
            }
            else
            {
               sessionConfig.setAllocationRecordingMode(RecordingMode.LIVE_AND_GCED);
            }

            sessionConfig.setAllocationClassFilter("");
            // Unlike confirmClassResolution, this applies the settings relative to the main frame,
            // not the dialog's parent window.
            return frontend.applyProfilingSettings(frontend.getFrame(), true);
         }
      }

      return false;
   }

   @Override
   protected boolean validateAndApply()
   {
      // An empty class or package selection is rejected only in selected-class mode. Focus then
      // moves to the filter input so the user can type one in.
      if (selectedClassButton.isSelected())
      {
         if (classFilter.isSelectionEmpty())
         {
            classFilter.focusInput();
            FrontendUi.showMessage(getParentWindow(), "Please select a class or a package.", null, 2);
            return false;
         }
      }

      saveUpdateOption();
      // The auto-update flag is stored before all registered views are told to refresh, so they
      // read the new value.
      ViewUpdateNotifier.getInstance().notifyViews();
      return true;
   }

   @Override
   protected boolean applyAndClose()
   {
      // Closing saves only the auto-update flag. It does not validate the selection and does not
      // notify the views.
      saveUpdateOption();
      return true;
   }

   private void saveUpdateOption()
   {
      getFrontend().getSessionConfig().setAutoUpdateAllocations(autoUpdateBox.isSelected());
   }

   @Override
   public void onVisibilityChanged(boolean visible)
   {
      if (visible)
      {
         // Each time the dialog opens, the checkbox is loaded from the session config, so unsaved
         // toggles from an earlier opening are dropped.
         autoUpdateBox.setSelected(getFrontend().getSessionConfig().isAutoUpdateAllocations());
      }

      super.onVisibilityChanged(visible);
   }
}
