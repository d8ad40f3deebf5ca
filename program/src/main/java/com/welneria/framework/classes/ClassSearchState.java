package com.welneria.framework.classes;

import java.util.List;

/**
 * What a class chooser found and what the user did in it, kept between its dialogs: the class path
 * searched last with its classes (not searched again while it stays the same), the filter text
 * and the class chosen last.
 */
public class ClassSearchState {
    /**
     * The entry paths scanned last; an equal list next time means the stored classes are reused.
     */
    List<String> searchedPath;
    boolean mainClassesOnly;
    List<ClassEntry> classes;
    /**
     * Starts empty, meaning no filter.
     */
    String filter = "";
    String selectedClassName;

    public String getSelectedClassName() {
        return selectedClassName;
    }
}
