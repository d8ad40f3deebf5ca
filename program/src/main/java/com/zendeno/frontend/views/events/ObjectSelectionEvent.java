package com.zendeno.frontend.views.events;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.core.model.ClassRef;
import com.zendeno.core.protocol.heap.GroupingOptions;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.views.events.filters.FilterChoice;

/**
 * A selection of objects made in another view that the heap walker shows
 * ({@code HeapWalkerView.selectFromEvent}): classes, objects by a filter (inclusive: with what
 * they retain) and objects chosen by a second filter, a monitor by its id, or a control object of
 * a probe by its key, grouped as the element type and grouping say. Each part is null when the
 * event has none; the context names the view the selection comes from.
 */
public class ObjectSelectionEvent {

    /** A monitor by the id the profiled JVM gives it. */
    public static class Monitor {
        private final int id;

        public Monitor(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** A control object of a probe by its key; expanded, it is shown with its outgoing references. */
    public static class ControlRef {
        private final ProbeDescriptor owner;
        private final String key;
        private final String description;
        private final boolean expand;

        public ControlRef(ProbeDescriptor owner, String key, String description, boolean expand) {
            this.owner = owner;
            this.key = key;
            this.description = description;
            this.expand = expand;
        }

        public ProbeDescriptor getOwner() {
            return owner;
        }

        public String getKey() {
            return key;
        }

        public String getDescription() {
            return description;
        }

        public boolean isExpand() {
            return expand;
        }
    }

    private final String context;
    private final ElementType elementType;
    private final GroupingOptions grouping;
    /**
     * Null when the selection has no classes. The array is kept as passed, not copied.
     */
    private final ClassRef[] classes;
    private final FilterChoice filter;
    /**
     * Inclusive: the filter's objects together with what they retain.
     */
    private final boolean filterInclusive;
    private final FilterChoice selectedFilter;
    /**
     * Applies to selectedFilter the way filterInclusive applies to filter.
     */
    private final boolean selectedInclusive;
    private final Monitor monitor;
    private final ControlRef controlRef;

    /**
     * Stores every part as given, without checks. Parts the selection lacks are passed as null.
     */
    public ObjectSelectionEvent(String context, ElementType elementType, GroupingOptions grouping, ClassRef[] classes,
                                FilterChoice filter, boolean filterInclusive, FilterChoice selectedFilter,
                                boolean selectedInclusive, Monitor monitor, ControlRef controlRef) {
        this.context = context;
        this.elementType = elementType;
        this.grouping = grouping;
        this.classes = classes;
        this.filter = filter;
        this.filterInclusive = filterInclusive;
        this.selectedFilter = selectedFilter;
        this.selectedInclusive = selectedInclusive;
        this.monitor = monitor;
        this.controlRef = controlRef;
    }

    public String getContext() {
        return context;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public GroupingOptions getGrouping() {
        return grouping;
    }

    /**
     * Returns the stored array itself, so a caller's changes show in the event.
     */
    public ClassRef[] getClasses() {
        return classes;
    }

    public FilterChoice getFilter() {
        return filter;
    }

    public boolean isFilterInclusive() {
        return filterInclusive;
    }

    public FilterChoice getSelectedFilter() {
        return selectedFilter;
    }

    public boolean isSelectedInclusive() {
        return selectedInclusive;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    public ControlRef getControlRef() {
        return controlRef;
    }
}
