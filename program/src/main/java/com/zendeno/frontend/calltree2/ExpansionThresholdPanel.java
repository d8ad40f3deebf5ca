/*
 * Tree options dialog extended with an expansion-threshold section. A check box switches the
 * threshold on and off, and every component passed through track is enabled or disabled along with
 * it. getThreshold reports the spinner value in per mille while the box is checked, and 0
 * otherwise. The hint text names the metric that matches the call tree view's current sort mode.
 * create picks a constructor depending on whether the view's ancestor window is a CustomFrame; any
 * other window is treated as a CustomDialog.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.ui.detail.tree.TreeOptionsDialog;
import com.zendeno.frontend.ui.detail.tree.TreeOptionsOwner;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ExpansionThresholdPanel extends TreeOptionsDialog
{

	private static final int DEFAULT_THRESHOLD = 5;
	private JSpinner thresholdSpinner;
	private Set<JComponent> dependentComponents;
	private JCheckBox thresholdCheckBox;

	public static ExpansionThresholdPanel create(AbstractCallTreeView window)
	{
		Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, window);
		if (w instanceof CustomFrame)
			return new ExpansionThresholdPanel((CustomFrame) w, window);
		
		// Any ancestor that is not a CustomFrame is cast to CustomDialog; a window of another type
		// throws ClassCastException here.
		return new ExpansionThresholdPanel((CustomDialog) w, window);
	}

	private ExpansionThresholdPanel (CustomDialog owner, AbstractCallTreeView window)
	{
		super(owner, window);
	}

	private ExpansionThresholdPanel (CustomFrame owner, AbstractCallTreeView window)
	{
		super(owner, window);
	}

	public int getThreshold()
	{
		// Worked example: with the box checked and the spinner at 5 the result is 5; with the box
		// unchecked it is 0, whatever the spinner shows.
		return thresholdCheckBox.isSelected() ? (Integer)thresholdSpinner.getValue() : 0;
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		// The set has to exist before buildExpansionPanel calls track, because track adds each
		// component to it.
		dependentComponents = new HashSet<>();
		thresholdCheckBox = new JCheckBox("Use expansion threshold", true);
		thresholdSpinner = createSpinner(4 , 1, 1000, DEFAULT_THRESHOLD);
	}
	
	@Override
	protected void addListeners()
	{
		super.addListeners();
		
		thresholdCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Enabled state changes only through this listener. The box starts selected and
				// Swing components start enabled, so the initial state already matches.
				updateEnabledState();
			}
		});
		
	}

	private void updateEnabledState()
	{
		boolean enabled = thresholdCheckBox.isSelected();
		for (JComponent c : dependentComponents)
			c.setEnabled(enabled);
	}

	@Override
	protected JPanel createMainPanel()
	{
		JPanel mainPanel = super.createMainPanel();

		mainPanel.add(buildExpansionPanel());
		
		return mainPanel;
	}

	private JPanel buildExpansionPanel()
	{
		JPanel inpanel = SwingStyles.titledPanel("Expansion Detail");
		
		inpanel.setLayout(new MigLayout("insets 0",
				"[][grow]",
				"[][][]"));
		
		// The check box spans both columns; the threshold row below it is indented by the
		// inherited indent so it sits under the check box.
		inpanel.add(thresholdCheckBox, "spanx");

		inpanel.add(track(new JLabel("Threshold:")), "gapleft "+ indent);
		inpanel.add(track(thresholdSpinner), "split");
		inpanel.add(track(new JLabel(" per mille")), "wrap");

		// Worked example: with sort mode TIME the hint reads "Only nodes whose total time exceeds
		// this fraction of the parent's node total time will be expanded".
		String metric = getMetricName();
		inpanel.add(track(new HintLabel(
				"Only nodes whose " + metric + 
				" exceeds this fraction of the parent's node "+metric+" will be expanded")), "w 300, skip");
		
		return inpanel;
	}

	// registers a component that is enabled only while the threshold check box is selected
	private JComponent track(JComponent jc)
	{
		dependentComponents.add(jc);
		return jc;
	}

	protected AbstractCallTreeView getCallTreeView()
	{
		// super is called explicitly because this class overrides getOptionsOwner to call this
		// method; going through the override would recurse without end.
		return (AbstractCallTreeView)super.getOptionsOwner();
	}
	
	private String getMetricName()
	{
		switch(getCallTreeView().getSortMode())
		{
			case TIME : return "total time";
			case SIZE : return "total allocated memory";
			// Any sort mode other than TIME or SIZE falls back to the generic word "value".
			default: return "value";
		}
	}

	@Override
	protected TreeOptionsOwner getOptionsOwner()
	{
		return getCallTreeView();
	}
	
	@Override
	protected JComponent createContentPanel()
	{
		return createMainPanel();
	}
}
