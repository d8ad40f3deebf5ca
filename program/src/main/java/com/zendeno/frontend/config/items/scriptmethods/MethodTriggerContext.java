package com.zendeno.frontend.config.items.scriptmethods;

import com.zendeno.frontend.FrontendWindow;

import java.util.List;

/**
 * What the pages that pick the methods of a trigger (or of another item with intercepted methods)
 * need from the dialog that edits the item: the window of the session whose classes they offer, the
 * message for a method that is picked twice, and the class path entries the method search reads
 * and extends.
 */
public interface MethodTriggerContext {
    /** The window of the session, null where the item is edited outside one. */
    FrontendWindow getFrontendWindow();

    String getDuplicateMethodMessage();

    /**
     * The entries the method search reads from; setClassPathEntries takes the list back once the
     * search has extended it.
     */
    List<String> getClassPathEntries();

    void setClassPathEntries(List<String> entries);
}
