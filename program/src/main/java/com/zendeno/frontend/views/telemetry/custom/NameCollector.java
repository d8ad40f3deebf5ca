package com.zendeno.frontend.views.telemetry.custom;

import com.zendeno.frontend.telemetry.custom.NameValidator;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names taken by the telemetries of a session: a name clashes when it is one of them, and is
 * made unique by a counter in parentheses, "Heap (2)", "Heap (3)", ...
 */
public class NameCollector implements NameValidator {

    /**
     * Insertion order is kept, and adding a name already present changes nothing. Matches are
     * exact and case-sensitive.
     */
    private final Set<String> names = new LinkedHashSet<>();

    public void addName(String name) {
        names.add(name);
    }

    @Override
    public boolean isDuplicate(String name) {
        return names.contains(name);
    }

    @Override
    public String makeUnique(String name) {
        String candidate = name;
        // The counter is always appended to the original name, never to the last candidate. If
        // "Heap" and "Heap (2)" are taken, the result is "Heap (3)". A name that is not taken
        // comes back unchanged.
        for (int count = 2; isDuplicate(candidate); count++) {
            candidate = name + " (" + count + ")";
        }
        // The result is not added here. A caller that wants it reserved must call addName.
        return candidate;
    }
}
