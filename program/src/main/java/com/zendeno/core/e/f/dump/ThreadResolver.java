/*
 * Builds a ThreadInfo for one thread object and reports its state from the heap. resolveThread
 * finds where the name, group and threadStatus fields sit in the thread's instance field list. It
 * uses those positions to read the object's values and resolve the name and group name, then
 * registers the ThreadInfo in the analyzer's thread map. Group names are kept in a per-resolver
 * cache keyed by group object id, so threads that share a group resolve it once. Both resolvers
 * catch any Throwable and fall back to a fixed string, so a bad record does not stop thread
 * resolution.
 */
package com.zendeno.core.e.f.dump;

import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.InstanceObject;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.util.collections.maps.IntMap;
import com.zendeno.core.util.collections.maps.IntHashMap;

import java.io.IOException;

/**
 * Builds ThreadInfo from thread objects and caches group names by object id.
 */
public class ThreadResolver
{
    /**
     * The `"system"` check compares by reference against this constant, so only this very instance
     * counts as the placeholder.
     */
    private static final String UNKNOWN_GROUP_NAME = "<unknown group>";
    private final com.zendeno.core.analysis.hprof.HprofAnalyzer heap;
    /**
     * Holds resolved names and also the placeholder or "system" results, so a repeated id never
     * reaches the heap again.
     */
    private IntMap<String> groupNames = new IntHashMap<>();

    public ThreadResolver(com.zendeno.core.analysis.hprof.HprofAnalyzer heap)
    {
        this.heap = heap;
    }

    public ThreadState resolveThread(int threadId, long offset) throws IOException
    {

        HeapObject tinfo = heap.getObject(threadId);


        // -1 marks a field that was not found; each later step checks for it before indexing into
        // the values.
        int name = -1, gid = -1, state=-1;

        // Finds the indexes of name, group and threadStatus, but only for fields declared by
        // java.lang.Thread, so a subclass's own same-named fields are ignored.
        if (tinfo.getClassDescriptor() != null)
        {
            // The index i found here is later used on tinfo.getValues(), so position i in the
            // field list must match position i in the values list.
            for (int i = 0; i < tinfo.getClassDescriptor().getInstanceFields().size(); i++)
            {
                FieldDescriptor field = tinfo.getClassDescriptor().getInstanceFields().get(i);

                ClassDescriptor cd = field.getDeclaringClass();

                if (cd != null && "java.lang.Thread".equals(cd.getName()))
                {
                    if ("name".equals(field.getName()))
                    {
                        name = i;
                    }
                    else if ("group".equals(field.getName()))
                    {
                        gid = i;
                    }
                    else if("threadStatus".equals(field.getName()))
                    {
                        state = i;
                    }
                }

            }
        }

        // The name and group are resolved before the ThreadInfo is built; either falls back to a
        // fixed string when its field index is -1.
        ThreadInfo ti = new ThreadInfo(Long.valueOf(offset), resolveThreadName(tinfo, name), resolveGroupName(tinfo, gid));

        // The thread is registered even when its state cannot be resolved.
        heap.getThreadMap().put(ti.getThreadId(), ti);

        if(state>-1)
        {
            // A non-Integer status value gives a null state.
            Object threadState = tinfo.getValues().get(state);
            if(threadState instanceof Integer)
                return ThreadState.fromStatus(((Integer)threadState));
        }

        // Reached when threadStatus was not found or its value was not an Integer.
        return null;
    }

