/*
 * Keeps an ordered list of filter names for each integer key and moves that map to and from an XML
 * element. updateFilter replaces one key's list in place and reports whether its contents changed.
 * save writes one entry child per name, with the key in the type attribute, and load rebuilds the
 * map from those children, so each key's names come back in the order they were saved. copyTo
 * gives another instance its own copies of the lists. The TreeMap sorts keys ascending, so saved
 * entries are grouped by key in ascending order.
 */
package com.zendeno.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom2.Element;

public class ViewFilters extends SettingsBase {
  private static final String VIEW_FILTERS_TAG = "viewFilters";
  private static final String ENTRY_TAG = "entry";
  private static final String NAME_TAG = "name";
  private static final String TYPE_TAG = "type";

  /**
   * getFilters hands out this live map, so changes made through it are what save writes.
   */
  private Map<Integer, List<String>> filters = new TreeMap<>();

  public boolean updateFilter(Integer installationId, List<String> filterNames) {
    // A null key returns false before any lookup, since a TreeMap with natural ordering throws on
    // a null key.
    if (installationId == null) return false;
    List<String> currentFilter = filters.get(installationId);
    // The first call for a key stores an empty list, so the key exists afterwards even when
    // filterNames is empty.
    if (currentFilter == null) {
      currentFilter = new ArrayList<>();
      filters.put(installationId, currentFilter);
    }

    // List equality compares elements in order, so going from ["a", "b"] to ["b", "a"] counts as a
    // change.
    boolean changed = !currentFilter.equals(filterNames);
    if (changed) {
      // The list is refilled in place rather than swapped, so anyone holding it from getFilters
      // sees the new names.
      currentFilter.clear();
      currentFilter.addAll(filterNames);
    }

    return changed;
  }

  public Map<Integer, List<String>> getFilters() {
    return filters;
  }

  @Override
  public void save(Element element) {
    Element filtersElement = new Element(VIEW_FILTERS_TAG);
    for (Map.Entry<Integer, List<String>> entry : filters.entrySet()) {
      int installationId = entry.getKey();
      for (String filterName : entry.getValue()) {
        Element filterElement = new Element(ENTRY_TAG);
        writeAttribute(filterElement, TYPE_TAG, installationId);
        writeAttribute(filterElement, NAME_TAG, filterName);
        filtersElement.addContent(filterElement);
      }
    }

    element.addContent(filtersElement);
  }

  @Override
  public void load(Element element) {
    // Clearing first means an element without a viewFilters child leaves the map empty rather than
    // keeping old entries.
    filters.clear();
    Element viewFiltersElement = element.getChild(VIEW_FILTERS_TAG);
    if (viewFiltersElement == null) return;
    for (Element filterElement : viewFiltersElement.getChildren(ENTRY_TAG)) {
      // The key comes from the type attribute that save writes, with 0 passed as the default.
      Integer installationId = readAttribute(filterElement, TYPE_TAG, 0);
      String filterName = filterElement.getAttributeValue(NAME_TAG);
      // An entry without a name is skipped and creates no key.
      if (filterName != null) {
        List<String> currentFilter = filters.get(installationId);
        if (currentFilter == null) {
          currentFilter = new ArrayList<>();
          filters.put(installationId, currentFilter);
        }
        currentFilter.add(filterName);
      }
    }
  }

  public void copyTo(ViewFilters targetViewFilters) {
    // The target loses its earlier keys, and each list is copied, so later edits to one instance
    // do not reach the other.
    targetViewFilters.filters.clear();
    for (Map.Entry<Integer, List<String>> entry : filters.entrySet()) {
      List<String> currentList = entry.getValue();
      List<String> targetList = new ArrayList<>(currentList);
      targetViewFilters.filters.put(entry.getKey(), targetList);
    }
  }
}
