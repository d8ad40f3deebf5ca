/*
 * Holds spacing values, two flags and a ModeOptions set of five port modes for the edges of the
 * layered layout. The constructor builds the mode set and then calls configure(false), so a new
 * instance has third mode 2 and the other four modes 0. isPortsFixed reports true only after
 * configure(true) or after a mode set whose third mode is 0 is installed. IncrementalLayouter
 * reads an edge's settings through getLayer and uses the label spacing and the second, third and
 * fifth modes to widen node separation.
 */
package app.layout.hier;

/**
 * Spacing values and port modes used for edges.
 */
public class EdgeSettings {
    private double nodeSpacing = 10.0D;
    private double layerSpacing = 15.0D;
    private double edgeSpacing = 20.0D;
    private double labelSpacing = 20.0D;
    private double bendFactor = 0.3D;
    private double sideMargin = 10.0D;
    private boolean cutEdges = false;
    private boolean compact = false;
    /**
     * Replaced as a whole by setPortSettings; isPortsFixed and configure then act on the new
     * object.
     */
    private ModeOptions portSettings;

    public EdgeSettings() {
        portSettings = new ModeOptions((byte) 2);
        configure(false);
    }

    public void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    public double getNodeSpacing() {
        return nodeSpacing;
    }

    public void setLayerSpacing(double layerSpacing) {
        this.layerSpacing = layerSpacing;
    }

    public double getLayerSpacing() {
        return layerSpacing;
    }

    public void setEdgeSpacing(double edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    public double getEdgeSpacing() {
        return edgeSpacing;
    }

    public void setSideMargin(double sideMargin) {
        this.sideMargin = sideMargin;
    }

    public double getSideMargin() {
        return sideMargin;
    }

    public void setBendFactor(double bendFactor) {
        this.bendFactor = bendFactor;
    }

    public double getBendFactor() {
        return bendFactor;
    }

    public boolean isCutEdges() {
        return cutEdges;
    }

    public void setCutEdges(boolean cutEdges) {
        this.cutEdges = cutEdges;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Resets the port modes; the third mode becomes 0 if the flag is set, else 2.
     */
    public void configure(boolean fixed) {
        // configure overwrites all five modes, so earlier changes to the mode set do not survive;
        // e.g. configure(true) leaves every mode at 0 and isPortsFixed then returns true.
        int mode = fixed ? 0 : 2;
        portSettings.setThirdMode((byte) mode);
        portSettings.setSecondMode((byte) 0);
        portSettings.setFourthMode((byte) 0);
        portSettings.setFifthMode((byte) 0);
        portSettings.setFirstMode((byte) 0);
    }

    public boolean isPortsFixed() {
        return portSettings.getThirdMode() == 0;
    }

    public ModeOptions getPortSettings() {
        return portSettings;
    }

    public void setPortSettings(ModeOptions portSettings) {
        this.portSettings = portSettings;
    }

    /**
     * IncrementalLayouter divides this by the square root of 2 when a port mode of 1 asks for
     * extra separation beside a node.
     */
    public double getLabelSpacing() {
        return labelSpacing;
    }

    public void setLabelSpacing(double labelSpacing) {
        this.labelSpacing = labelSpacing;
    }
}
