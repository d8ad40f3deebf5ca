package com.zendeno.session.filter;

import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.settings.profiling.RequestTrackingType;
import com.zendeno.session.SessionSettings;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The filters and request tracking modes of a session: kept with its settings, and what the filters
 * do with a class or package.
 */
class FilterSettingsTest {

    @Test
    void sessionKeepsItsFiltersAndTrackingModesAndTheMostSpecificFilterDecides() {
        SessionSettings session = new SessionSettings();
        session.getFilterSettings().getFilters().add(new ClassFilter(FilterAction.PROFILED, "com.shop."));
        session.getFilterSettings().getFilters().add(new ClassFilter(FilterAction.IGNORED, "com.shop.internal."));
        session.setRequestTrackingModes(EnumSet.of(RequestTrackingType.EXECUTORS, RequestTrackingType.AWT));
        Element element = new Element("session");
        session.writeSettings(element);

        SessionSettings read = new SessionSettings();
        read.readSettings(element);
        assertEquals(EnumSet.of(RequestTrackingType.EXECUTORS, RequestTrackingType.AWT), read.getRequestTrackingModes());
        FilterSettings filters = read.getFilterSettings();
        assertEquals(2, filters.getFilters().size());
        assertEquals("com.shop.internal.", filters.getFilters().get(1).getPattern());
        assertEquals(FilterAction.IGNORED, filters.getAction("com.shop.internal.Cache", MatchMode.NONE));
        assertEquals(FilterAction.PROFILED, filters.getAction("com.shop.Cart", MatchMode.NONE));
        // where some filter includes classes, the classes that no filter names are compacted
        assertEquals(FilterAction.COMPACT, filters.getAction("java.util.HashMap", MatchMode.NONE));
        // only ignored classes are left out of the profiling; compacted ones still count
        assertEquals(true, filters.isExcluded("com.shop.internal.Cache", MatchMode.NONE));
        assertEquals(false, filters.isExcluded("java.util.HashMap", MatchMode.NONE));
    }
}
