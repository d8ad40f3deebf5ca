package com.zendeno.core.data.settings.selection;

/**
 * What an allocation view of the heap walker selects its objects by, which it hands on with its
 * selection step (passed around only).
 */
public interface SelectionType {
}
