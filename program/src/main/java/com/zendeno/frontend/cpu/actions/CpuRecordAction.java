/*
 * Specialises the recording toggle for CPU data. It supplies the recording key, 16 and 24 pixel
 * icons for record and stop, the descriptions and the start or stop command type. A toggle is
 * applied by switching CPU recording on the session controller.
 */
package com.zendeno.frontend.cpu.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.sections.common.actions.RecordAction;

import javax.swing.Icon;

public class CpuRecordAction extends RecordAction {
    /**
     * Icon set as commonIcon in the constructor, separate from the record and stop icons the
     * getters return.
     */
    private static final Icon cpuIcon = FrontendUi.loadImage("cpu_16.png");
    private static final Icon recordIcon16 = FrontendUi.loadImage("record_cpu_16.png");
    private static final Icon recordIcon24 = FrontendUi.loadImage("record_cpu_24.png");
    private static final Icon stopIcon16 = FrontendUi.loadImage("stop_cpu_16.png");
    private static final Icon stopIcon24 = FrontendUi.loadImage("stop_cpu_24.png");

    public CpuRecordAction(FrontendWindow frontend) {
        super(frontend);

        putValue("commonIcon", cpuIcon);

        updateIcons();
    }

    @Override
    public String getRecordingKey() {
        return "cpu";
    }

    @Override
    protected void applyRecording(boolean selected, CustomFrame modalParent) {
        // selected true turns CPU recording on and false turns it off; the modal parent is not
        // used.
        getFrontend().getSessionController().setRecordCpu(selected);
    }

    @Override
    protected CommandType getCommandType(boolean selected) {
        // Example: true maps to RECORD_CPU_START and false to RECORD_CPU_STOP.
        return selected ? CommandType.RECORD_CPU_START : CommandType.RECORD_CPU_STOP;
    }

    @Override
    protected Icon getRecordIcon() {
        return recordIcon16;
    }

    @Override
    protected Icon getLargeRecordIcon() {
        return recordIcon24;
    }

    @Override
    protected Icon getStopIcon() {
        return stopIcon16;
    }

    @Override
    protected Icon getLargeStopIcon() {
        return stopIcon24;
    }

    @Override
    protected String getDataDescription() {
        return "CPU data";
    }

    @Override
    protected String getShortDescription() {
        return "CPU";
    }
}
