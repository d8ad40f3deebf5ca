package com.zendeno.session.probes;

import com.zendeno.session.SettingsBase;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.session.sources.ScriptSource;

import org.jdom2.Element;

/**
 * A session's settings of one built-in probe, named by the probe's id: whether it records and the
 * flags of what it records.
 */
public class ProbeSetting extends SettingsBase implements ScriptSource {
    private String name = "";
    private boolean recorded = false;
    private boolean[] recordingFlags = new boolean[0];

    public String getName() {
        return name;
    }

    public boolean isRecorded() {
        return recorded;
    }

    public boolean[] getRecordingFlags() {
        return recordingFlags;
    }

    /**
     * The probe's scripts are not modelled in this build, so it generates none.
     */
    @Override
    public void generateScripts(CompileContext context) {
    }

    @Override
    public void save(Element element) {
        writeString(element, "name", name);
        writeBoolean(element, "recorded", recorded);
        StringBuilder flags = new StringBuilder();
        for (boolean flag : recordingFlags) {
            flags.append(flag ? '1' : '0');
        }
        writeString(element, "flags", flags.toString());
    }

    @Override
    public void load(Element element) {
        name = readString(element, "name", name);
        recorded = readBoolean(element, "recorded", recorded);
        String flags = readString(element, "flags", "");
        recordingFlags = new boolean[flags.length()];
        for (int i = 0; i < recordingFlags.length; i++) {
            recordingFlags[i] = flags.charAt(i) == '1';
        }
    }
}
