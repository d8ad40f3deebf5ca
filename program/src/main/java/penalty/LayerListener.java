/*
 * Observer that LayerHost also binds to and unbinds from its context.
 */
package penalty;

public interface LayerListener extends LayerAware.LayerObserver {
    public void attachTo(ChartContext context, LayerHost host);
    public void detachFrom();
}
