package com.zendeno.frontend.integration.wizard;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * An entry of the integration wizard chooser (IntegrationWizardChooser): the id the wizard is
 * known under, the name that the list shows and that the console's keyword search and
 * VersionComparator read, and its icon. The concrete wizards behind the chooser's ids are not in
 * this tree, so byId answers every id with an entry named after the id ("#93"), without an icon,
 * for which WizardContext finds no wizard to start.
 */
public final class WizardInfo {
    /**
     * Filled only by byId under the class lock, so concurrent calls for one id get one entry.
     */
    private static final Map<Integer, WizardInfo> ENTRIES = new HashMap<Integer, WizardInfo>();

    private final int id;
    private final String name;
    private final Icon icon;

    WizardInfo(int id, String name, Icon icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * The entry of the id, the same object for each call with that id (the chooser selects an
     * entry by comparing it with the list's elements).
     */
    public static synchronized WizardInfo byId(int id) {
        // Entries are never removed, so an id keeps its object; WizardInfo has no equals of its
        // own, so the chooser's comparison rests on this identity.
        WizardInfo info = ENTRIES.get(id);
        if (info == null) {
            info = new WizardInfo(id, "#" + id, null);
            ENTRIES.put(id, info);
        }
        return info;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return name;
    }
}
