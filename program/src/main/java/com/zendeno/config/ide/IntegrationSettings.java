package com.zendeno.config.ide;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * Where the IDEs are that integrations were installed into, one child element each.
 */
public class IntegrationSettings extends SettingsBase {
    /**
     * Final instances that load fills in place, so references from the getters stay valid after a
     * load.
     */
    private final IdeSettings eclipseSettings = new IdeSettings();
    private final IdeSettings intelliJSettings = new IdeSettings();
    private final IdeSettings jDeveloperSettings = new IdeSettings();
    private final IdeSettings netBeansSettings = new IdeSettings();

    public IdeSettings getEclipseSettings() {
        return eclipseSettings;
    }

    public IdeSettings getIntelliJSettings() {
        return intelliJSettings;
    }

    public IdeSettings getJDeveloperSettings() {
        return jDeveloperSettings;
    }

    public IdeSettings getNetBeansSettings() {
        return netBeansSettings;
    }

    @Override
    public void save(Element element) {
        // The child names are what load looks for; changing one stops settings already saved from
        // being read.
        saveChild(element, "eclipse", eclipseSettings);
        saveChild(element, "intellij", intelliJSettings);
        saveChild(element, "jdeveloper", jDeveloperSettings);
        saveChild(element, "netbeans", netBeansSettings);
    }

    @Override
    public void load(Element element) {
        loadChild(element, "eclipse", eclipseSettings);
        loadChild(element, "intellij", intelliJSettings);
        loadChild(element, "jdeveloper", jDeveloperSettings);
        loadChild(element, "netbeans", netBeansSettings);
    }

    private static void saveChild(Element element, String name, IdeSettings settings) {
        // Every call adds a new child; load reads only the first child of a name.
        Element child = new Element(name);
        settings.save(child);
        element.addContent(child);
    }

    private static void loadChild(Element element, String name, IdeSettings settings) {
        Element child = element.getChild(name);
        // A missing child leaves that IDE's settings unchanged.
        if (child != null) settings.load(child);
    }
}
