/*
 * Graph view for the call-duration distribution of the method selected in the statistics table.
 * refreshDistribution pulls the owner's selected statistics into DistributionGraphPanel and
 * redraws the view. The enabled flag lives in the session's MethodDistributionSettings.
 * setDistributionEnabled writes it, and resetState and settingsChanged copy it back into the
 * toggle action's button model. Export adds CSV support, with rows supplied by the graph panel,
 * and HTML export wraps the graph in a table with a caption.
 */
package com.zendeno.frontend.views.cpu.methodstats;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionBase;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.common.detail.graph.AbstractOptionsPanel;
import com.zendeno.frontend.common.detail.graph.GraphAccessory;
import com.zendeno.frontend.common.detail.graph.GraphView;
import com.zendeno.frontend.common.detail.graph.ZoomState;
import com.zendeno.frontend.settings.panels.SettingsPanel;
import com.zendeno.frontend.views.cpu.methodstats.actions.ToggleDistributionAction;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.settings.MethodDistributionSettings;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class DistributionView extends GraphView
{
	private MethodStatisticsView owner;
	private ToggleDistributionAction menuItem;

	/**
	 * Returned by getMethodFilter while there is no session config.
	 */
	private static final MethodDistributionSettings EMPTY_FILTER= new MethodDistributionSettings();

	public DistributionView(MethodStatisticsView methodStats)
	{
		super(methodStats.getContainer());

		this.owner= methodStats;

		setTitle("Method statistics - Distribution Graph");
		setPlaceholder(new EmptyStatePlaceholder());
	}

	@Override
	protected SettingsPanel createSettingsPanel()
	{
		return null;
	}

	@Override
	protected String getSettingsId()
	{
		// The settings name is used as the id that settingsChanged matches against events.
		return getMethodFilter().getName();
	}

	protected DistributionGraphPanel createDistributionModel()
	{
		return new DistributionGraphPanel(this);
	}

	@Override
	protected AbstractOptionsPanel createOptionsPanel()
	{
		return new DistributionOptionsPanel(this);
	}

	@Override
	protected GraphAccessory createAccessory()
	{
		return null;
	}

	@Override
	protected ZoomState createGraph()
	{
		return createDistributionModel();
	}

	@Override
	protected TimeSettings getGraphFilter()
	{
		return getMethodFilter();
	}

	@Override
	protected void initActions()
	{
		super.initActions();

		// menuItem exists only after initActions has run; resetState, settingsChanged and
		// getMenuItem depend on it.
		menuItem= new ToggleDistributionAction(this);
	}

	@Override
	protected void addToolbarButtons()
	{
	}

	@Override
	public void resetState()
	{
		super.resetState();
		// The checkbox is synced to the stored enabled flag.
		menuItem.getButtonModel().setSelected(getMethodFilter().isEnabled());
	}

	@Override
	public void settingsChanged(SessionEvent event)
	{
		super.settingsChanged(event);

		// Only events for this view's settings update the checkbox and redraw the graph.
		if (event.getName().equals(getSettingsId()))
		{
			menuItem.getButtonModel().setSelected(getMethodFilter().isEnabled());
			((DistributionGraphPanel) getGraph()).updateGraph();
		}
	}

	public void setDistributionEnabled(boolean distributionEnabled)
	{
		// The flag is stored, the graph redrawn, and the application notified so that the setting
		// is kept.
		getMethodFilter().setEnabled(distributionEnabled);
		((DistributionGraphPanel) getGraph()).updateGraph();
		AppContext.getInstance().settingsChanged();
	}

	public void refreshDistribution()
	{
		((DistributionGraphPanel) getGraph()).setData(owner.getSelectedStatistics());
		refreshView();
	}

	public MethodStatisticsView getOwner()
	{
		return owner;
	}

	public ToggleDistributionAction getMenuItem()
	{
		return menuItem;
	}

	@Override
	protected void addInfoRows(List infoRows)
	{
		super.addInfoRows(infoRows);

		JTable table= owner.getTable();
		// The owner's table model is assumed to be a DistributionTableModel.
		DistributionTableModel tableModel= (DistributionTableModel) table.getModel();
		// Without a selected row there is nothing to pass on to the renderer and the model.
		int rowIndex= table.getSelectedRow();
		if (rowIndex < 0)
			return;
		TableColumnModel columnModel= table.getColumnModel();
		int columnCount= columnModel.getColumnCount();
		for (int i= 0; i < columnCount; i++)
		{
			// Reads columns in view order, passing view indexes to the renderer and model indexes
			// to the model, so info rows follow the visible column order.
			int columnIndex= columnModel.getColumn(i).getModelIndex();
			TableCellRenderer cellRenderer= table.getCellRenderer(rowIndex, i);
			// Each cell is rendered as the table would render it, assuming a JLabel, and its text
			// is reduced to plain text for the info row.
			JLabel label= (JLabel) cellRenderer.getTableCellRendererComponent(table, tableModel.getValueAt(rowIndex, columnIndex), false, false, rowIndex, i);
			String value= label.getText();
			infoRows.add(new InfoRow(tableModel.getColumnDefinition(columnIndex).getTitle(), HtmlExport.toPlainText(value)));
		}
	}

	@Override
	protected void writeGraphPrefix(PrintWriter writer, File directory)
	{
		super.writeGraphPrefix(writer, directory);

		// The graph is wrapped in a table whose second row carries the "Call duration" caption
		// written by writeGraphSuffix.
		writer.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td>");
	}

	@Override
	protected void writeGraphSuffix(PrintWriter writer, File directory)
	{
		super.writeGraphSuffix(writer, directory);

		writer.println("</td></tr><tr><td align=\"center\">Call duration</td></tr></table>");
	}

	@Override
	protected void addColumnHeaders(List headerValues)
	{
		// These two headers match the two values each exported row holds.
		headerValues.add("Call duration");
		headerValues.add("Invocation count");
	}

	@Override
	protected boolean writeRow(int rowIndex, List rowValues)
	{
		DistributionGraphPanel distributionModel= (DistributionGraphPanel) getGraph();
		// The graph panel fills each row, and its result is returned unchanged.
		return distributionModel.exportRow(rowIndex, rowValues);
	}

	@Override
	protected boolean supportsFormat(CommandContext context)
	{
		// CSV is added to the formats the base class supports.
		return super.supportsFormat(context) || context == CommandContext.CSV;
	}

	@Override
	public boolean isExportable()
	{
		return true;
	}

	private class EmptyStatePlaceholder extends DetailColumn<FrontendWindow>
	{
		@Override
		public boolean isVisible(FilterSectionBase<FrontendWindow> filterSectionBase)
		{
			// The placeholder's visibility depends only on whether the owner has a selected
			// statistics entry.
			return owner.getSelectedStatistics() != null;
		}

		@Override
		public String getText(FrontendWindow frontend, String html)
		{
			return "Please select a method above";
		}

		@Override
		public Icon getIcon(FrontendWindow frontend)
		{
			return null;
		}

		@Override
		public BaseAction getRenderer(FrontendWindow frontend)
		{
			return null;
		}

		@Override
		public DetailColumn<FrontendWindow> copy()
		{
			// The same instance is returned, since the placeholder keeps no state of its own.
			return this;
		}
	}

	protected MethodDistributionSettings getMethodFilter()
	{
		// The session config is reached through the container's owning window.
		SessionConfig config= ((FrontendWindow) getContainer().getOwner()).getSessionConfig();
		if (config == null)
			return EMPTY_FILTER;

		return config.getMethodDistributionSettings();
	}
}
