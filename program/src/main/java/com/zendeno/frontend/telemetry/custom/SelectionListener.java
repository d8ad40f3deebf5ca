/*
 * Callback that receives a telemetry element.
 */
package com.zendeno.frontend.telemetry.custom;

import com.zendeno.session.telemetry.TelemetryElement;

public interface SelectionListener {

    void accept(TelemetryElement telemetry);
}
