/*
 * Base for one step of the heap walker's selection history. It holds the step's object statistics,
 * builds its Swing panel, and exports itself both as an HTML table row and as a JDOM element.
 * Subclasses supply the label text, the panel content, the HTML details and the element name. The
 * shared panel's link button walks the session's selection history back to this step's entry.
 * Nested item selectors pair a combo box of items with a list showing the chosen item's expansion,
 * and the node renderer lets tree cell renderers draw those list rows.
 */
package com.zendeno.frontend.heapwalker;

import com.welneria.framework.util.HtmlExport;
import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.LinkButton;
import com.welneria.framework.gui.list.ListItemRenderer;
import com.welneria.framework.gui.list.SelectionList;
import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.common.detail.tree.DetailProvider;
import com.zendeno.frontend.model.heap.history.HistoryEntry;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.CutoffNodeBase;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.FieldNodeRenderer;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.GroupNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.IndexedValueRenderer;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.InstanceNodeRenderer;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNodeRenderer;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferenceNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferenceRenderer;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNodeRenderer;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.SelectionListener;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ThreadNodeRenderer;
import com.zendeno.frontend.views.heapwalker.panels.references.base.DefaultNodeRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.jdom2.Element;

public abstract class SelectionStep
{
    /**
     * Widest the HTML pane may get, in pixels.
     */
    private static final int maxWidth = 600;
    /**
     * Rows of text the HTML pane shows before its height stops growing.
     */
    private static final int maxVisibleRows = 5;

    public static JScrollPane createHtmlPane(String text)
    {
        // Wrapped in pre so the text's line breaks and spacing are kept.
        HintLabel xHintLabel = new HintLabel("<pre>" + HtmlExport.escape(text, false, false) +
                "</pre>");
        JScrollPane xScrollPane = new JScrollPane(xHintLabel);
        xScrollPane.getViewport().setBackground(Color.WHITE);
        int rowHeight = xHintLabel.getScrollableUnitIncrement(new Rectangle(0, 0), 1, 1);
        // A zero unit increment can't serve as a row height, so a blank label's height plus 2 is
        // used instead.
        if (rowHeight == 0) {
            rowHeight = new JLabel(" ").getPreferredSize().height + 2;
        }
        Dimension size = xHintLabel.getPreferredSize();
        // Both sides get 4 pixels of slack and are capped: with rows of 16 pixels, text measuring
        // 800 by 200 gives a pane of 600 by 84.
        xScrollPane.setPreferredSize(new Dimension(
            Math.min(size.width + 4, maxWidth),
            Math.min(size.height + 4, maxVisibleRows * rowHeight + 4)));
        return xScrollPane;
    }

    private HeapWalkerView session;
    private String title;
    private JLabel titleLabel;
    private String description = "";
    /**
     * 1-based position, set by the steps panel when the step is pushed; shown in the panel link
     * and the HTML heading.
     */
    private int index;
    private boolean selected = false;
    /**
     * Statistics of this step's object set. advance matches history entries against them by
     * identity, and the XML export reads them.
     */
    private ObjectStats stats;

    public SelectionStep(HeapWalkerView session)
    {
        this.session = session;
    }

    public ObjectStats getStats()
    {
        return stats;
    }

    /**
     * Does nothing by default; a step that reacts to class events overrides it.
     */
    public void handleEvent(ClassEvent event)
    {
    }

    public void setStats(ObjectStats stats)
    {
        this.stats = stats;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Also changes the visible label once createPanel has built it; before that only the field
     * changes.
     */
    public void setTitle(String title)
    {
        this.title = title;
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /** Whether the retained and deep sizes of the step's set are calculated (the heap walker sets it). */
    public boolean isSizesCalculated()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void onReset()
    {
    }

    /**
     * Builds a fresh panel on each call and keeps only its title label, so later setTitle calls
     * change the label of the newest panel.
     */
    public JPanel createPanel()
    {
        final JPanel panel = new JPanel(new MigLayout("", "[][grow]"));
        panel.setBackground(Color.WHITE);
        panel.add(new LinkButton("Selection step " + index + " :",
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e)
                    {
                        advance();
                    }
                }));
        panel.add(new JLabel(getLabelText()));
        populatePanel(panel);
        titleLabel = new JLabel(title);
        panel.add(titleLabel, "newline unrel, spanx");
        // Steps after the first get a separator at their bottom, dividing them from the older step
        // shown below them.
        if (index > 1) {
            panel.add(new JSeparator(), "newline, spanx");
        }
        return panel;
    }

