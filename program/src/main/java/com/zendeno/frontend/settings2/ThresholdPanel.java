/*
 * Form panel with two microsecond spinners for the monitor blocking and waiting thresholds, and a
 * hint text below them. Callers read and write the values through the int getters and setters. The
 * owner and compact flag passed in are returned from the FormPanel hooks, and compact also decides
 * whether the hint gets a fixed size.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.form.base.FormPanel;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class ThresholdPanel extends FormPanel
{
	private JSpinner blockingSpinner;
	private JSpinner waitingSpinner;

	private JComponent owner;
	
	private boolean compact;


	public ThresholdPanel(JComponent owner, boolean compact)
	{
		this.owner = owner;
		this.compact = compact;
		createSpinners();
		buildLayout();
	}


	@Override
	protected boolean isCompact()
	{
		return compact;
	}


	@Override
	protected JComponent getOwnerComponent()
	{
		return owner;
	}


	public int getBlockingThreshold()
	{
		// The default SpinnerNumberModel holds Integer values, so this cast and the int setters
		// stay consistent.
		return (Integer) blockingSpinner.getValue();
	}

	
	public void setBlockingThreshold(int value)
	{
		blockingSpinner.setValue(value);
	}
	
	
	public int getWaitingThreshold()
	{
		return (Integer) waitingSpinner.getValue();
	}

	
	public void setWaitingThreshold(int value)
	{
		waitingSpinner.setValue(value);
	}
	
	
	private void createSpinners()
	{
		blockingSpinner = createSpinner(9, 100);
		// Nine text columns each; the arrows step blocking by 100 µs and waiting by 100000 µs, for
		// example 0 to 100 and 0 to 100000.
		waitingSpinner = createSpinner(9, 100000);
	}


	private void buildLayout()
	{
		register(this);
		// Columns for label, spinner, unit and a growing filler; the two spinner rows are baseline
		// aligned, and a paragraph gap separates the hint row.
		setLayout(new MigLayout("insets 0", "[][][][grow]", "[al base][al base]para[]"));
		addThresholdRow("Monitor blocking threshold:", blockingSpinner);
		addThresholdRow("Monitor waiting threshold:", waitingSpinner);
		final HintLabel hintLabel = new HintLabel("<html>All events with a duration that is lower than the configured threshold will be discarded.<br><br><b>Warning:</b> If you lower the thresholds, more data will be recorded. Please note that the associated memory overhead grows " +
			"linearly in time.");
		if (!compact)
		{
			hintLabel.setPreferredSize(new Dimension(100, 100));
		}
		add(register(hintLabel), "growx, spanx");
	}
	
	
	private void addThresholdRow(String title, JSpinner spinner)
	{
		add(SwingStyles.bindEnabled(register(new JLabel(title)), spinner));
		add(register(spinner));
		add(SwingStyles.bindEnabled(register(new JLabel(" \u00b5s")), spinner), "wrap");
	}
	

	private JSpinner createSpinner(int columns, int stepSize)
	{
		// The no-argument model starts at 0 with no minimum or maximum, so only the step size is
		// set here.
		final SpinnerNumberModel model = new SpinnerNumberModel();
		model.setStepSize(stepSize);
		final JSpinner spinner = new JSpinner(model);
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(columns);
		return spinner;
	}
}
