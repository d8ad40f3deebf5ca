/*
 * Builds the tabbed heap walker settings dialog out of seven sections, each bound to a settings
 * object from the owning window's session config. The dialog-level populate and apply are empty:
 * each section fills its controls in onFocus and writes them back in commit. createControls
 * constructs the sections, and buildUi adds them as tabs and records each under a SettingsTab key,
 * so showTab can open the dialog on a chosen tab. Several sections share ScalePanel, which builds
 * a size scale selector plus section-specific extras through overridable hooks called from its
 * constructor.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.Section;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.settings.BiggestObjectsSettings;
import com.zendeno.session.settings.HeapWalkerClassesSettings;
import com.zendeno.session.settings.HeapWalkerGeneralSettings;
import com.zendeno.session.settings.ReferenceViewSettings;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.types.PercentageBase;
import com.zendeno.session.settings.types.SizeScale;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class HeapWalkerSettings extends SettingsView<FrontendWindow>
{
	private GeneralPanel generalPanel;
	private ClassesPanel classesPanel;
	private AllocationCallTreePanel allocationsPanel;
	private BiggestObjectsPanel biggestObjectsPanel;
	private ReferencesPanel referencesPanel;
	private TimePanel timePanel;
	private GraphPanel graphPanel;

	private static final String SETTINGS_KEY = "zendeno.views.heapwalker.viewSettings";

	/**
	 * Keys for showTab only; tab order follows the addTab calls in buildUi, where Time comes
	 * before Graph, not the order of these constants.
	 */
	public enum SettingsTab
	{
		GENERAL,
		CLASSES,
		ALLOCATIONS,
		BIGGEST_OBJECTS,
		REFERENCES,
		GRAPH,
		CHRONO
	}


	/**
	 * Filled by addTab; before buildUi has run it is empty and showTab would pass null to
	 * selectTab.
	 */
	private EnumMap<SettingsTab, Section> panelsByTab = new EnumMap<SettingsTab, Section>(SettingsTab.class);

	public HeapWalkerSettings(final FrontendWindow window)
	{
		super(window);
		setTabbed(true);
		initialize();
	}


	@Override
	protected String getSettingsKey()
	{
		return SETTINGS_KEY;
	}


	@Override
	protected void populate()
	{

	}


	@Override
	protected boolean apply()
	{
		return true;
	}


	@Override
	protected void createControls()
	{
		super.createControls();

		// buildUi reads these fields to add the tabs, so this method has to run first.
		generalPanel = new GeneralPanel();
		classesPanel = new ClassesPanel();
		allocationsPanel = new AllocationCallTreePanel(this, true, false);
		biggestObjectsPanel = new BiggestObjectsPanel();
		referencesPanel = new ReferencesPanel();
		graphPanel = new GraphPanel();
		timePanel = new TimePanel();
	}


	@Override
	protected void buildUi()
	{
		super.buildUi();
		setTitle("Heap Walker View Settings");
		addTab("General", generalPanel, SettingsTab.GENERAL);
		addTab("Classes", classesPanel, SettingsTab.CLASSES);
		addTab("Allocations", allocationsPanel, SettingsTab.ALLOCATIONS);
		addTab("Biggest Objects", biggestObjectsPanel, SettingsTab.BIGGEST_OBJECTS);
		addTab("References", referencesPanel, SettingsTab.REFERENCES);
		addTab("Time", timePanel, SettingsTab.CHRONO);
		addTab("Graph", graphPanel, SettingsTab.GRAPH);
	}


	private void addTab(String name, Section panel, SettingsTab tab)
	{
		addSection(name, panel);
		panelsByTab.put(tab, panel);
	}


	@Override
	public ViewSettings getSettings()
	{
		return getWindow().getSessionConfig().getHeapWalkerGeneralSettings();
	}


	/**
	 * Selects the tab's section before showing the dialog, so it opens on that tab; all seven keys
	 * are mapped once buildUi has run.
	 */
	public void showTab(SettingsTab tab)
	{
		selectTab(panelsByTab.get(tab));
		showDialog(true);
	}


	private class GeneralPanel extends Section
	{
		private JCheckBox showHelperCheck;
		private JCheckBox showStepsCheck;


		private GeneralPanel()
		{
			super(HeapWalkerSettings.this);
			createCheckBoxes();
			layoutPanel();
		}


		@Override
		public boolean commit()
		{
			// Reads the general settings afresh on each commit and copies both checkbox states
			// into it; always succeeds.
			final HeapWalkerGeneralSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getHeapWalkerGeneralSettings();
			settings.setShowViewHelper(showHelperCheck.isSelected());
			settings.setShowSelectionSteps(showStepsCheck.isSelected());
			return true;
		}


		@Override
		protected void onFocus()
		{
			final HeapWalkerGeneralSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getHeapWalkerGeneralSettings();
			showHelperCheck.setSelected(settings.isShowViewHelper());
			showStepsCheck.setSelected(settings.isShowSelectionSteps());
		}


		private void createCheckBoxes()
		{
			showHelperCheck = new JCheckBox("Show view helper dialog for new object sets");
			showStepsCheck = new JCheckBox("Show selection steps");
		}


		private void layoutPanel()
		{
			add(createSelectionSection());
		}


		private JPanel createSelectionSection()
		{
			// Places both checkboxes in one options panel titled Selection Steps, the steps
			// checkbox first.
			final JPanel optionsPanel = HeapWalkerSettings.this.createOptionsPanel("Selection Steps");
			optionsPanel.add(showStepsCheck);
			optionsPanel.add(showHelperCheck);
			return optionsPanel;
		}
	}


	/**
	 * Biggest objects tab: a size scale plus a Reference Trees group, whose percentage base choice
	 * is enabled only while the retained size bar checkbox is selected.
	 */
	private class BiggestObjectsPanel extends ScalePanel
	{
		private JCheckBox objectIdsCheck;
		private JCheckBox retainedBarCheck;
		private JLabel baseLabel;
		private RadioSelector<PercentageBase> baseBox;

		@Override
		protected void createScaleBox()
		{
			// Runs from the ScalePanel constructor, so these controls exist before layoutScale
			// calls addExtra to place them.
			super.createScaleBox();
			retainedBarCheck = new JCheckBox("Show retained size bar in dominator tree");
			objectIdsCheck = new JCheckBox("Show object IDs");
			baseLabel = new JLabel("Percentage base: ");
			baseBox = new RadioSelector<PercentageBase>(PercentageBase.values());
			// Keeps the percentage base controls in step with the checkbox when the user toggles
			// it.
			retainedBarCheck.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					BiggestObjectsPanel.this.updatePercentageBaseEnabled();
				}
			});
		}


		@Override
		protected void addExtra(JPanel panel)
		{
			// Adds the group to the section itself, below the scale panel that layoutScale adds
			// first.
			add(createReferenceTreesPanel());
		}


		private JPanel createReferenceTreesPanel()
		{
			final JPanel referencePanel = SwingStyles.titledPanel("Reference Trees");
			referencePanel.setLayout(new MigLayout("insets 0", "[]", "[][][]"));
			referencePanel.add(objectIdsCheck, "wrap");
			referencePanel.add(retainedBarCheck, "wrap");
			// split puts the label and the components added after it into one cell, and gapleft
			// indents that row by UiMetrics.radioButtonWidth.
			referencePanel.add(baseLabel, "split, gapleft " + UiMetrics.radioButtonWidth);
			baseBox.addTo(referencePanel);
			return referencePanel;
		}


		private void updatePercentageBaseEnabled()
		{
			// Only the enablement changes; the percentage base keeps its selection and commit
			// still writes it while disabled.
			final boolean enabled = retainedBarCheck.isSelected();
			baseLabel.setEnabled(enabled);
			baseBox.setChoicesEnabled(enabled);
		}


		@Override
		public boolean commit()
		{
			final BiggestObjectsSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getBiggestObjectsSettings();
			settings.setSizeScale(getScaleBox().getSelected());
			settings.setShowObjectIds(objectIdsCheck.isSelected());
			settings.setShowRetainedSizeBar(retainedBarCheck.isSelected());
			settings.setPercentageBase(baseBox.getSelected());
			return true;
		}


		@Override
		protected void onFocus()
		{
			final BiggestObjectsSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getBiggestObjectsSettings();
			getScaleBox().setSelected(settings.getSizeScale());
			objectIdsCheck.setSelected(settings.isShowObjectIds());
			retainedBarCheck.setSelected(settings.isShowRetainedSizeBar());
			baseBox.setSelected(settings.getPercentageBase());
			// Needed after the setSelected calls above: changing a checkbox in code fires no
			// ActionEvent, so the listener would not update the percentage base controls.
			updatePercentageBaseEnabled();
		}
	}


	/**
	 * References tab: a size scale for cumulated views, instance view options with a block size
	 * spinner, and the compact collection option.
	 */
	private class ReferencesPanel extends ScalePanel
	{
		private JCheckBox objectIdsCheck;
		private JCheckBox declaringClassCheck;
		private JCheckBox nullFieldsCheck;
		private JSpinner blockSizeSpinner;
		private JCheckBox compactCheck;


		@Override
		protected void createScaleBox()
		{
			super.createScaleBox();
			objectIdsCheck = new JCheckBox("Show object IDs");
			declaringClassCheck = new JCheckBox("Show declaring class if different from actual class");
			nullFieldsCheck = new JCheckBox("Show fields with null values in outgoing references view");
			// Spinner from 0 to ReferenceViewSettings.MAX_VALUE, stepping by 100; its Integer
			// values make the cast in commit valid.
			blockSizeSpinner = HeapWalkerSettings.this.createSizeSpinner();
			compactCheck = new JCheckBox("Compact representation of incoming references to collections");
		}


		@Override
		protected String getScaleTitle()
		{
			return "Size Scale For Cumulated Views";
		}


		@Override
		protected void addExtra(JPanel panel)
		{
			add(createInstanceViewsPanel());
			add(createCommonOptionsPanel());
		}


		private JPanel createInstanceViewsPanel()
		{
			final JPanel instancePanel = SwingStyles.titledPanel("Instance Views");
			// Two columns with wrap: the three checkboxes span both columns, an unrelated gap
			// follows, then the label and spinner share the last row.
			instancePanel.setLayout(new MigLayout("insets 0, wrap", "[][]", "[][][]unrel[]"));
			instancePanel.add(objectIdsCheck, "spanx");
			instancePanel.add(declaringClassCheck, "spanx");
			instancePanel.add(nullFieldsCheck, "spanx");
			instancePanel.add(new JLabel("Instance block size:"));
			instancePanel.add(blockSizeSpinner);
			return instancePanel;
		}


		private JPanel createCommonOptionsPanel()
		{
			final JPanel optionsPanel = SwingStyles.titledPanel("Common Options");
			optionsPanel.setLayout(new MigLayout("insets 0, wrap", "[]", "[]"));
			optionsPanel.add(compactCheck);
			return optionsPanel;
		}


		@Override
		public boolean commit()
		{
			final ReferenceViewSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getReferenceViewSettings();
			settings.setSizeScale(getScaleBox().getSelected());
			settings.setShowObjectIds(objectIdsCheck.isSelected());
			settings.setShowDeclaringClass(declaringClassCheck.isSelected());
			settings.setShowNullFields(nullFieldsCheck.isSelected());
			// The cast holds because the model stores Integers. The same settings object also
			// takes the graph tab's values, but through separate setters, so neither commit
			// overwrites the other.
			settings.setInstanceBlockSize((Integer) blockSizeSpinner.getValue());
			settings.setCompactCollectionReferences(compactCheck.isSelected());
			return true;
		}


		@Override
		protected void onFocus()
		{
			final ReferenceViewSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getReferenceViewSettings();
			getScaleBox().setSelected(settings.getSizeScale());
			objectIdsCheck.setSelected(settings.isShowObjectIds());
			declaringClassCheck.setSelected(settings.isShowDeclaringClass());
			nullFieldsCheck.setSelected(settings.isShowNullFields());
			blockSizeSpinner.setValue(settings.getInstanceBlockSize());
			compactCheck.setSelected(settings.isCompactCollectionReferences());
		}
	}


	/**
	 * Time tab: embeds another settings dialog's content panel and forwards focus and commit to
	 * its populate and apply.
	 */
	private class TimePanel extends Section
	{
		private DefaultViewSettings timeline;


		private TimePanel()
		{
			super(HeapWalkerSettings.this);
			createTimeline();
			layoutTimeline();
		}


		private void createTimeline()
		{
			// Skipped in dev mode, leaving the tab empty; onFocus then does nothing and commit
			// succeeds.
			if (!FrontendApplication.getInstance().isDevMode())
			{
				timeline = new DefaultViewSettings(HeapWalkerSettings.this.getWindow());
			}
		}


		private void layoutTimeline()
		{
			setLayout(new BorderLayout());
			if (timeline != null)
			{
				add(timeline.getContentPanel(), BorderLayout.CENTER);
			}
		}


		@Override
		protected void onFocus()
		{
			if (timeline != null)
			{
				timeline.populate();
			}
		}


		@Override
		public boolean commit()
		{
			return timeline == null || timeline.apply();
		}
	}


	/**
	 * Graph tab: stores its values in the same ReferenceViewSettings as the references tab, but in
	 * the graph-specific fields and the reference warning threshold.
	 */
	private class GraphPanel extends Section
	{
		private JCheckBox objectIdsCheck;
		private JCheckBox shortenCheck;
		private JSpinner thresholdSpinner;


		private GraphPanel()
		{
			super(HeapWalkerSettings.this);
			createControls();
			layoutControls();
		}


		private void createControls()
		{
			objectIdsCheck = new JCheckBox("Show object IDs");
			shortenCheck = new JCheckBox("Shorten packages");
			thresholdSpinner = HeapWalkerSettings.this.createSizeSpinner();
		}


		private void layoutControls()
		{
			// Three rows: two full-width checkboxes, then, after an unrelated gap, the threshold
			// label beside its spinner.
			setLayout(new MigLayout("insets 3, wrap", "[][]", "[][]unrel[]"));
			add(objectIdsCheck, "spanx");
			add(shortenCheck, "spanx");
			add(new JLabel("Warning threshold for opening references:"));
			add(thresholdSpinner);
		}


		@Override
		protected void onFocus()
		{
			final ReferenceViewSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getReferenceViewSettings();
			objectIdsCheck.setSelected(settings.isGraphShowObjectIds());
			shortenCheck.setSelected(settings.isGraphShortenPackages());
			thresholdSpinner.setValue(settings.getReferenceWarningThreshold());
		}


		@Override
		public boolean commit()
		{
			final ReferenceViewSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getReferenceViewSettings();
			settings.setGraphShowObjectIds(objectIdsCheck.isSelected());
			settings.setGraphShortenPackages(shortenCheck.isSelected());
			// The Integer cast matches the model built by createSizeSpinner.
			settings.setReferenceWarningThreshold((Integer) thresholdSpinner.getValue());
			return true;
		}
	}


    /**
     * Each call returns a new spinner whose model starts at 0, accepts 0 to
     * ReferenceViewSettings.MAX_VALUE and steps by 100, so the arrows give 0, 100, 200. onFocus
     * replaces the initial 0 with the stored value.
     */
    private JSpinner createSizeSpinner()
    {
        return new JSpinner(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(ReferenceViewSettings.MAX_VALUE), Integer.valueOf(100)));
    }


	/**
	 * Base for sections that start with a size scale selector. Its constructor calls the
	 * overridable createScaleBox, then lays out the scale panel followed by addExtra. Subclass
	 * overrides therefore run before the subclass's own field initializers, so fields they assign
	 * must not have initializers, which would overwrite the values once this constructor returns.
	 */
	private abstract class ScalePanel extends Section
	{
		private RadioSelector<SizeScale> scaleBox;


		protected ScalePanel()
		{
			super(HeapWalkerSettings.this);
			// createScaleBox must come first, because layoutScale and the subclass addExtra use
			// the controls it creates.
			createScaleBox();
			layoutScale();
		}


		protected RadioSelector<SizeScale> getScaleBox()
		{
			return scaleBox;
		}


		protected void createScaleBox()
		{
			// Overrides call this through super first, so the scale box exists alongside their own
			// controls.
			scaleBox = new RadioSelector<SizeScale>(SizeScale.values());
		}


		protected void addExtra(JPanel panel)
		{

		}


		private void layoutScale()
		{
			add(createScalePanel());
			addExtra(this);
		}


		private JPanel createScalePanel()
		{
			// getScaleTitle is a hook; ReferencesPanel overrides it with a cumulated-views title.
			return HeapWalkerSettings.this.createChoicePanel(getScaleTitle(), scaleBox);
		}


		protected String getScaleTitle()
		{
			return "Size Scale";
		}
	}


	/**
	 * Classes tab: the class selector saves and loads its own part of the classes settings, and
	 * the size scale is stored beside it.
	 */
	private class ClassesPanel extends ClassesBasePanel
	{
		@Override
		public boolean commit()
		{
			final HeapWalkerClassesSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getHeapWalkerClassesSettings();
			getClassSelector().save(settings);
			settings.setSizeScale(getScaleBox().getSelected());
			return true;
		}


		@Override
		protected void onFocus()
		{
			final HeapWalkerClassesSettings settings = HeapWalkerSettings.this.getWindow().getSessionConfig().getHeapWalkerClassesSettings();
			getClassSelector().load(settings);
			getScaleBox().setSelected(settings.getSizeScale());
		}
	}


	private abstract class ClassesBasePanel extends ScalePanel
	{
		/**
		 * Assigned in createScaleBox, which runs from the ScalePanel constructor; an initializer
		 * here would run afterward and replace it.
		 */
		private ClassTableSelector classSelector;


		protected ClassTableSelector getClassSelector()
		{
			return classSelector;
		}


		@Override
		protected void createScaleBox()
		{
			super.createScaleBox();
			classSelector = new ClassTableSelector();
		}


		@Override
		protected void addExtra(JPanel panel)
		{
			// Places the class table below the scale selector.
			add(classSelector);
		}
	}
}