    /**
     * Makes this step current again in the selection history. It searches back from the end for
     * the most recent initial entry, then forward for this step's entry, and then applies the
     * history.
     */
    protected void advance()
    {
        SelectionHistory xActions = session.getSelectionHistory();
        List actions = xActions.getEntries();
        // Starting at the list's size puts the iterator after the last entry, so previous walks
        // backwards; if there is no initial entry, the walk stops at the start.
        ListIterator i = actions.listIterator(actions.size());
        // go back to the most recent initial entry
        while (i.hasPrevious()) {
            Object action = i.previous();
            if (action instanceof InitialEntry) {
                break;
            }
        }
        // then forward to the entry that belongs to this step
        SelectionEntry xSelector = null;
        // With statistics, the entry must hold the very same stats object, compared by identity;
        // without them, the entry right after the initial one is taken.
        if (stats != null) {
            while (i.hasNext()) {
                SelectionEntry candidate = (SelectionEntry)i.next();
                if (candidate.getStats() == stats) {
                    xSelector = candidate;
                    break;
                }
            }
        }
        else if (i.hasNext()) {
            xSelector = (SelectionEntry)i.next();
        }
        if (xSelector != null) {
            // The entry after this step's entry becomes current; if none follows, the current
            // entry is left alone. Either way apply runs and the navigation bar is refreshed.
            if (i.hasNext()) {
                xActions.setCurrentEntry((HistoryEntry)i.next());
            }
            xActions.apply();
            session.getViewContainer().getNavigationBar().update();
        }
    }

    /**
     * Writes one two-cell table row; the steps panel writes the surrounding table.
     */
    public void writeHtml(PrintWriter out, File baseDir)
    {
        out.print("<tr><td valign=\"top\">");
        out.print("<b>Selection step " + index + " :</b>");
        out.print("</td><td>");
        out.print(getLabelText());
        out.print("<br />");
        writeDetails(out, baseDir);
        out.print("</td></tr>\n");
    }

    /**
     * Hooks each concrete step supplies: the label text used by both the panel and the HTML, extra
     * panel content, HTML details, and the XML element name.
     */
    protected abstract String getLabelText();

    protected abstract void populatePanel(JPanel panel);

    protected abstract void writeDetails(PrintWriter out, File baseDir);

    protected abstract String getElementName();

    /**
     * Attributes are the statistics first, then whatever a subclass adds through
     * addExtraAttributes.
     */
    public Element toElement()
    {
        Element element = new Element(getElementName());
        addStatsAttributes(element);
        addExtraAttributes(element);
        return element;
    }

    /**
     * The statistics must be set before this runs, since every count and size is read from them.
     */
    protected void addStatsAttributes(Element element)
    {
        element.setAttribute("instanceCount",
            String.valueOf(stats.getInstanceCount()));
        element.setAttribute("instanceSize",
            String.valueOf(stats.getInstanceSize()));

        element.setAttribute("arrayCount",
            String.valueOf(stats.getArrayCount()));
        element.setAttribute("arraySize",
            String.valueOf(stats.getArraySize()));

        long size = stats.getRetainedSize();
        // Retained and deep sizes are written only when positive, so a size of zero leaves the
        // attribute out.
        if (size > 0) {
            element.setAttribute("retainedSize", String.valueOf(size));
        }
        size = stats.getDeepSize();
        if (size > 0) {
            element.setAttribute("deepSize", String.valueOf(size));
        }
    }

    protected void addExtraAttributes(Element element)
    {
    }

    protected void addDetailElements(List<? extends DetailProvider> providers, Element element)
    {
        for (DetailProvider provider : providers) {
            addDetailElement(provider, element);
        }
    }

    protected void addDetailElement(DetailProvider provider, Element element)
    {
        Element child = new Element(provider.getDetailKey());
        // An insertion-ordered map keeps the attributes in the order fillDetails added them.
        LinkedHashMap attributes = new LinkedHashMap();
        provider.fillDetails(attributes);
        setAttributes(attributes, child);
        element.addContent(child);
    }

