package com.jidesoft.grid;

/**
 * Stand-in for the commercial JIDE grid's expandable row (jide-oss lacks it): a row with children.
 */
public interface ExpandableRow extends Row, Expandable {
}
