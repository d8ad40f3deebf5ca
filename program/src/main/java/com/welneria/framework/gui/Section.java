/*
 * Base panel for one section of a FormPage, with a 7-pixel empty border and a single growing
 * column. FormPage's OK check calls isInputValid, which by default goes through applySettings to
 * commit, so overriding commit alone both checks and takes the input. The markIfChanged overloads
 * set the owner's changed flag when the old and new values differ. The spinner helpers build
 * number spinners with a minimum of 1.
 */
package com.welneria.framework.gui;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

abstract public class Section extends JPanel {
    private FormPage owner;

    public Section(FormPage owner) {
        this.owner = owner;
        setBorder(SECTION_BORDER);
        setLayout(new MigLayout("insets 0, wrap", "[grow, fill]"));
    }

    /**
     * Does not add the panel. It asks the owner to show this section's tab, switching the owner's
     * group tab first.
     */
    public void addToOwner() {
        owner.attachSection(this);
    }

    public void revalidateSection()
    {
        revalidate();
    }
    
    public void onShow() {
    }

    /** Whether the input is valid; sections that check and take it at once do so in commit. */
    public boolean isInputValid() {
        return applySettings();
    }

    /** Takes the section's input into its settings; false keeps the page open. */
    public boolean applySettings() {
        return commit();
    }

    /** Loads the section's controls from its settings. */
    public void readSettings() {
        onFocus();
    }

    /** Checks and takes the section's input; false keeps the page open. */
    public boolean commit() {
        return true;
    }

    public void refresh() {
    }

    public FormPage getOwner() {
        return owner;
    }

    protected CustomDialog getHost() {
        return owner;
    }

    protected void onFocus() {
    }

    public void onSelect() {
    }

    public void onDeselect() {
    }

    public void markIfChanged(int oldValue, int newValue) {
        if (oldValue != newValue) {
            markOwnerChanged();
        }
    }

    public void markIfChanged(Object oldValue, Object newValue) {
        // oldValue must not be null; a null newValue counts as a change.
        if (!oldValue.equals(newValue)) {
            markOwnerChanged();
        }
    }

    public void markIfChanged(Enum oldValue, Enum newValue) {
        if (oldValue != newValue) {
            markOwnerChanged();
        }
    }

    public void markIfChanged(boolean oldValue, boolean newValue) {
        if (oldValue != newValue) {
            markOwnerChanged();
        }
    }

    public void markOwnerChanged() {
        if (owner != null) {
            owner.setChanged(true);
        }
    }

    private static final Border SECTION_BORDER = new EmptyBorder(7, 7, 7, 7);

    protected JSpinner createSpinner(int columns, int stepSize) {
        SpinnerNumberModel model = new SpinnerNumberModel();
        return configureSpinner(columns, stepSize, model);
    }

	protected JSpinner configureSpinner(int columns, int stepSize, SpinnerNumberModel model) {
		model.setMinimum(1);
        model.setStepSize(stepSize);
        JSpinner spinner = new JSpinner(model);
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(columns);
		return spinner;
	}

	protected JSpinner createPowerSpinner(final int bits) {
		SpinnerNumberModel model = new SpinnerNumberModel() {
			{
				// With bits = 8, the maximum is 2^8 - 1 = 255.
				setMaximum((int) Math.round(Math.pow(2, bits))-1);
			}
			@Override public Object getNextValue() {
				setStepSize(computeStep(0, 1));
		    	return super.getNextValue();
		    }
			@Override public Object getPreviousValue() {
		    	setStepSize(computeStep(-1, -1));
		    	return super.getPreviousValue();
		    }
		    // Sets the step so the arrows move between powers of two. Going up from 5: pow is 2
		    // and the step is 4 + (4 - 5) = 3, giving 8. Going up from 128, a step of 128 would
		    // reach 256 = max + 1, so it drops to 127, giving 255. Going down from 8, the step is
		    // 4, giving 4. Going down from the maximum 255, the value is treated as 256 and the
		    // step is 128 - 1 = 127, giving 128.
		    private double computeStep(int offset, int dir) {
		    	int value = ((Integer)getValue()).intValue();
		    	int max = ((Integer)getMaximum()).intValue();
		    	if (value == max) {
		    		value++;
		    	}
		    	int pow = (int) Math.floor(Math.log(value) / Math.log(2));
		    	int powPrev = (int) Math.pow(2, pow);
		    	double step = Math.pow(2, pow+offset) + dir * (powPrev - value);
		    	if ((dir == 1 && value+step == max+1) || 
		    			(dir == -1 && value == max+1)) {
		    		step -= 1;
		    	}
		    	return step;
		    }
		};
		return configureSpinner(7, 1, model);
	}
}
