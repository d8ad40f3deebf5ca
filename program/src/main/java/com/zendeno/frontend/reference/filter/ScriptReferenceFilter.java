/*
 * Base for reference filters whose input is a script typed into a ScriptViewer. createComponents
 * builds the editor, wiring session lookup to the controller's window and edit notifications to
 * the view. After that, layout, parameter export, validation and value loading all read from or
 * write to that one editor. Subclasses supply the type name used in labels and messages, the
 * description, and the default value loaded by applyValue.
 */
package com.zendeno.frontend.reference.filter;

import com.welneria.framework.util.ChangeCallback;
import com.welneria.framework.util.StringUtil;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ScriptViewer;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.ScriptParam;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigProvider;
import com.zendeno.classdesc.ClassDescription;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Abstract base class for reference filters that offer a script editor
 * for configuring the objects to be analyzed.
 */
public abstract class ScriptReferenceFilter extends ReferenceFilter {

	public ScriptReferenceFilter(InspectionType type, InspectionView host) {
		super(type, host);
	}

	public abstract String getTypeName();

	protected abstract ClassDescription getDefaultValue();

	protected abstract String getDescription();

	/**
	 * Assigned only in createComponents, so every method that reads it assumes createComponents
	 * has already run.
	 */
	private ScriptViewer editor;

	protected ScriptViewer getEditor() {
		return editor;
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		// The provider looks up the session config through the controller each time it is asked,
		// rather than capturing one config when the editor is built.
		editor = new ScriptViewer(new SessionConfigProvider() {
			@Override
			public SessionConfig getSessionConfig() {
				return getController().getFrontendWindow().getSessionConfig();
			}
		}, getScriptSettings());
		// Every edit in the script notifies the view so it can re-evaluate the current selection.
		editor.setCallback(new ChangeCallback() {
			@Override
			public void onChange() {
				getView().onSelectionChanged();
			}
		});
	}

	/**
	 * Passed to the ScriptViewer constructor; this is null when the filter has no view.
	 */
	private FrontendWindow getScriptSettings() {
		InspectionView host = getView();
		if (host != null) {
			return host.getHeapWalker().getFrontend().getFrontendWindow();
		}
		return null;
	}

	@Override
	protected void layoutInto(JPanel parent) {
		// The type name is capitalized for the label, so a type name of "expression" yields the
		// label "Expression:".
		String typeString = StringUtil.capitalize(getTypeName());
		parent.add(new JLabel(typeString + ":"), "growx");
		parent.add(editor, "growx");
	}

	@Override
	public void addParams(List<FilterParam> result) {
		String typeString = StringUtil.capitalize(getTypeName());
		// The parameter carries the capitalized type name, the key "script", the editor's current
		// text and the subclass description.
		result.add(new ScriptParam(typeString, "script", editor.getScript(), getDescription()));
	}

	@Override
	protected boolean validateInput() {
		// A script of only whitespace counts as empty: focus moves to the editor and a warning is
		// shown instead of running further checks.
		if (editor.getScript().trim().isEmpty()) {
			editor.getEditorComponent().requestFocus();
			String message = "Please enter a " + getTypeName() + ".";
			FrontendUi.showMessage(getView(), message, null, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// Short-circuit order matters: super.validateInput runs only when refreshText succeeds.
		return editor.refreshText() && super.validateInput();
	}

	@Override
	public void applyValue() {
		super.applyValue();
		ClassDescription existing = getDefaultValue();
		// When the default value is not equal to the current script, the editor is first set to an
		// empty script before the default is loaded.
		if (!existing.equals(editor.getScript())) {
			editor.setScript("");
		}
		editor.setScript(existing);
	}

	public String getScriptText() {
		return editor.getScript();
	}
}
