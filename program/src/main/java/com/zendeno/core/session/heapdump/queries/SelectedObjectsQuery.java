package com.zendeno.core.session.heapdump.queries;

import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.model.ObjectGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates a data set of the objects that the heap walker selected: given by id, with the small
 * objects that the given dominators hold, or the objects of the selected object groups.
 */
public class SelectedObjectsQuery extends IdSetRequest {

    public SelectedObjectsQuery(int dataSetIndex, Collection<Long> ids, Collection<Long> dominatorIds, IdType idType) {
        // The ids, id type and dominator ids are handed to the base class in a different order
        // than they are received here.
        super(dataSetIndex, ids, idType, dominatorIds);
    }

    /**
     * The objects of the groups, e.g. those of an inspection.
     *
     * @param classIds whether the groups' ids are class ids, whose class objects are selected
     */
    public SelectedObjectsQuery(int dataSetIndex, List<ObjectGroup> groups, boolean classIds) {
        // No dominator ids are given here. The flag picks CLASS_ID or ITEM_ID for every id in the
        // groups.
        super(dataSetIndex, idsOf(groups), classIds ? IdType.CLASS_ID : IdType.ITEM_ID);
    }

    /**
     * The ids of the groups' objects.
     */
    public static List<Long> idsOf(List<ObjectGroup> groups) {
        // The ids are concatenated in group order, and duplicates are kept: groups {1, 2} and {2,
        // 3} give [1, 2, 2, 3]. No groups give an empty list.
        List<Long> ids = new ArrayList<Long>();
        for (ObjectGroup group : groups) {
            ids.addAll(group.getObjectIds());
        }
        return ids;
    }
}