    private String resolveGroupName(HeapObject finfo, int gid)
    {
        try
        {
            if (gid > -1)
            {

                Object groupId = finfo.getValues().get(gid);

                // A missing group field, or a value that is not a Long, falls through to the empty
                // name at the end.
                if (groupId instanceof Long)
                {
                    // Object ids are narrowed to int; an id of -1 means null and gives an empty
                    // name.
                    int groupObjectId = ((Long) groupId).intValue();

                    if(groupObjectId==-1)
                        return "";

                    // A cache hit returns at once, including a cached placeholder or "system".
                    String groupName = groupNames.get(groupObjectId);

                    if(groupName!=null)
                        return groupName;


                    // The placeholder is cached too, so a group is looked up only once.
                    groupName = UNKNOWN_GROUP_NAME;
                    boolean rootGroup = false;

                    HeapObject ginfo = heap.getObject(groupObjectId);

                    // Objects that are not ThreadGroup instances keep the placeholder, which is
                    // then cached under this id.
                    if(ginfo instanceof InstanceObject && ginfo.getClassDescriptor() !=null
                            && "java.lang.ThreadGroup".equals(ginfo.getClassDescriptor().getName()))
                    {
                        for (int fIndex = 0; fIndex < ginfo.getClassDescriptor().getInstanceFields().size(); fIndex++)
                        {
                            FieldDescriptor field = ginfo.getClassDescriptor().getInstanceFields().get(fIndex);

                            ClassDescriptor cd = field.getDeclaringClass();

                            if (cd != null && "java.lang.ThreadGroup".equals(cd.getName()))
                            {
                                if ("name".equals(field.getName()))
                                {
                                    Object nameOid = ginfo.getValues().get(fIndex);

                                    if(nameOid instanceof Long)
                                    {
                                        int nameOidInt = ((Long) nameOid).intValue();

                                        if(nameOidInt!=-1)
                                        {
                                            String str = heap.getStringCache().lookup(nameOidInt);

                                            // The strings are compared by reference, so only the
                                            // cache's own "[ERROR]" instance is rejected.
                                            if(str!=null && str!="[ERROR]")
                                                groupName = str;
                                            // The loop stops once a non-null name id has been
                                            // looked up, whether or not the lookup gave a usable
                                            // string. A "parent" field that comes after "name" in
                                            // the list is then never read, and the group cannot
                                            // become "system".
                                            break;
                                        }
                                    }

                                }
                                else if("parent".equals(field.getName()))
                                {

                                    Object parentGroupObjectId = ginfo.getValues().get(fIndex);

                                    if(parentGroupObjectId instanceof Long)
                                    {
                                        int parentGroupObjectIdInt = ((Long)parentGroupObjectId).intValue();

                                        // A group with no parent counts as a root group.
                                        if(parentGroupObjectIdInt==-1)
                                            rootGroup = true;
                                    }

                                }
                            }
                        }

                    }

                    // Reference comparison: the group is named "system" only if no real name
                    // replaced the placeholder.
                    if(rootGroup && groupName==UNKNOWN_GROUP_NAME)
                        groupName = "system";

                    groupNames.put(groupObjectId,groupName);
                    return groupName;

                }

            }
        }
        catch (Throwable ignore)
        {
            // A failure is not cached, so the same group is looked up again on the next call and
            // returns "" each time until it succeeds.
            ignore.printStackTrace();
        }

        return "";
    }

    private String resolveThreadName(HeapObject finfo, int nid) throws IOException
    {
        try
        {
            if (nid > -1)
            {
                Object threadVarName = finfo.getValues().get(nid);

                if (threadVarName instanceof Long)
                {
                    int objectId = ((Long) threadVarName).intValue();

                    // Unlike the group case, a null name reference gives "<unknown>" rather than
                    // an empty string.
                    if(objectId==-1)
                        return "<unknown>";

                    HeapObject strinfo = heap.getObject(objectId);

                    // name is stored as an array object
                    if (strinfo instanceof ArrayObject)
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each array element is appended through its string form. For example, the
                        // elements 'm', 'a', 'i', 'n' give "main".
                        for (Object array : strinfo.getValues())
                        {
                            stringBuilder.append(array);
                        }

                        return stringBuilder.toString();
                    }
                    else if(strinfo instanceof InstanceObject && strinfo.getClassDescriptor()!=null  &&
                                "java.lang.String".equals(strinfo.getClassDescriptor().getName()))
                    {
                        // String instances are read through the analyzer's string cache, using the
                        // narrowed int id.
                        return heap.getStringCache().lookup(objectId);
                    }
                }

            }
        }
        catch (Throwable ignore)
        {
            ignore.printStackTrace();
        }

        // Also returned when the name field is absent, its value is not a Long, the object is
        // neither an array nor a String, or any step throws.
        return "<unknown>";
    }

}
