package com.welneria.framework.naming;

import com.welneria.framework.chooser.Named;

import java.util.List;

/**
 * Gives items names that no other item of their list has, by appending " (2)", " (3)", and so on.
 */
public class UniqueNamer {
    public static void makeUnique(Named item, List<? extends Named> items) {
        assignUniqueName(item.getName(), item, items);
    }

    /**
     * Sets name on item, or the first numbered form of it that no other item of the list has.
     */
    public static void assignUniqueName(String name, Named item, List<? extends Named> items) {
        String candidate = name;
        // Numbering starts at 2, so "Report" becomes "Report (2)" and then "Report (3)". Each form
        // is built from name, never from the previous candidate.
        for (int i = 2; isTaken(candidate, item, items); i++) {
            candidate = name + " (" + i + ")";
        }
        item.setName(candidate);
    }

    private static boolean isTaken(String name, Named item, List<? extends Named> items) {
        for (Named other : items) {
            // The item itself is skipped, so its own current name is not taken. Names compare
            // exactly and are case-sensitive.
            if (other != item && name.equals(other.getName())) {
                return true;
            }
        }
        return false;
    }
}
