/*
 * Lets the user pick one ExecutionSite from a list. The constructor's init builds the components,
 * and showSites must be called afterwards to fill the list. showSites wraps each site in an
 * ExecutionSiteItem, replaces the list model, writes a count header and disables OK. From then on,
 * OK is enabled only while a row is selected, and a double click on the selected row confirms the
 * dialog. getSelectedSite reads the chosen site back after confirmation.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.list.SelectionList;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.model.ExecutionSite;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ExecutionSitePickerDialog extends ConfigurableDialog
{
	private AbstractCallTreeView window;
	private SelectionList<ExecutionSiteItem> siteList;
	private JScrollPane scrollPane;
	private StyledLabel headerLabel;
	
	public ExecutionSitePickerDialog(AbstractCallTreeView window)
	{
		super(window.getFrontendWindow().getFrame());
		this.window = window;
		
		init();
	}
	
	@Override
	protected String getHelpId()
	{
		return "zendeno.views.cpu.requestTracking";
	}

	@Override
	protected String getDialogTitle()
	{
		return "Choose Execution Site";
	}

	@Override
	protected int getPreferredWidth()
	{
		return 500;
	}

	@Override
	protected int getPreferredHeight()
	{
		return 500;
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		headerLabel = new StyledLabel(" ");
		siteList = new SelectionList<ExecutionSiteItem>();
		siteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		siteList.setCellRenderer(new ExecutionSiteCellRenderer(window));
		siteList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int row=siteList.getSelectedIndex();

				// A double click counts only when the click point lies inside the selected row's
				// bounds, so double-clicking the empty area below the last row does not confirm.
				if(e.getClickCount()==2 && siteList.getCellBounds(row, row).contains(e.getPoint()))
				{
					doOk();
				}
			}
		});
		siteList.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// This keeps OK enabled exactly while a row is selected; clearing the selection
				// disables it again.
				getOkButton().setEnabled(siteList.getSelectedValue()!=null);
			}
		});
		scrollPane = new JScrollPane(siteList);
	}

	@Override
	protected JComponent createContentPanel()
	{
		JPanel subPanel=new JPanel(new MigLayout(
				"insets 0, wrap",
				"[grow]",
				"[][grow]"));
		subPanel.add(headerLabel);
		subPanel.add(scrollPane, "grow");
		return subPanel;
	}

	public void showSites(List<ExecutionSite> sites)
	{
		DefaultListModel<ExecutionSiteItem> model=new DefaultListModel<>();
		for(ExecutionSite site : sites)
		{
			model.addElement(new ExecutionSiteItem(site, window));
		}
		siteList.setModel(model);
		// Worked example: 1 site gives "Found {1:b} execution site:" and 3 give "sites"; 0 also
		// gets the singular form because only a size above 1 adds the "s". The braces with ":b"
		// are StyledLabelBuilder markup for bold.
		StyledLabelBuilder.setStyledText(headerLabel, "Found {" + sites.size() + ":b} execution site" + (sites.size() > 1 ? "s" : "") + ":");
		// A new model starts with no selection, so OK is disabled until the user picks a row.
		getOkButton().setEnabled(false);
	}

	public ExecutionSite getSelectedSite()
	{
		// A row must be selected; with no selection, getSelectedValue is null and this call
		// throws.
		return siteList.getSelectedValue().getSite();
	}

}
