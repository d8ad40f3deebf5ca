package com.zendeno.session;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ViewFiltersTest {
    @Test
    void filtersWrittenAsComparisonSettingsDoReadBackEqual() {
        ViewFilters filters = new ViewFilters();
        filters.updateFilter(3, List.of("com.acme", "org.example"));
        filters.updateFilter(1, List.of("net.demo"));
        // A filter with an empty list is not written, so key 5 is missing from the read map.
        filters.updateFilter(5, List.of());

        // ComparisonSettings persists its view filters through writeSettings and readSettings.
        Element element = new Element("comparisonSettings");
        filters.writeSettings(element);
        ViewFilters read = new ViewFilters();
        // readSettings replaces what was there, so this stale entry must be gone afterwards.
        read.updateFilter(9, List.of("stale"));
        read.readSettings(element);

        assertEquals(Map.of(1, List.of("net.demo"), 3, List.of("com.acme", "org.example")), read.getFilters());
    }
}
