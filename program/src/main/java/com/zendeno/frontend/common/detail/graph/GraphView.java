package com.zendeno.frontend.common.detail.graph;

import com.welneria.framework.util.HtmlExport;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.settings.panels.SettingsPanel;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A view that shows a graph ({@link #createGraph}) with an options panel above it, an optional
 * accessory beside it and an optional settings panel below it; while its placeholder model says
 * that there is nothing to show, the placeholder's text stands in its place. It is built on first
 * use. Its export writes the info rows and the graph as an image between {@link #writeGraphPrefix}
 * and {@link #writeGraphSuffix} (HTML), or the rows of {@link #writeRow} (CSV).
 */
@SuppressWarnings("serial")
public abstract class GraphView<F extends DialogHost> extends JPanel {
    private static final String GRAPH_CARD = "graph";
    private static final String PLACEHOLDER_CARD = "placeholder";

    private final FilterSectionPanel<F> container;
    private final CardLayout cards = new CardLayout();
    private final JLabel placeholderLabel = new JLabel("", SwingConstants.CENTER);
    private DetailColumn<F> placeholder;
    private String title;
    private boolean built;
    private ZoomState<F> graph;

    public GraphView(FilterSectionPanel<F> container) {
        this.container = container;
        setLayout(cards);
    }

    /** The group of views the view belongs to. */
    public FilterSectionPanel<F> getContainer() {
        return container;
    }

    public F getWindow() {
        return container.getOwner();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        setName(title);
    }

    /** The model that says whether the view has something to show, and what to say if not. */
    public void setPlaceholder(DetailColumn<F> placeholder) {
        this.placeholder = placeholder;
        updateCard();
    }

    // ---- what the subclass makes ----

    /** The graph; a {@link HistogramPanel} or another {@link ZoomState}. */
    protected abstract ZoomState createGraph();

    protected abstract AbstractOptionsPanel createOptionsPanel();

    /** A component beside the graph, such as a legend; null for none. */
    protected abstract GraphAccessory createAccessory();

    /** A panel below the graph with its settings; null for none. */
    protected abstract SettingsPanel createSettingsPanel();

    /** The key of the settings that the view shows; a settings event with this key redraws it. */
    protected abstract String getSettingsId();

    /** The settings of the graph's axis (grid lines). */
    protected abstract TimeSettings getGraphFilter();

    protected void initActions() {
    }

    protected void addToolbarButtons() {
    }

    // ---- building ----

    @SuppressWarnings("unchecked")
    private void ensureBuilt() {
        if (built) {
            return;
        }
        built = true;
        initActions();
        graph = createGraph();
        JPanel content = new JPanel(new BorderLayout());
        AbstractOptionsPanel optionsPanel = createOptionsPanel();
        if (optionsPanel != null) {
            content.add(optionsPanel, BorderLayout.NORTH);
        }
        content.add(graph, BorderLayout.CENTER);
        GraphAccessory accessory = createAccessory();
        if (accessory != null) {
            content.add(accessory, BorderLayout.EAST);
        }
        SettingsPanel settingsPanel = createSettingsPanel();
        if (settingsPanel != null) {
            content.add(settingsPanel, BorderLayout.SOUTH);
        }
        add(content, GRAPH_CARD);
        add(placeholderLabel, PLACEHOLDER_CARD);
        addToolbarButtons();
        updateCard();
    }

    @Override
    public void addNotify() {
        ensureBuilt();
        super.addNotify();
    }

    private void updateCard() {
        if (!built) {
            return;
        }
        if (placeholder == null || placeholder.isVisible(container)) {
            cards.show(this, GRAPH_CARD);
        } else {
            placeholderLabel.setText(placeholder.getText(getWindow(), null));
            placeholderLabel.setIcon(placeholder.getIcon(getWindow()));
            cards.show(this, PLACEHOLDER_CARD);
        }
    }

    public ZoomState<F> getGraph() {
        ensureBuilt();
        return graph;
    }

    // ---- state ----

    /** Back to the start: the graph is fitted to the view again. */
    public void resetState() {
        getGraph().resetZoom();
    }

    /** A settings change; the subclass redraws on its own key ({@link #getSettingsId}). */
    public void settingsChanged(SessionEvent event) {
        getGraph().repaint();
    }

    /** Shows the view again after its data changed: the graph or the placeholder. */
    public void refreshView() {
        ensureBuilt();
        updateCard();
        revalidate();
        repaint();
    }

    // ---- export ----

    public boolean isExportable() {
        return false;
    }

    protected boolean supportsFormat(CommandContext context) {
        return context == CommandContext.HTML;
    }

    /** The summary lines above the exported graph. */
    protected void addInfoRows(List<InfoRow> infoRows) {
    }

    protected void writeGraphPrefix(PrintWriter writer, File directory) {
    }

    protected void writeGraphSuffix(PrintWriter writer, File directory) {
    }

    protected void addColumnHeaders(List<String> headerValues) {
    }

    /** The values of the row with the index for a CSV export; false after the last row. */
    protected boolean writeRow(int rowIndex, List<String> rowValues) {
        return false;
    }

    /** Writes the view to the file in the format; false if the view can't export it. */
    public boolean exportTo(File file, CommandContext format) throws IOException {
        if (!isExportable() || !supportsFormat(format)) {
            return false;
        }
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            if (format == CommandContext.CSV) {
                List<String> values = new ArrayList<String>();
                addColumnHeaders(values);
                writer.println(String.join(",", values));
                for (int i = 0; ; i++) {
                    values.clear();
                    if (!writeRow(i, values)) {
                        break;
                    }
                    writer.println(String.join(",", values));
                }
                return true;
            }
            File directory = file.getAbsoluteFile().getParentFile();
            writer.println("<html><head><meta charset=\"UTF-8\"><title>" + HtmlExport.escape(String.valueOf(title))
                    + "</title></head><body>");
            List<InfoRow> rows = new ArrayList<InfoRow>();
            addInfoRows(rows);
            writer.println("<table class=\"summary\">");
            for (InfoRow row : rows) {
                writer.println("<tr><td>" + HtmlExport.escape(row.getLabel()) + ":</td><td>"
                        + (row.isHtml() ? row.getValue() : HtmlExport.escape(row.getValue())) + "</td></tr>");
            }
            writer.println("</table>");
            writeGraphPrefix(writer, directory);
            writeGraphImage(writer, directory, file.getName());
            writeGraphSuffix(writer, directory);
            writer.println("</body></html>");
            return true;
        }
    }

    private void writeGraphImage(PrintWriter writer, File directory, String fileName) throws IOException {
        ZoomState<F> g = getGraph();
        int width = Math.max(1, g.getWidth());
        int height = Math.max(1, g.getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        g.printAll(image.getGraphics());
        String name = fileName.replaceFirst("\\.[^.]*$", "") + "_graph.png";
        ImageIO.write(image, "png", new File(directory, name));
        writer.println("<img src=\"" + name + "\" width=\"" + width + "\" height=\"" + height + "\">");
    }
}
