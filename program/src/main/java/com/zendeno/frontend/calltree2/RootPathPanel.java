/*
 * Status line summarizing the call tree root path, with a "Show more" link and an optional
 * reset-root button, plus a static helper that adds the formatted path as an HTML info row. update
 * shows the panel only for a non-null path and rebuilds the text only when the path or element
 * type has changed. It walks the frames from last to first, formats each frame whose method is
 * known, and lets a LineJoiner decide how much goes into the visible text. The full path opens in
 * a single, lazily created FullRootPathDialog, which is refilled with the stored path and element
 * type each time.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.LinkButton;
import com.welneria.framework.gui.StyledTextPanel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.ui.detail.LineJoiner;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.calltree.actions.ResetRootAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RootPathPanel extends JPanel
{
	public static final String DISPLAY_NAME="rootPathDisplay";

	private FrontendWindow window;

	private StyledTextPanel contentArea;

	private LinkButton showMoreButton;
	private JButton actionButton;

	private List<InvocationNode> rootPath;
	private ElementType displayFilter;
	private FullRootPathDialog fullPathDialog;

	public static void addRootPathSection(List<InfoRow> infoList, List<InvocationNode> rootPath, MainPanel frontendContext)
	{
		// A null root path adds no row; otherwise the frames are joined with "<br>" into one HTML
		// row.
		if(rootPath!=null)
		{
			infoList.add(new InfoRow("Call tree root", StackFrameLoader.formatStack(frontendContext, rootPath, "<br>", true, true)).asHtml());
		}
	}

	public RootPathPanel(FrontendWindow window, ResetRootAction resetTreeAction, boolean showResetTreeButton)
	{
		this.window = window;	
		setName(DISPLAY_NAME);
		contentArea=new StyledTextPanel();
		showMoreButton=new LinkButton("Show more", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showFullPath();
			}
		});
		showMoreButton.setToolTipText("Show complete stack trace");
		// The reset button is always created from the action, but it is added to the layout only
		// when showResetTreeButton is true.
		actionButton=resetTreeAction.createButton(false);
		actionButton.setIcon(CommonIcons.RESET);
		setLayout(new MigLayout(
				"insets 0",
				"[grow][][]",
				"[grow]"));

		add(contentArea, "grow");
		add(showMoreButton);

		if(showResetTreeButton)
		{
			add(actionButton);
		}

		SwingStyles.makeTransparent(this);
		setVisible(false);
	}

	@Override
	public int getBaseline(int width, int height)
	{
		return contentArea.getBaseline(contentArea.getPreferredSize().width, getHeight());
	}

	@Override
	public BaselineResizeBehavior getBaselineResizeBehavior()
	{
		return BaselineResizeBehavior.CENTER_OFFSET;
	}

	public void update(List<InvocationNode> rootPath, ElementType elementType)
	{
		// A null path hides the panel but keeps the previous path and text stored; they are
		// overwritten by the next non-null update.
		setVisible(rootPath!=null);
		// Worked example: calling update again with an equal list and the same element type skips
		// the rebuild, leaving the text as it is.
		if(rootPath!=null && (!Objects.equals(this.rootPath, rootPath) || this.displayFilter!=elementType))
		{
			this.rootPath=rootPath;
			this.displayFilter=elementType;
			List<String> lines=new ArrayList<>();
			StringBuilder sb=new StringBuilder();
			LineJoiner punctuation=new LineJoiner(true);
			boolean firstLine=true;
			StringBuilder framesSb=new StringBuilder();
			MainPanel frontendContext=window.getMainPanel();

			// frames are listed from the innermost to the outermost; appending stops once the joiner returns false
			for(int index=rootPath.size()-1; index >= 0; index--)
			{
				InvocationNode key = rootPath.get(index);
				
				MethodInfo method=frontendContext.getMethodInfo(key.getMethodId());
				// Frames whose method id is unknown are left out of both the text and the line
				// count.
				if(method!=null)
				{
					framesSb.setLength(0);
					MethodFormat.appendMethodDetailed(
							framesSb, 
							method.getClassDescriptor(), 
							method, 
							0, 
							elementType, 
							true, 
							false, 
							frontendContext, 
							true, 
							false, 
							false, null);
					String line=framesSb.toString();
					// lines.size() tells the joiner how many frames have been formatted so far.
					// lines keeps growing after firstLine turns false, but the text does not.
					if(firstLine) firstLine=punctuation.appendLine(sb, line, lines.size(), false, true);
					lines.add(line);
				}
			}
			String text=sb.toString();
			contentArea.setStyledText(text);
		}
	}

	private void showFullPath()
	{
		// The dialog is created on the first click and reused after that. This needs the window
		// passed to the constructor, and update must already have stored a path.
		if(fullPathDialog==null)
		{
			fullPathDialog=new FullRootPathDialog(window);
		}
		fullPathDialog.setRootPathItems(rootPath, displayFilter);
		fullPathDialog.showDialog(true);
	}
}
