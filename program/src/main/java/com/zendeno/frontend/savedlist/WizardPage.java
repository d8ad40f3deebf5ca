/*
 * Base page for ItemEditDialog wizards. It always allows Next and Finish. Both commitPage and
 * onFinish push the page's input into the model through updateModel, which is empty by default,
 * but only while the dialog has an edited item.
 */
package com.zendeno.frontend.savedlist;

import com.welneria.framework.wizard.WizardStep;

public abstract class WizardPage extends WizardStep {

	public WizardPage( ItemEditDialog dialog, String name ) {
		super( dialog, name );
		initPage();
	}

	@Override
	protected void updateModel() {
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		nextButton.setEnabled( true );
	}

	@Override
	public boolean commitPage() {
		// A null edited item means there is nothing to write into, so commitPage skips the update
		// but still allows navigation.
		if ( ( (ItemEditDialog) getWizard() ).getEditedItem() != null ) {
			updateModel();
		}
		return true;
	}

	public String getPageName() {
		return getName();
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void pageShown() {
	}

	@Override
	protected void onFinish() {
		// The model is updated before super.onFinish, so the finish handling sees the page's
		// latest input.
		ItemEditDialog dialog = (ItemEditDialog) getWizard();
		if ( dialog.getEditedItem() != null ) {
			updateModel();
		}
		super.onFinish();
	}

	@Override
	protected boolean canFinish() {
		return true;
	}
}
