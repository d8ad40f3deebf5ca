package com.zendeno.frontend.views;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.views.threads.settings.ThreadSettingsSection;

import java.util.Set;

/**
 * The group of the thread views: the threads of the session and the section of their display
 * settings that the views share.
 */
public interface ProfilerViewContext extends ViewHost {
    /** The threads the session knows, null before any arrived. */
    Set<ThreadInfo> getThreadSet();

    /**
     * The one settings section that all thread views of the group share.
     */
    ThreadSettingsSection getSettingsSection();
}
