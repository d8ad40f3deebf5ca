/*
 * Configures the call tree view's settings dialog on the shared tree-view settings base. It
 * supplies the session's call tree settings object and its storage key, and titles the dialog. It
 * enables both the call tree and time filter options, which the hot spot settings turn off.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.CallNodeSettings;

public class CallTreeSettings extends AbstractTreeViewSettings
{
    private static final String SETTINGS_KEY = "zendeno.views.cpu.invocation.settings";

    public CallTreeSettings(FrontendWindow uiView)
    {
        super(uiView);
    }


    @Override
    protected CallNodeSettings getTreeSettings()
    {
        return getWindow().getSessionConfig().getCallTreeSettings();
    }


    @Override
    protected String getSettingsKey()
    {
        return SETTINGS_KEY;
    }


    @Override
    protected void buildUi()
    {
        super.buildUi();
        setTitle("Call Tree View Settings");
    }


    @Override
    protected boolean supportsCallTree()
    {
        return true;
    }


    @Override
    protected boolean supportsTimeFilter()
    {
        return true;
    }
}
