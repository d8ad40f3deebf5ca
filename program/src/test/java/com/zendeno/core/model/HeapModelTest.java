package com.zendeno.core.model;

import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.ids.ReferenceIterator;
import com.zendeno.core.util.store.block.BlockFile;
import com.zendeno.core.util.store.cache.ObjectCache;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The heap model as the heap queries and the collection resolver use it.
 */
class HeapModelTest {
    /**
     * Every descriptor looks up its superclass in this shared table, so a superclass may be
     * declared after its subclass.
     */
    private final LongHashMap<ClassDescriptor> classes = new LongHashMap<ClassDescriptor>();

    /**
     * Fields come as name and type pairs, so an odd count runs past the array end.
     */
    private ClassDescriptor declare(long id, String name, Long superId, Object... fields) {
        ClassDescriptor c = new ClassDescriptor(classes);
        c.classObjectId = id;
        c.setName(name);
        c.setSuperClassId(superId);
        c.instanceFields = new ArrayList<FieldDescriptor>();
        for (int i = 0; i < fields.length; i += 2) {
            c.instanceFields.add(new FieldDescriptor(c, (String) fields[i], (Integer) fields[i + 1]));
        }
        c.initialized = true;
        classes.put(id, c);
        return c;
    }

    /**
     * Each field is given as "declaring class.field name", so hidden fields stay apart.
     */
    private static List<String> names(List<? extends FieldInfo> fields) {
        List<String> names = new ArrayList<String>();
        for (FieldInfo field : fields) {
            names.add(field.getDeclaringClass().getName() + "." + field.getName());
        }
        return names;
    }

    @Test
    void instanceFieldsAreTheClassFieldsThenTheSuperclassFields() {
        ClassDescriptor list = declare(3, "java.util.LinkedList", 2L, "size", 10, "first", 2);
        // the superclass is read after the subclass was asked for its fields
        assertEquals(Arrays.asList("java.util.LinkedList.size", "java.util.LinkedList.first"), names(list.getFields()));
        // Declared only after the subclass was already asked for its own fields.
        ClassDescriptor abstractList = declare(2, "java.util.AbstractList", 1L, "modCount", 10, "size", 10);
        declare(1, "java.lang.Object", null);
        assertEquals(Arrays.asList("java.util.LinkedList.size", "java.util.LinkedList.first",
            "java.util.AbstractList.modCount", "java.util.AbstractList.size"), names(list.getInstanceFields()));
        // Two own fields plus two inherited ones; both fields named "size" are counted.
        assertEquals(4, list.getFieldCount());
        // the nearest declaration hides the superclass field of the same name
        assertSame(list, list.getField("size").getDeclaringClass());
        assertSame(abstractList, list.getField("modCount").getDeclaringClass());
        assertNull(list.getField("last"));
        assertTrue(list.isInstanceOf("java.util.AbstractList"));

        // a field reference names the declaring class of the field at its index
        assertSame(abstractList, new ReferenceFormatter(ReferenceKind.INSTANCE_FIELD, 3, 0, 2).resolveClass(classes));
        // A static field reference names the owner class itself, whatever the index.
        assertSame(list, new ReferenceFormatter(ReferenceKind.STATIC_FIELD, 3, 0, 2).resolveClass(classes));
        // Indexes 0 and 1 are the subclass fields and 2 and 3 the inherited ones, so index 4 is
        // past the end.
        assertNull(new ReferenceFormatter(ReferenceKind.INSTANCE_FIELD, 3, 0, 4).resolveClass(classes));
        // the reference graph's label: the field at the index among the inherited fields, else the kind
        assertEquals("modCount", new ReferenceFormatter(ReferenceKind.INSTANCE_FIELD, 3, 0, 2).resolve(classes, null, null).getText());
        assertEquals("[1]", new ReferenceFormatter(ReferenceKind.CLASS_ARRAY_CONTENT, 3, 0, 1).resolve(classes, null, null).getText());

        // The kind follows the name: "[I" is an int array.
        assertEquals(ArrayType.INT_ARRAY, declare(4, "[I", 1L).getInstanceKind());
        assertEquals(ArrayType.OBJECT_ARRAY, declare(5, "[Ljava.lang.String", 1L).getInstanceKind());
        // An array of long arrays counts as an object array, since its elements are arrays.
        assertEquals(ArrayType.OBJECT_ARRAY, declare(6, "[[J", 1L).getInstanceKind());
        assertEquals(ArrayType.INSTANCE_OF_CLASS, list.getInstanceKind());
    }

