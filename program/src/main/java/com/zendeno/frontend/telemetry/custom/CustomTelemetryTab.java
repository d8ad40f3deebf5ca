/*
 * Telemetry tab bound to a CustomTelemetryModel in the default view context. After the base tab
 * initializes, it hands itself and the model to CustomTelemetryTabSupport.setup.
 */
package com.zendeno.frontend.telemetry.custom;

import com.zendeno.core.model.telemetry.CustomTelemetryModel;
import com.zendeno.core.model.telemetry.TelemetryModel;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.telemetry.TelemetryTab;

public class CustomTelemetryTab extends TelemetryTab {

    public CustomTelemetryTab(TelemetryView frontend, CustomTelemetryModel model) {
        super(frontend, model, ViewContext.DEFAULT);
    }

    public CustomTelemetryModel getCustomModel() {
        return (CustomTelemetryModel) super.getModel();
    }

    @Override
    protected void initTab() {
        // super.initTab runs first so that the support setup works on an already initialized tab.
        super.initTab();
        CustomTelemetryTabSupport.setup(this, getCustomModel());
    }

    /**
     * Returns the same object as getCustomModel, typed as the base model.
     */
    @Override
    public TelemetryModel getModel() {
        return getCustomModel();
    }
}
