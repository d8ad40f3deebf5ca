package com.zendeno.core.session.snapshot;

/**
 * The entries of what a session has recorded, in the lists that it keeps of its snapshots, its
 * payloads and its probe events.
 */
public class ProfileEntries {
    /**
     * Cannot be instantiated; it only holds ProfileEntry.
     */
    private ProfileEntries() {
    }

    /**
     * One recorded item: its name and when it was recorded.
     */
    public static class ProfileEntry {
        private final String name;
        /**
         * Stored as given; this class neither converts nor checks it.
         */
        private final long timeStamp;

        public ProfileEntry(String name, long timeStamp) {
            this.name = name;
            this.timeStamp = timeStamp;
        }

        public String getName() {
            return name;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