    @Test
    void storedFieldsReadBackEqual() throws Exception {
        ClassDescriptor c = declare(1, "Holder", null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both fields go into one stream and must be read back in the same order.
        new FieldDescriptor(c, "referent", FieldInfo.OBJECT_TYPE).writeTo(new DataOutputStream(bytes));
        new FieldDescriptor(c, "count", 10).writeTo(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        FieldDescriptor referent = new FieldDescriptor(c, in);
        FieldDescriptor count = new FieldDescriptor(c, in);
        assertEquals(new FieldDescriptor(c, "referent", FieldInfo.OBJECT_TYPE), referent);
        assertTrue(referent.isReferent());
        assertFalse(count.isReference());
        // Type 10 reads back as the int signature "I".
        assertEquals("I", count.getSignature());
    }

    @Test
    void instanceIdsOfAClassSpanBlocks(@TempDir File dir) throws Exception {
        try (BlockFile blocks = BlockFile.create(new File(dir, "instances.dat"), 16, false)) {
            ClassDescriptor c = declare(1, "A", null);
            // A class without instances has no id list at all, not an empty one.
            assertNull(c.getInstanceIds());
            ObjectCache cache = new ObjectCache(2, blocks);
            for (int id = 100; id < 110; id++) {
                c.addInstance(id, cache);
            }
            assertEquals(10, c.getInstanceIds().size());
            // Iterating twice checks that a fresh iterator starts at the first id again.
            for (int pass = 0; pass < 2; pass++) {
                IntIterator ids = c.getInstanceIds().iterator();
                for (int id = 100; id < 110; id++) {
                    assertEquals(id, ids.next());
                }
                assertFalse(ids.hasNext());
            }
        }
    }

    private static ObjectEntry entry(int id) {
        return new ObjectEntry(id, ArrayType.INSTANCE_OF_CLASS, null, 16, 0);
    }

    private static List<Integer> ids(ReferenceIterator iterator) {
        List<Integer> ids = new ArrayList<Integer>();
        while (iterator.hasNext()) {
            ids.add(iterator.nextId());
        }
        return ids;
    }

    @Test
    void referenceGroupsKeepSetsListsOrCounts() {
        ReferenceGroup set = new ReferenceGroup(ReferenceKind.INSTANCE_FIELD, 3, 0, 1);
        ReferenceGroup list = new ReferenceGroup(ReferenceKind.INSTANCE_FIELD, 3, 0, 1);
        ReferenceGroup count = new ReferenceGroup(ReferenceKind.INSTANCE_FIELD, 3, 0, 1);
        for (int id : new int[] {5, 7, 5}) {
            set.addEntry(ReferenceGroup.Mode.SET, entry(id), null, null);
            list.addEntry(ReferenceGroup.Mode.LIST, entry(id), null, null);
            count.addEntry(ReferenceGroup.Mode.COUNT, entry(id), null, null);
        }
        // an object the query does not record is counted only
        set.addEntry(ReferenceGroup.Mode.SET, null, null, null);
        // The set keeps 5 and 7 once each, and the unrecorded object adds one to the count, giving
        // 3.
        assertEquals(3, set.getCount());
        assertEquals(3, list.getCount());
        assertEquals(3, count.getCount());
        // Counting mode keeps no ids, only the number.
        assertNull(count.getIdSource());

        // a refinement step takes the ids out and adds what it reaches
        com.zendeno.core.util.ids.IdSource input = list.getIdSource();
        // Taking the ids out leaves the group empty.
        assertEquals(0, list.getCount());
        // List mode keeps the duplicate 5 and the order of addition.
        assertEquals(Arrays.asList(5, 7, 5), ids(input.ids()));
        ReferenceGroup.release(input);
        list.addId(ReferenceGroup.Mode.SET, 9, null, null);
        list.addId(ReferenceGroup.Mode.SET, 9, null, null);
        // After the ids are released the group takes ids in set mode, so the second 9 is ignored.
        assertEquals(1, list.getCount());
        assertEquals(Arrays.asList(9), ids(list.getIdSource().ids()));
        set.close();
        // Closing the group leaves its count as it was.
        assertEquals(3, set.getCount());
    }

    @Test
    void keysOfVisitedReferencesMatchTheKeysKeptInMaps() {
        ClassDescriptor c = declare(3, "A", null, "next", FieldInfo.OBJECT_TYPE);
        InstanceObject holder = new InstanceObject(classes, c);
        // one ReferenceInfo is reused for every visit, so a map keeps a copy of its key
        ReferenceInfo pending = new ReferenceInfo();
        Map<ReferenceKey, String> groups = new HashMap<ReferenceKey, String>();
        // The copy is taken because the next set call changes the key that pending hands out.
        groups.put(new ReferenceKey().copyFrom(pending.set(ReferenceKind.INSTANCE_FIELD, 3, 0, 0, holder).getKey()), "field");
        pending.set(ReferenceKind.CLASS_ARRAY_CONTENT, 0, 0, 0, holder);
        Set<ReferenceKey> checks = new HashSet<ReferenceKey>(groups.keySet());
        // After pending was set to other values its key no longer equals the stored copy.
        assertFalse(checks.contains(pending.getKey()));
        assertTrue(checks.contains(pending.set(ReferenceKind.INSTANCE_FIELD, 3, 0, 0, holder).getKey()));
        // A formatter with the same kind and numbers finds the same entry, so equality and hash
        // agree across these key types.
        assertEquals("field", groups.get(new ReferenceFormatter(ReferenceKind.INSTANCE_FIELD, 3, 0, 0)));
        // The owner id is the second argument of the last set call.
        assertEquals(3, pending.getOwnerId());

        // keys tied to no class or object stand for the extra items, such as GC roots
        assertTrue(new ReferenceKey().set(ReferenceKind.JAVA_FRAME, 0, 0, 0).isActive());
        // The last set gave pending a class array content key, which is not active.
        assertFalse(pending.getKey().isActive());
        assertTrue(new ReferenceInfo(ReferenceKind.WEAK, 3, 0, 0, holder).isWeak());
        assertFalse(pending.isWeak());
    }

    /** A reference row names the holder's field; rows of the same field of other holders are one link. */
    @Test
    void referenceRowsNameTheFieldAndMatchTheSameLinkOfOtherHolders() {
        // "value" sits at index 0 and "next" at index 1.
        ClassDescriptor c = declare(3, "com.example.Node", null, "value", 10, "next", FieldInfo.OBJECT_TYPE);
        InstanceObject holder = new InstanceObject(classes, c);
        ReferenceInfo next = new ReferenceInfo(holder, ReferenceKind.INSTANCE_FIELD, 1);
        assertEquals("next", next.describe(null, null, null).getText());
        // An array slot is labelled by its index alone, so no holder is needed.
        assertEquals("[4]", new ReferenceInfo(ReferenceKind.CLASS_ARRAY_CONTENT, 0, 0, 4, null).describe(null, null, null).getText());

        InstanceObject other = new InstanceObject(classes, c);
        other.setIndex(7);
        // Holders at different indexes still give equivalent rows when the kind and field index
        // match.
        assertTrue(next.isEquivalent(new ReferenceInfo(other, ReferenceKind.INSTANCE_FIELD, 1)));
        // Index 0 names "value", another field, so the rows differ.
        assertFalse(next.isEquivalent(new ReferenceInfo(other, ReferenceKind.INSTANCE_FIELD, 0)));
        assertTrue(new ReferenceInfo(ReferenceKind.JAVA_FRAME, 0, 12, 2, holder).isGcRoot());
        assertFalse(next.isGcRoot());
    }

    @Test
    void classObjectsReferenceTheirStaticsConstantsInterfacesAndLoader() {
        ClassDescriptor c = declare(3, "A", null);
        c.staticFields = new ArrayList<FieldDescriptor>(Arrays.asList(
            new FieldDescriptor(c, "count", 10), new FieldDescriptor(c, "instance", FieldInfo.OBJECT_TYPE)));
        ClassObject object = new ClassObject(classes);
        object.classId = 3;
        object.objectId = 300;
        // the int static happens to hold the target's id
        object.getStaticValues().addAll(Arrays.asList(42L, 42L));
        object.getConstants().add(new ConstantEntry(42L));
        object.getInterfaces().add(new ObjectRef(7L));
        object.classLoader = new ObjectRef(42L);
        List<HeapReference> references = new ArrayList<HeapReference>();
        // Only references to id 42 are collected; the interface with id 7 is skipped.
        object.collectReferences(42, references);
        List<String> found = new ArrayList<String>();
        for (HeapReference reference : references) {
            found.add(reference.getKind() + " " + reference.getIndex());
            assertSame(object, reference.getItem());
        }
        // Static 0 holds 42 but is an int field, so only the object static at index 1 counts.
        assertEquals(Arrays.asList("static 1", "constant 0", "class loader 0"), found);

        // static values beyond the listed static fields are no references
        c.staticFields = new ArrayList<FieldDescriptor>(Arrays.asList(new FieldDescriptor(c, "instance", FieldInfo.OBJECT_TYPE)));
        references.clear();
        object.collectReferences(42, references);
        // With one listed object static only value 0 counts; value 1 has no field and is skipped.
        assertEquals(3, references.size());
        assertEquals(0, references.get(0).getIndex());

        // without field information every static value counts as a reference
        c.staticFields = null;
        references.clear();
        object.collectReferences(42, references);
        // Both static values now count, plus the constant and the class loader, giving 4.
        assertEquals(4, references.size());
        assertSame(c, object.getClassDescriptor());
        assertEquals(ArrayType.CONCRETE_CLASS, object.clone().getKind());
    }
}
