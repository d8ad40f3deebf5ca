/*
 * Shows the probes for the session's current recording kind as a list that can be edited but not
 * extended. readSettings builds one setting for each matching ProbeData value; it uses the stored
 * setting or a new one when none is stored. commit writes back any edit in progress. The page also
 * acts as the ProbeSettingsLookup for its editors and adds the profiler path to the class path
 * they use.
 */
package com.zendeno.frontend.probes;

import com.zendeno.install.AppPaths;
import com.zendeno.session.ClassPathUtil;
import com.zendeno.session.ProbeData;
import com.zendeno.session.ProbeSettingsLookup;
import com.zendeno.session.RecordingKind;
import com.zendeno.session.probe.ProbeSetting;
import com.zendeno.frontend.config.ConfigSection;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.FrontendUi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Configurable probe list.
 */
public class ProbeSetPage extends PageBase implements ProbeSettingsLookup {

    private ProbeListPanel probeList;

    public ProbeSetPage(JeeAndProbesPanel parent) {
        super(parent);
        // The list must exist before buildLayout adds it to the page.
        createList();
        buildLayout();
    }

    public ProbeListPanel getProbeList() {
        return probeList;
    }

    @Override
    public void readSettings() {
        super.readSettings();

        Map<String, ProbeSetting> probeSettingsMap = getSession().getSessionSettings().getProbeSettings();

        RecordingKind recordingKind = getSession().getProbeSet();
        List<ProbeSetting> result = new ArrayList<ProbeSetting>();
        // The rows follow the declaration order of ProbeData. Types of other recording kinds are
        // skipped.
        for (ProbeData probeData : ProbeData.values()) {
            if (probeData.getRecordingKind() == recordingKind) {
                String type = probeData.getId();
                ProbeSetting settings = probeSettingsMap.get(type);
                if (settings == null) {
                    // A setting created here is not added to the session's map, so it is only
                    // stored if a later save writes it there.
                    settings = new ProbeSetting(type, true);
                }
                result.add(settings);
            }
        }
        probeList.setItems(result);
    }

    private void createList() {
        probeList = new ProbeListPanel(this);
    }

    private void buildLayout() {
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        add(new JLabel(getSession().getProbeSet().getDisplayName() + ":"));
        add(probeList, "grow");

        FrontendUi.enableComponentHelp(this, getSession().getProbeSet().getHelpId());
    }

    public JeeAndProbesPanel getSession() {
        return (JeeAndProbesPanel) super.getParentSection();
    }

    @Override
    public boolean commit() {
        // Any pending edit is pushed into its setting. This page always reports success.
        probeList.commitEdit();
        return true;
    }

    @Override
    public List<String> getClassPath() {
        // The parent's class path is copied first, so the profiler path is appended only to the
        // list returned from here.
        List<String> result = new ArrayList<String>(super.getClassPath());
        return ClassPathUtil.append(result, AppPaths.getProfilerPath());
    }

    @Override
    public ConfigSection getParentSection() {
        return getSession();
    }
}