    protected void setAttributes(Map<String, String> attributes, Element element)
    {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            element.setAttribute(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Shows a set of items as a combo box over a list, where the list holds the expansion of the
     * item chosen in the combo. The same combo and its renderer are reused for HTML export.
     */
    public abstract class ItemSelector
    {
        private JList<Object> list;
        private TypedComboBox<Object> combo;
        private String label;

        protected ItemSelector(final JPanel panel, final String prefix,
                               final List<?> items, String label)
        {
            this.label = label;
            list = createList(createRenderer());
            // The list starts with the first item expanded; with no items it stays empty.
            if (items.size() > 0) {
                Object[] expanded = expandItem(items.get(0));
                list.setListData(expanded);
            }
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            final JScrollPane pane = new JScrollPane(list);
            // The pane sizes to the real row count only when there is a single item; otherwise it
            // reserves three rows.
            sizePane(list, pane, items.size() == 1);
            combo = new TypedComboBox<Object>(items.toArray());
            // Combo entries show the prefix with a 1-based position. indexOf finds the first equal
            // item, so equal items share one number.
            StyledListCellRenderer renderer = new StyledListCellRenderer() {
                protected void customizeStyledLabel(JList list, Object value, int index,
                                                    boolean isSelected, boolean cellHasFocus)
                {
                    clearStyleRanges();
                    StyledLabelBuilder.setStyledText(this, formatLabel(prefix,
                        items.indexOf(value) + 1, value) + " ");
                }
            };
            combo.setRenderer(renderer);
            combo.setBackground(panel.getBackground());
            combo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Switching items clears the old selection, scrolls to the top, reloads the
                    // list and resizes the pane, then revalidates the panel so the layout picks up
                    // the new size.
                    Object[] expanded = expandItem(combo.getSelectedItem());
                    list.clearSelection();
                    list.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
                    list.setListData(expanded);
                    sizePane(list, pane, combo.getItemCount() == 1);
                    panel.revalidate();
                }
            });

            // With zero or one item the combo has nothing to choose from, so a plain label takes
            // its place.
            if (items.size() <= 1) {
                panel.add(new JLabel(label), "newline");
            }
            else {
                panel.add(combo, "newline");
            }
            panel.add(pane, "growx");
        }

        /**
         * Default text is the prefix and the position, e.g. prefix Thread and index 2 give Thread
         * 2.
         */
        protected String formatLabel(String prefix, int index, Object value)
        {
            return prefix + " " + index;
        }

        protected ListCellRenderer createRenderer()
        {
            return new ListItemRenderer();
        }

        /**
         * A ListItemRenderer gets a SelectionList; any other renderer, such as the node renderer,
         * gets a plain JList.
         */
        protected JList<Object> createList(ListCellRenderer renderer)
        {
            JList<Object> list;
            if (renderer instanceof ListItemRenderer) {
                list = new SelectionList<>();
            }
            else {
                list = new JList();
            }
            list.setCellRenderer(renderer);
            return list;
        }

        protected abstract Object[] expandItem(Object selectedItem);

        protected abstract void writeItem(Object item, PrintWriter out, File baseDir);

