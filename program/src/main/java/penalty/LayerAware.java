package penalty;

import java.util.List;

/** A partition of the plane into cells that tells observers how its cells come and go. */
public interface LayerAware {

    /**
     * Hears of a partition's cells: a cell made (onPaint), a cell split into new cells (onAdded)
     * and a cell finished, that is a leaf that is split no more (onRemoved). The partition calls
     * the notify names, which lead to them.
     */
    interface LayerObserver {
        void onPaint(LapData cell);

        void onAdded(LapData cell, List newCells);

        void onRemoved(LapData cell);

        default void notifyCellAdded(LapData cell) { onPaint(cell); }

        default void notifySplit(LapData cell, List newCells) { onAdded(cell, newCells); }

        default void notifyCellRemoved(LapData cell) { onRemoved(cell); }
    }

    void addListener(LayerObserver listener);

    void removeListener(LayerObserver listener);
}
