package com.zendeno.core.analysis;

/**
 * Maps the object ids that a dump stores to the ids that the analysis uses for them, and back.
 * A dump that is analyzed on its own keeps its ids.
 */
public class AddressMapper {
    public long translate(long address) {
        // Identity mapping, so translate and untranslate are inverses for a dump analyzed on its
        // own.
        return address;
    }

    public long untranslate(long address) {
        return address;
    }
}