        public void writeHtml(PrintWriter out, File baseDir)
        {
            out.print("<table border=\"0\" cellpadding=\"0\">\n");
            int itemCount = combo.getItemCount();
            // A single item is written with the fixed label. Otherwise each item is labelled with
            // the text the combo renderer draws for it, so no items give an empty table.
            if (itemCount == 1) {
                out.print("<tr><td valign=\"top\">");
                out.print(label);
                out.print("&nbsp;</td><td>");
                writeItem(combo.getItemAt(0), out, baseDir);
                out.print("</td></tr>\n");
            }
            else {
                // Scratch list that only serves as the renderer's list argument.
                JList<Object> list = new JList();
                for (int i = 0; i < itemCount; i++) {
                    Object item = combo.getItemAt(i);
                    out.print("<tr><td valign=\"top\">");
                    JLabel label = (JLabel)combo.getRenderer().
                            getListCellRendererComponent(list, item, i, false, false);
                    HtmlExport.writeLabelText(label, out);
                    out.print(":</td><td>");
                    writeItem(item, out, baseDir);
                    out.print("</td></tr>\n");
                }
            }
            out.print("</table>\n");
        }
    }

    /**
     * Item selector whose items expand into tree nodes, which are listed and exported through the
     * node renderer.
     */
    public abstract class TreeItemSelector extends ItemSelector
    {
        public TreeItemSelector(JPanel panel, List<?> list, String type)
        {
            // The type is the combo prefix and, with a colon added, the single-item label; for
            // example Thread gives Thread 1 and Thread:.
            super(panel, type, list, type + ":");
        }

        protected abstract List<? extends DefaultMutableTreeNode> getNodes(Object node);

        @Override
        protected Object[] expandItem(Object selectedItem)
        {
            return getNodes(selectedItem).toArray();
        }

        @Override
        protected void writeItem(Object item, PrintWriter out, File baseDir)
        {
            // Each node is drawn by the node renderer and exported as a label or a panel;
            // components of any other kind write nothing.
            NodeRenderer renderer = new NodeRenderer();
            JList list = new JList();
            for (DefaultMutableTreeNode node : getNodes(item)) {
                Component component = renderer.getListCellRendererComponent(list,
                    node, 0, false, false);
                if (component instanceof JLabel) {
                    HtmlExport.exportLabel(out, (JLabel)component, baseDir);
                }
                else if (component instanceof JPanel) {
                    HtmlExport.exportPanel(out, (JPanel)component, baseDir);
                }
            }
        }

        @Override
        protected ListCellRenderer createRenderer()
        {
            return new NodeRenderer();
        }
    }

    /**
     * Lets the outgoing-reference tree renderers draw list rows: it picks a renderer by the
     * value's class and calls it with its own scratch tree. It is also the selection listener
     * handed to those renderers, and it asks them to show object ids.
     */
    private class NodeRenderer implements SelectionListener, ListCellRenderer
    {
        private InstanceNodeRenderer defaultRenderer;
        private ObjectNodeRenderer objectRenderer;
        private OutgoingReferenceRenderer classRenderer;
        private ThreadNodeRenderer threadRenderer;
        private IndexedValueRenderer referenceRenderer;
        private DefaultNodeRenderer summaryRenderer;
        private JTree tree;

        private NodeRenderer()
        {
            HeapWalkerView session = getSession();
            defaultRenderer = new InstanceNodeRenderer(session, this);
            objectRenderer = new ObjectNodeRenderer(session, this);
            // The object renderer is told it draws list rows rather than tree rows.
            objectRenderer.setListMode(true);
            classRenderer = new OutgoingReferenceRenderer(session, this);
            threadRenderer = new ThreadNodeRenderer(session);
            referenceRenderer = new IndexedValueRenderer();
            summaryRenderer = new DefaultNodeRenderer();
            tree = new JTree();
        }

        @Override
        public boolean isShowObjectIds()
        {
            return true;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
        {
            TreeCellRenderer renderer;
            // Checks run in this order and the first match wins; anything unmatched goes to the
            // instance renderer.
            if (value instanceof GroupNode) {
                renderer = objectRenderer;
            }
            else if (value instanceof OutgoingReferenceNode) {
                renderer = classRenderer;
            }
            else if (value instanceof ReferenceNodeRenderer) {
                renderer = threadRenderer;
            }
            else if (value instanceof FieldNodeRenderer) {
                renderer = referenceRenderer;
            }
            else if (value instanceof CutoffNodeBase) {
                renderer = summaryRenderer;
            }
            else {
                renderer = defaultRenderer;
            }
            // Every row is drawn as a collapsed leaf at row 0 of the scratch tree, whatever its
            // list index.
            return renderer.getTreeCellRendererComponent(tree, value, isSelected,
                false, true, 0, cellHasFocus);
        }
    }

    public HeapWalkerView getSession()
    {
        return session;
    }

    /**
     * Sizes the pane to a fixed number of rows and a little wider than the list, with the
     * horizontal scroll bar turned off.
     */
    protected void sizePane(JList list, JScrollPane pane, boolean singleItem)
    {
        int rowHeight = list.getScrollableUnitIncrement(new Rectangle(0, 0), 1, 1);
        if (rowHeight == 0) {
            rowHeight = new JLabel(" ").getPreferredSize().height + 2;
        }
        // At most three rows show. With rows of 16 pixels, one item expanding to two rows gives 2
        // * 16 + 4 = 36; otherwise the height is 52.
        int maxRows = 3;
        int visibleRows;
        if (singleItem) {
            visibleRows = Math.min(list.getModel().getSize(), maxRows);
        }
        else {
            visibleRows = maxRows;
        }
        // The 20 extra pixels widen the pane past the list's own width; with horizontal scrolling
        // off, rows wider than that are cut.
        pane.setPreferredSize(new Dimension(list.getPreferredSize().width + 20,
                visibleRows * rowHeight + 4));
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
}
