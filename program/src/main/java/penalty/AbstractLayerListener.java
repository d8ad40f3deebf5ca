/*
 * Base LayerListener with empty event callbacks; it keeps the context and host passed to attachTo
 * and clears both on detachFrom, so subclasses read them only while attached.
 */
package penalty;

import java.util.List;

/** Listener adapter. Defaults attachTo/detachFrom to storing/clearing context and host fields.
 */
public abstract class AbstractLayerListener implements LayerListener {

    private ChartContext context;
    private LayerHost host;

    protected LayerHost getHost() {
        return host;
    }

    protected ChartContext getContext() {
        return context;
    }

    public void onPaint(LapData laps) {}
    public void onAdded(LapData laps, List buoys) {}
    public void onRemoved(LapData laps) {}

    public void attachTo(ChartContext context, LayerHost host) {
        this.context = context; this.host = host;
    }

    public void detachFrom() {
        this.context = null; this.host = null;
    }

}
