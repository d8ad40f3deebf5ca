// Stand-in for the installer runtime's UpdateDescriptor: what an update server lists; the entry newer than this
// installation, if any.
package com.install4j.api.update;

public class UpdateDescriptor {
    private final Object possibleUpdateEntry;

    UpdateDescriptor(Object possibleUpdateEntry) {
        this.possibleUpdateEntry = possibleUpdateEntry;
    }

    public Object getPossibleUpdateEntry() {
        return possibleUpdateEntry;
    }
}
