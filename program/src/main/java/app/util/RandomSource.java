package app.util;

import java.util.Random;

/** Random numbers for layout heuristics; a seed makes a run repeatable. */
public class RandomSource extends Random {

    /**
     * Unseeded, so the numbers differ from run to run.
     */
    public RandomSource() {
    }

    public RandomSource(long seed) {
        super(seed);
    }
}
