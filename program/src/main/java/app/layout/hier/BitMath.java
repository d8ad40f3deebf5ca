package app.layout.hier;

/** Side arithmetic of the self-loop router. */
final class BitMath {
    private BitMath() {
    }

    /**
     * The index of a side flag (LabelSelection NORTH 1, EAST 4, SOUTH 2, WEST 8; any other value
     * counts as north) in clockwise order from north, 0 to 3, turned by the given number of
     * quarter turns clockwise.
     */
    static int rotate(byte side, int turns) {
        int index = side == 4 ? 1 : side == 2 ? 2 : side == 8 ? 3 : 0;
        // The mask wraps the sum into 0 to 3, also for negative turns. East (1) turned 3 times
        // gives 0, and -1 & 3 is 3.
        return (index + turns) & 3;
    }
}
