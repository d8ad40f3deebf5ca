/*
 * Abstract tree-view settings for the hot spot view. It binds the base's controls to the session's
 * hot spot settings under its own key and titles the dialog. It answers false to both call tree
 * and time filter support, unlike the call tree settings.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.CallNodeSettings;

public abstract class HotSpotSettings2 extends AbstractTreeViewSettings
{
    private static final String SETTINGS_KEY = "zendeno.views.cpu.hotspots.settings";


    public HotSpotSettings2(FrontendWindow uiView)
    {
        super(uiView);
    }


    @Override
    protected CallNodeSettings getTreeSettings()
    {
        return getWindow().getSessionConfig().getHotSpotSettings();
    }


    @Override
    protected boolean supportsCallTree()
    {
        return false;
    }


    @Override
    protected boolean supportsTimeFilter()
    {
        return false;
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
        setTitle("Hot Spot View Settings");
    }
}
