package com.zendeno.session.probe;

import com.welneria.framework.chooser.Named;
import com.zendeno.session.ItemList;
import com.zendeno.session.SettingsBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A saved set of custom probes under the name the user gave it, which the global settings keep so
 * that sessions can share them.
 */
public class CustomProbeSet extends SettingsBase implements ItemList<CustomProbe>, Named {
    private String name = "";
    private List<CustomProbe> items = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<CustomProbe> getItems() {
        return items;
    }

    @Override
    public void setItems(List<CustomProbe> items) {
        this.items = items;
    }

    @Override
    public void save(Element element) {
        // The set's name is written as a value of the element, and each probe is written after it
        // as a child "probe" element. A probe's entries are not written.
        writeString(element, "name", name);
        for (CustomProbe probe : items) {
            Element probeElement = new Element("probe");
            probe.save(probeElement);
            element.addContent(probeElement);
        }
    }

    @Override
    public void load(Element element) {
        name = readString(element, "name", name);
        // This clears the list in place, so a list handed in through setItems is emptied as well.
        items.clear();
        for (Element probeElement : element.getChildren("probe")) {
            CustomProbe probe = new CustomProbe();
            probe.load(probeElement);
            items.add(probe);
        }
    }
}
