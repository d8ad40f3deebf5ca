package com.zendeno.frontend.probe;

import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.g.actions.AbstractViewAction;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.session.SessionConfig;

import java.util.List;

/**
 * How the GUI shows one probe: its name, category and description in the probe's header, the key
 * under which the session settings enable it, the probe and its definition (with its
 * telemetries), the views its panel offers and the view of its control objects. It is the
 * {@link ProbeInfo} of the probe's views and actions (the probe itself is {@link ProbeInfo#getProbe}).
 */
public interface ProbeDescriptor extends ProbeInfo {

    /**
     * The probe's name, also used as the title of the probe's item in the section.
     */
    String getName();

    /**
     * The category shown in the probe's header.
     */
    String getCategory();

    /**
     * The description shown in the probe's header.
     */
    String getDescription();

    /** The key of the probe in the session settings. */
    String getProbeKey();


    /**
     * The metadata (telemetries, payloads, events) that the probe's views read its data by.
     */
    MetaDataImpl getProbeDefinition();

    /** The actions that open the probe's views, in the order of the panel's tool bar. */
    List<AbstractViewAction> getViewActions();

    /** The title of the control objects in the tracker's selection. */
    String getControlObjectsLabel();

    /** The view of the probe's control objects, shown in the probe's panel. */
    FilterSection<FrontendWindow> createControlObjectView(ProbePanel panel);

    /** A hint shown above the probe's views for the profiled VM and the session, null for none. */
    String getHint(LoadInfo vmInfo, SessionConfig sessionInfo);
}
