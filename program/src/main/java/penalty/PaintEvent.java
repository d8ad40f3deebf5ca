package penalty;

import java.util.List;

/** Tells which samples in a cell keep their distance from what runs through it. */
public interface PaintEvent {
    /**
     * For each sample, whether it keeps the least distance from the edge runs through the cell; a
     * sample whose flag in noCheck (may be null) is set passes without a check.
     */
    boolean[] evaluate(TimingSample[] samples, boolean[] noCheck);

    /** For each sample, whether it keeps the least distance from the given samples. */
    boolean[] evaluateWith(TimingSample[] samples, List others);
}
