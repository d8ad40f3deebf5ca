/*
 * Provides the scope combo box shown above the JavaScript XHR tree. A user selection calls the
 * view's refreshScope. resetScope sets RECORDED while updatingScope is raised, so the listener
 * ignores that change and no refresh starts.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.TypedComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ScopeSelector extends JPanel
{
	private TypedComboBox<XhrScope> scopeCombo;
	/**
	 * True only while resetScope changes the selection.
	 */
	private boolean updatingScope;

	public ScopeSelector(final JavaScriptView view)
	{
		setLayout(new MigLayout(SwingStyles.layoutConstraints(SwingStyles.InsetSide.TOP), "[][grow]", "[]"));

		scopeCombo= new TypedComboBox<XhrScope>(XhrScope.values());
		scopeCombo.addSelectionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (updatingScope)
					return;

				view.refreshScope();
			}
		});
		add(new JLabel("Scope: "));
		add(scopeCombo, "growx");

		// The initial selection is set through resetScope, so constructing the panel triggers no
		// refresh.
		resetScope();
	}

	public XhrScope getScope()
	{
		return scopeCombo.getSelectedValue();
	}

	public void resetScope()
	{
		updatingScope= true;
		scopeCombo.setSelectedValue(XhrScope.RECORDED);
		updatingScope= false;
	}
}
