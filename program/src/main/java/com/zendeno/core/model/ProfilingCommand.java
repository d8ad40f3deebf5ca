package com.zendeno.core.model;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * A bookmark on the time line of a session, at a time in milliseconds since the session started.
 * Bookmarks sort by time. Those the user adds are drawn solid, those of session actions dashed.
 */
public class ProfilingCommand implements Comparable<ProfilingCommand> {
    /** the kind of the bookmarks that the user adds */
    public static final CommandType BOOKMARK = CommandType.INTERACTIVE;

    private static final BasicStroke SOLID = new BasicStroke(1f);
    /**
     * Dashes are 3 units on and 3 off.
     */
    private static final BasicStroke DASHED =
        new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f);

    private final CommandType kind;
    /**
     * Milliseconds since the session start, held in an int: 2^31 ms is about 24.8 days.
     */
    private final int time;

    public ProfilingCommand(CommandType kind, int time) {
        this.kind = kind;
        this.time = time;
    }

    public CommandType getKind() {
        return kind;
    }

    public int getTime() {
        return time;
    }

    public int getPosition() {
        return time;
    }

    public String getName() {
        return kind.getName();
    }

    public String getText() {
        return kind.getName();
    }

    public Color getColor() {
        return kind.getColor();
    }

    public BasicStroke getStroke() {
        // Kinds are compared by identity with INTERACTIVE; every other kind is drawn dashed.
        return kind == BOOKMARK ? SOLID : DASHED;
    }

    @Override
    public int compareTo(ProfilingCommand other) {
        // Only the time orders bookmarks, so two at the same time compare as 0 even when their
        // kinds differ.
        return Integer.compare(time, other.time);
    }
}
