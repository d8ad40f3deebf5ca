package com.zendeno.core.snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of objects that a heap walker inspection or grouping creates from the current object
 * set, each with its own object set, and the texts that the view shows above them.
 */
public class ClassEvent extends ProfilingData {

    /**
     * One group: its id, -1 for a group that cannot be selected by id, and its objects.
     */
    public static class Group {
        private final long id;
        private final ObjectStats stats;

        public Group(long id, ObjectStats stats) {
            this.id = id;
            this.stats = stats;
        }

        public long getId() {
            return id;
        }

        public ObjectStats getStats() {
            return stats;
        }
    }

    /**
     * Starts empty and grows through addGroup; getGroups returns this list itself, not a copy.
     */
    private final List<Group> groups = new ArrayList<Group>();
    private String title;
    private String detail;
    private String targetName;
    private boolean expanded;
    private boolean outOfMemory;

    /**
     * A successful event; outOfMemory stays false.
     */
    public ClassEvent(String title, String detail, String targetName, boolean expanded) {
        this.title = title;
        this.detail = detail;
        this.targetName = targetName;
        this.expanded = expanded;
    }

    /**
     * A failed event: this constructor leaves the title, the detail and the target name null, and
     * outOfMemory tells whether the memory ran out.
     */
    public ClassEvent(Throwable exception, boolean outOfMemory) {
        super(exception);
        this.outOfMemory = outOfMemory;
    }

    /**
     * Groups keep the order they were added in.
     */
    public void addGroup(Group group) {
        groups.add(group);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getTargetName() {
        return targetName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isOutOfMemory() {
        return outOfMemory;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
