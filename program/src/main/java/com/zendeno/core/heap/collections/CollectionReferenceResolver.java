/*
 * Lists what standard Java collections in a heap snapshot hold, and links an object found inside a
 * collection's internal nodes back to the collection that owns it. visitContents picks a walker by
 * class name (array list, linked list, hash table, tree map or set). Each walker reports ids to an
 * ObjectVisitor, with a flag set for map keys. resolveParentReference climbs referrer links from a
 * node or entry up to the owning list or map. It records that owner's stored address in the shared
 * visited set, and visitContents later reads that set to decide whether to look through
 * superclasses. Field values are read by name through ReferenceCallback visits on the snapshot,
 * with -1 meaning the field was absent or unset.
 */
package com.zendeno.core.heap.collections;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.analysis.util.IntStack;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceFormatter;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.session.heap.query.QueryRequest;
import com.zendeno.core.util.collections.ReferenceIterator;
import com.zendeno.core.util.collections.lists.NodeProperties;
import com.zendeno.core.util.collections.graph.NodePropertiesImpl;
import com.zendeno.core.util.collections.sets.LongArraySet;
import com.zendeno.core.util.collections.sets.LongSet;
import com.zendeno.core.util.collections.sets.LongVisitedSet;
import com.zendeno.core.util.collections.sets.VisitedSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CollectionReferenceResolver {

  private static final String LINKED_LIST_CLASS = "java.util.LinkedList";
  private static final String TREE_MAP_CLASS = "java.util.TreeMap";
  private static final String TREE_MAP_ENTRY_CLASS = "java.util.TreeMap$Entry";
  private static final String CONCURRENT_HASH_MAP_CLASS = "java.util.concurrent.ConcurrentHashMap";
  private static final String CONCURRENT_HASH_MAP_TREE_NODE_CLASS = "java.util.concurrent.ConcurrentHashMap$TreeNode";
  private static final String CONCURRENT_HASH_MAP_TREE_BIN_CLASS = "java.util.concurrent.ConcurrentHashMap$TreeBin";
  private static final String CONCURRENT_HASH_MAP_HASH_ENTRY_CLASS = "java.util.concurrent.ConcurrentHashMap$HashEntry";
  private static final String WEAK_HASH_MAP_ENTRY_CLASS = "java.util.WeakHashMap$Entry";
  private static final String PROPERTIES_CLASS = "java.util.Properties";
  /**
   * Instances of these classes are walked as hash tables by visitMap; a Properties object is first
   * redirected to its map field when it has one.
   */
  private static final Set<String> MAP_CLASSES = new HashSet<>(Arrays.asList("java.util.HashMap",
    "java.util.Hashtable", "java.util.LinkedHashMap", "java.util.Properties", "java.util.WeakHashMap",
    "java.util.concurrent.ConcurrentHashMap"));
  /**
   * Entry classes whose key or value fields resolveParentReference maps back to the owning map as
   * MAP_KEY or MAP_VALUE references.
   */
  private static final Set<String> MAP_ENTRY_CLASSES = new HashSet<>(Arrays.asList("java.util.HashMap$Node",
    "java.util.HashMap$TreeNode", "java.util.HashMap$Entry", "java.util.Hashtable$Entry",
    "java.util.LinkedHashMap$Entry", "java.util.TreeMap$Entry", "java.util.MapEntry",
    "java.util.concurrent.ConcurrentHashMap$TreeNode", "java.util.concurrent.ConcurrentHashMap$Node",
    "java.util.concurrent.ConcurrentHashMap$HashEntry"));
  /**
   * One-element set so findFieldInClasses can test for a TreeMap root field with the same lookup
   * the hash maps use.
   */
  private static final Set<String> TREE_MAP_SET = Collections.singleton(TREE_MAP_CLASS);
  private static final String ROOT_FIELD = "root";
  private static final String VALUE_FIELD = "value";
  private static final String KEY_FIELD = "key";
  private static final String VAL_FIELD = "val";
  private static final String REFERENT_FIELD = "referent";
  /**
   * Field names accepted on a map entry by findFieldInClassesAny; "val" is the value field of
   * ConcurrentHashMap nodes.
   */
  private static final String[] KEY_VALUE_FIELDS = { KEY_FIELD, VALUE_FIELD, VAL_FIELD };
  /**
   * Order matters: visitLinkedList tests index 0 (header ring), then 1 (null-terminated chain from
   * first), then 2 (voidLink ring), and uses the first one present.
   */
  private static final String[] LIST_LINK_FIELDS = { "header", "first", "voidLink" };
  /**
   * Indices 0 and 1 name an array of bucket entries; index 2 names an array of segments, each with
   * its own table.
   */
  private static final String[] TABLE_FIELDS = { "table", "elementData", "segments" };
  /**
   * Shared scratch array that findFieldInClasses overwrites on every call, so its contents are
   * only valid during that call.
   */
  private String[] singleFieldNames = new String[1];
  /**
   * Stored addresses of collections that resolveParentReference has returned as parents;
   * visitContents walks superclasses for implicit keys only for objects listed here.
   */
  private LongSet visited = new LongArraySet();

  /**
   * Returns the id of the object referenced by the field called name, or -1 when the object has no
   * such field or it was not reported.
   */
  private int findFieldIndex(int objectId, String name) throws IOException {
    return findFieldIndices(objectId, name)[0];
  }

  /**
   * Ids read from one bucket node by readTreeLinks; -1 means the field was not found, and
   * isHashEntry stays false for tree bins so they are followed but not reported.
   */
  private static class TreeNodeLinks {
    int keyIndex = -1;
    int valueIndex = -1;
    int nextIndex = -1;
    boolean isHashEntry = false;
  }

  /**
   * For a TreeBin of either map, only "first" is kept, as nextIndex, so the chain walker steps
   * into the bin's node list. Any other object is treated as an entry: key or referent goes to
   * keyIndex, value or val to valueIndex, and next to nextIndex. For example, a HashMap$Node with
   * key 5, value 8 and next 12 yields keyIndex 5, valueIndex 8 and nextIndex 12.
   */
  private TreeNodeLinks readTreeLinks(int objectId) throws IOException {
    final TreeNodeLinks links = new TreeNodeLinks();
    snapshot.setObjectValue(objectId, new ReferenceCallback() {
      ArrayList<FieldInfo> fields;
      private boolean isTreeBin;

      @Override
      public boolean shouldVisit(ObjectEntry obj) throws IOException {
        // Without a class descriptor, fields stays null and shouldVisit returns false, so all
        // links keep their -1 defaults.
        if (obj.getClassDescriptor() != null) {
          fields = obj.getClassDescriptor().getFields();

          if (obj.getClassDescriptor().getName().equals(CONCURRENT_HASH_MAP_TREE_BIN_CLASS) ||
            obj.getClassDescriptor().getName().equals("java.util.HashMap$TreeBin"))
          {
            isTreeBin = true;
          }
        }
        return fields != null;
      }

      @Override
      public boolean visitField(int referencedObjectId, int fieldIndex,
        boolean flag) throws IOException
      {
        String name = fields.get(fieldIndex).getName();

        if (isTreeBin) {
          if (name.equals("first")) {
            links.nextIndex = referencedObjectId;
          }
        }
        else {
          // Set when any field of a non-bin object is reported, which lets visitTableEntries tell
          // real entries from bins.
          links.isHashEntry = true;
          if (isKeyField(name)) {
            links.keyIndex = referencedObjectId;
          }
          else if (isValueField(name)) {
            links.valueIndex = referencedObjectId;
          }
          else if (name.equals("next")) {
            links.nextIndex = referencedObjectId;
          }
        }
        return true;
      }
    });

    return links;
  }

  private static boolean isValueField(String name) {
    return name.equals(VALUE_FIELD) || name.equals(VAL_FIELD);
  }

  private static boolean isKeyField(String name) {
    // referent counts as a key because a WeakHashMap entry holds its key as the weak reference's
    // referent.
    return name.equals(KEY_FIELD) || name.equals(REFERENT_FIELD);
  }

  /**
   * Makes one pass over the object's reference fields and stores each referenced id in the slot of
   * the matching name. Names that never match stay -1, and if a name occurs twice in the class
   * hierarchy, the last field reported wins. For example, names ("item", "next") on a node with
   * item 7 and next 9 give [7, 9].
   */
  private int[] findFieldIndices(int objectId, final String... names) throws IOException {
    final int[] indices = new int[names.length];
    for (int i = 0; i < indices.length; i++) {
      indices[i] = -1;
    }
    snapshot.setObjectValue(objectId, new ReferenceCallback() {
      ArrayList<FieldInfo> fields;

      @Override
      public boolean shouldVisit(ObjectEntry obj) throws IOException {
        fields = obj.getClassDescriptor().getFields();
        return fields != null;
      }

      @Override
      public boolean visitField(int referencedObjectId, int fieldIndex,
        boolean flag) throws IOException
      {
        String name = fields.get(fieldIndex).getName();
        for (int i = 0; i < names.length; i++) {
          if (names[i].equals(name)) {
            indices[i] = referencedObjectId;
          }
        }
        return true;
      }
    });
    return indices;
  }

  /**
   * Reports every referenced id as a non-key; used for object arrays and for the backing arrays of
   * ArrayList and Vector.
   */
  private void visitReferences(int objectId, final ObjectVisitor visitor) throws IOException {
    snapshot.setObjectValue(objectId, new ReferenceCallback() {
      @Override
      public boolean visitField(int referencedObjectId, int fieldIndex, boolean flag)
        throws IOException
      {
        visitor.visit(referencedObjectId, /* explicitKey */ false);
        return true;
      }
    });
  }

  /**
   * Handles three node layouts. The header and voidLink layouts are sentinel rings: the walk
   * starts at the sentinel's next node and stops on returning to the sentinel. The first layout is
   * a chain that ends at -1. Each node's element, item or data field is reported as a non-key.
   */
  private void visitLinkedList(int objectId, ObjectVisitor visitor) throws IOException {
    int[] listIds = findFieldIndices(objectId, LIST_LINK_FIELDS);

    if (listIds[0] != -1) {
      for (int nodeId = findFieldIndex(listIds[0], "next"); nodeId != listIds[0];) {
        int[] nodeIds = findFieldIndices(nodeId, "element", "next");
        visitor.visit(nodeIds[0], false);
        nodeId = nodeIds[1];
      }
    }
    else if (listIds[1] != -1) {
      for (int nodeId = listIds[1]; nodeId != -1;) {
        int[] nodeIds = findFieldIndices(nodeId, "item", "next");
        visitor.visit(nodeIds[0], false);
        nodeId = nodeIds[1];
      }
    }
    else if (listIds[2] != -1) {
      for (int nodeId = findFieldIndex(listIds[2], "next"); nodeId != listIds[2]; ) {
        int[] nodeIds = findFieldIndices(nodeId, "data", "next");
        visitor.visit(nodeIds[0], false);
        nodeId = nodeIds[1];
      }
    }
  }

  /**
   * Uses the first table field present, in TABLE_FIELDS order; a segmented map is walked one
   * segment table at a time.
   */
  private void visitMap(int objectId, final ObjectVisitor visitor) throws IOException {
    int[] indices = findFieldIndices(objectId, TABLE_FIELDS);

    if (indices[0] != -1) {
      visitTableEntries(visitor, indices[0]);
    }
    else if (indices[1] != -1) {
      visitTableEntries(visitor, indices[1]);
    }
    else if (indices[2] != -1) {
      // Every element of the segments array is taken as a segment, and its own table field is
      // walked.
      snapshot.setObjectValue(indices[2], new ReferenceCallback() {
        @Override
        public boolean visitField(int segmentId, int i, boolean flag) throws IOException {
          visitTableEntries(visitor, findFieldIndex(segmentId, "table"));
          return true;
        }
      });
    }
  }

  /**
   * For each array slot, follows the chain through nextIndex and reports each entry's key as
   * explicit and its value as non-explicit. A slot holding a tree bin B with first T1, where
   * T1.next is T2, reports nothing for B, then T1 and T2, and stops when nextIndex is -1.
   */
  private void visitTableEntries(final ObjectVisitor visitor, int id) throws IOException {
    snapshot.setObjectValue(id, new ReferenceCallback() {
      VisitedSet seen = new LongVisitedSet();

      @Override
      public boolean visitField(int arrayId, int i, boolean flag) throws IOException {
        int nodeId = arrayId;
        // seen is reset per slot, so it only stops a cycle inside one chain; it does not
        // deduplicate across slots.
        seen.clear();
        for (; nodeId != -1 && seen.add(nodeId); ) {
          TreeNodeLinks links = readTreeLinks(nodeId);
          if (links.isHashEntry) {
            visitor.visit(links.keyIndex, true);
            visitor.visit(links.valueIndex, false);
          }
          nodeId = links.nextIndex;
        }
        return true;
      }
    });
  }

  /**
   * rootId is the map object; its root field is the top node, and an empty map (root -1) reports
   * nothing. The tree is walked depth-first with an explicit stack. Whether nodes hold keys and
   * values arrays or single key and value fields is decided once, from the class of the root node.
   */
  private void visitTreeMap(int rootId, ObjectVisitor visitor) throws IOException {
    boolean isClassicMap = false;
    IntStack stack = new IntStack();
    int id = findFieldIndex(rootId, ROOT_FIELD);

    if (id != -1) {
      stack.push(id);
      ClassDescriptor entry = snapshot.getEntry(id).getClassDescriptor();
      isClassicMap = entry.getName().equals("java.util.TreeMap$Node");
    }

    while (!stack.isEmpty()) {
      id = stack.pop();

      int[] ids = isClassicMap
        ? findFieldIndices(id, "keys", "values", "left", "right")
        : findFieldIndices(id, "key", "value", "left", "right");

      if (isClassicMap) {
        // Each element of the node's keys array is reported as an explicit key, and each element
        // of its values array as a value.
        snapshot.setObjectValue(ids[0], new ReferenceCallback() {
          @Override
          public boolean visitField(int keyId, int i, boolean flag) throws IOException {
            visitor.visit(keyId, true);
            return true;
          }
        });
        snapshot.setObjectValue(ids[1], new ReferenceCallback() {
          @Override
          public boolean visitField(int keyId, int i, boolean flag) throws IOException {
            visitor.visit(keyId, false);
            return true;
          }
        });
      }
      else {
        visitor.visit(ids[0], true);
        visitor.visit(ids[1], false);
      }

      // Children are pushed right after left, so the right subtree is popped and visited first;
      // the order is not sorted key order.
      if (ids[2] != -1) {
        stack.push(ids[2]);
      }
      if (ids[3] != -1) {
        stack.push(ids[3]);
      }
    }
  }

  /**
   * Returns the first non -1 value in the order of fieldNames, not field order. For example,
   * ("elementData", "array") with elementData absent and array holding 12 gives 12; the result is
   * -1 when none is set.
   */
  private int findFirstFieldValue(int rootId, String... fieldNames) throws IOException {
    for (int id: findFieldIndices(rootId, fieldNames)) {
      if (id != -1) {
        return id;
      }
    }

    return -1;
  }

  /**
   * Instances are matched by class name through visitKnownContainer. Object arrays report every
   * element, and objects of any other kind report nothing.
   */
  public void visitContents(int rootId, boolean implicitKeys, ObjectVisitor visitor) throws IOException {
    final ObjectEntry entry = snapshot.getEntry(rootId);

    if (entry.getKind() == ArrayType.INSTANCE_OF_CLASS) {
      ClassDescriptor classInfo = entry.getClassDescriptor();

      // superclasses are only examined for implicit keys of a collection that was recorded before
      boolean implicit = implicitKeys && visited.contains(snapshot.createItem(entry, false).getStoredAddress());

      // Stops at the first class that visitKnownContainer recognises. When implicit is false it
      // also stops after the object's own class, so a subclass of HashMap is only walked through
      // its superclass if it was recorded in visited.
      for (; classInfo != null && !classInfo.getName().equals("java.lang.Object"); classInfo = classInfo.getSuperclass()) {
        if (visitKnownContainer(rootId, classInfo.getName(), visitor) || !implicit) {
          break;
        }
      }
    }
    else if (entry.getKind() == ArrayType.OBJECT_ARRAY) {
      visitReferences(rootId, visitor);
    }
  }

  /**
   * Returns true when className names a supported container and its contents were walked. Sets are
   * walked through their backing map, with MarkedOnlyVisitor so that the map keys come out as
   * plain elements and the placeholder values are dropped.
   */
  private boolean visitKnownContainer(int rootId, String className, ObjectVisitor visitor) throws IOException {
    if (className.equals("java.util.ArrayList") || className.equals("java.util.Vector")) {
      // ArrayList and Vector keep their elements in an object array under one of these two field
      // names.
      int id = findFirstFieldValue(rootId, "elementData", "array");
      visitReferences(id, visitor);
      return true;
    }
    else if (className.equals(LINKED_LIST_CLASS)) {
      visitLinkedList(rootId, visitor);
      return true;
    }
    else if (className.equals(TREE_MAP_CLASS)) {
      visitTreeMap(rootId, visitor);
      return true;
    }
    else if (className.equals("java.util.HashSet") || className.equals("java.util.LinkedHashSet")) {
      int id = findFirstFieldValue(rootId, "map", "backingMap");
      visitMap(id, new MarkedOnlyVisitor(visitor));
      return true;
    }
    else if (className.equals("java.util.TreeSet")) {
      int id = findFirstFieldValue(rootId, "m", "backingMap");
      visitTreeMap(id, new MarkedOnlyVisitor(visitor));
      return true;
    }
    else if (MAP_CLASSES.contains(className)) {
      // A Properties object with a map field delegates to that inner map; otherwise the Properties
      // object itself is searched for a table.
      if (className.equals(PROPERTIES_CLASS)) {
        int id = findFieldIndex(rootId, "map");
        if (id != -1) {
          rootId = id;
        }
      }

      visitMap(rootId, visitor);
      return true;
    }

    return false;
  }

  /**
   * Map keys (mark true) are added only when outgoing references are requested. Values and list or
   * array elements are added only when incoming ones are. A -1 id from an absent field is always
   * skipped.
   */
  public DataSet findContentReferences(QueryRequest request) throws IOException {
    DataSet result = snapshot.createDataSet(true);
    visitContents(request.getRootId(), false, new ObjectVisitor() {
      @Override
      public void visit(int id, boolean mark) throws IOException {
        if (id != -1 && ((request.isIncludeOutgoing() && mark) || (request.isIncludeIncoming() && !mark))) {
          result.add(snapshot.getEntry(id), id);
        }
      }
    });
    return result;
  }

  /**
   * Matches a reference from an instance field of an inner LinkedList class (name starting with
   * "java.util.LinkedList$") whose field at the formatter's index is element, item or data.
   */
  private FieldInfo findElementField(ReferenceFormatter formatter) {
    return findFieldByClassName(formatter, "java.util.LinkedList$", true, "element", "item", "data");
  }

  /**
   * If the reference is a LinkedList's header, first or voidLink field, it announces a pair with a
   * null key and a COLLECTION_CONTENT value, then walks the list only if visitPair returns true.
   * With implicitKeys, a map table field or a TreeMap root field gets a MAP_KEY and MAP_VALUE
   * pair, and then the matching walker runs.
   */
  public void visitPairs(ReferenceInfo reference, PairVisitor visitor, boolean implicitKeys) throws IOException {
    FieldInfo fieldInfo = findFieldByClassName(reference.getFormatter(), "java.util.LinkedList", false, LIST_LINK_FIELDS);

    if (fieldInfo != null) {
      if (visitor.visitPair(null,
        new ReferenceFormatter(ReferenceKind.COLLECTION_CONTENT, reference.getOwnerId(), 0L, 0))) {
        visitLinkedList((int) reference.getObject().getId(), visitor);
      }
    }
    else if (implicitKeys) {
      fieldInfo = findFieldInClassesAny(reference.getFormatter(), MAP_CLASSES, TABLE_FIELDS);

      if (fieldInfo != null) {
        if (visitor.visitPair(
          new ReferenceFormatter(ReferenceKind.MAP_KEY, reference.getOwnerId(), 0L, 0),
          new ReferenceFormatter(ReferenceKind.MAP_VALUE, reference.getOwnerId(), 0L, 0))) {
          visitMap((int) reference.getObject().getId(), visitor);
        }
      }
      else if ((fieldInfo = findFieldInClasses(reference.getFormatter(), TREE_MAP_SET, "root")) != null) {
        if (visitor.visitPair(
          new ReferenceFormatter(ReferenceKind.MAP_KEY, reference.getOwnerId(), 0L, 0),
          new ReferenceFormatter(ReferenceKind.MAP_VALUE, reference.getOwnerId(), 0L, 0))) {
          visitTreeMap((int) reference.getObject().getId(), visitor);
        }
      }
    }
  }

  /**
   * Maps a reference that comes from a collection's internal node onto the collection itself. On
   * success it returns a new ReferenceInfo whose object is the owning list or map. Otherwise it
   * returns the same reference instance, which callers detect by identity.
   */
  public ReferenceInfo resolveParentReference(ReferenceInfo reference, boolean implicitKeys) throws IOException {
    FieldInfo elem = findElementField(reference.getFormatter());

    if (elem != null) {
      ClassDescriptor classDescriptor = elem.getType();
      // next is the field followed from node to node while climbing referrers toward the list.
      FieldInfo field = classDescriptor.getField("next");

      if (field != null) {
        // Climbs from the element's object through referrers whose next field points at it, until
        // a LinkedList instance refers to the current object.
        int id = findObjectReferencing((int) reference.getObject().getId(), LINKED_LIST_CLASS, field);

        if (id != -1) {
          HeapObject item = snapshot.createItem(snapshot.getEntry(id), false);
          // Recording the owner lets a later visitContents call with implicitKeys look through its
          // superclasses.
          visited.add(item.getStoredAddress());
          return new ReferenceInfo(
            ReferenceKind.COLLECTION_CONTENT, item.getClassDescriptor().getId(),
            0L, 0,
            item);
        }
      }
    }
    else if (implicitKeys) {
      ClassDescriptor declaringClass = snapshot.getClasses().get(reference.getFormatter().getClassId());
      FieldInfo reffieldInfo = null;

      // WeakHashMap entries keep the key in referent, so that name is accepted alongside value.
      if (declaringClass != null && declaringClass.getName().equals(WEAK_HASH_MAP_ENTRY_CLASS)) {
        reffieldInfo = findFieldByName(reference.getFormatter(), declaringClass, REFERENT_FIELD, VALUE_FIELD);
      }
      else {
        reffieldInfo = findFieldInClassesAny(reference.getFormatter(), MAP_ENTRY_CLASSES, KEY_VALUE_FIELDS);
      }

      if (reffieldInfo != null && declaringClass != null) {
        // The owning class name is the part before the first '$', e.g. "java.util.TreeMap$Entry"
        // gives "java.util.TreeMap"; no '$' means no owner can be derived.
        int dollarIndex = declaringClass.getName().indexOf('$');

        // TreeMap entries are climbed through parent nodes' left or right fields until a TreeMap
        // instance refers to the current node.
        if (declaringClass.isInstanceOf(TREE_MAP_ENTRY_CLASS)) {
          FieldInfo left = declaringClass.getField("left");
          FieldInfo right = declaringClass.getField("right");

          if (left != null && right != null && dollarIndex > -1) {
            int id = findObjectReferencing((int) reference.getObject().getId(),
                declaringClass.getName().substring(0, dollarIndex), left, right);
            if (id != -1) {
              HeapObject item = snapshot.createItem(snapshot.getEntry(id), false);
              visited.add(item.getStoredAddress());

              // Only a field named exactly value yields MAP_VALUE here; any other accepted name
              // yields MAP_KEY.
              return new ReferenceInfo(reffieldInfo.getName().equals(VALUE_FIELD)
                  ? ReferenceKind.MAP_VALUE : ReferenceKind.MAP_KEY,
                item.getClassDescriptor().getId(),
                0L, 0,
                item);
            }
          }
        }
        else {
          // Hash entries are climbed through next links to the bucket array that holds the chain
          // head, and from there to the owning map.
          FieldInfo next = declaringClass.getField("next");

          if (next != null && dollarIndex > -1) {
            String holderClass = declaringClass.getName().substring(0, dollarIndex);
            int id = (int) reference.getObject().getId();

            if (CONCURRENT_HASH_MAP_TREE_NODE_CLASS.equals(declaringClass.getName())) {
              // for tree nodes the search starts at the enclosing tree bin
              id = findObjectReferencing(id, CONCURRENT_HASH_MAP_TREE_BIN_CLASS, next);
            }

            // "[L" makes findObjectReferencing accept any object array as the match.
            int arrayId = findObjectReferencing(id, "[L", next);

            if (arrayId != -1) {
              // In the segmented ConcurrentHashMap layout, the bucket array belongs to a Segment,
              // which sits in the segments array; the holder is then searched from that array.
              if (declaringClass.getName().equals(CONCURRENT_HASH_MAP_HASH_ENTRY_CLASS)) {
                int segmentId = findObjectReferencing(arrayId, CONCURRENT_HASH_MAP_CLASS + "$Segment");

                if (segmentId != -1) {
                  arrayId = findObjectReferencing(segmentId, "[L");
                }
              }

              // The owning map is a direct referrer of the array that is an instance of the outer
              // class.
              id = findObjectReferencing(arrayId, holderClass);

              if (id != -1) {
                HeapObject item = snapshot.createItem(snapshot.getEntry(id), false);
                visited.add(item.getStoredAddress());

                return new ReferenceInfo(isValueField(reffieldInfo.getName())
                  ? ReferenceKind.MAP_VALUE : ReferenceKind.MAP_KEY,
                  item.getClassDescriptor().getId(),
                  0L, 0,
                  item);
              }
            }
            else {
              // Walk up from the HashMap$TreeNode to its HashMap$TreeBin, then to the
              // node array holding that bin and finally to the HashMap owning the array.
              MatchedEntry treeNode = findMatchingEntry((int) reference.getObject().getId(),
                "java.util.HashMap$TreeNode", /* matchSubclasses */ false, "entry");

              // treeNode is a HashMap$TreeNode whose entry field refers to the object; it is null
              // when no such referrer exists, and the search stops.
              if (treeNode != null) {
                FieldInfo left = treeNode.classInfo.getField("left");
                FieldInfo right = treeNode.classInfo.getField("right");

                if (left != null && right != null) {
                  // Climbs from the tree node through left or right links of parent nodes until a
                  // TreeBin refers to the current node.
                  int bin = findObjectReferencing(treeNode.objectId, "java.util.HashMap$TreeBin", left, right);

                  if (bin != -1) {
                    // With fieldName null, any object array that directly refers to the bin is
                    // accepted as its bucket array.
                    MatchedEntry array = findMatchingEntry(bin, "[L", /* matchSubclasses */ false, null);

                    if (array != null) {
                      // matchSubclasses is true here, so maps whose class extends HashMap also
                      // match, provided their table field refers to the array.
                      MatchedEntry mapEntry = findMatchingEntry(array.objectId, "java.util.HashMap",
                        /* matchSubclasses */ true, "table");
                      if (mapEntry != null) {
                        HeapObject item = snapshot.createItem(snapshot.getEntry(mapEntry.objectId), false);
                        visited.add(item.getStoredAddress());

                        return new ReferenceInfo(isValueField(reffieldInfo.getName())
                          ? ReferenceKind.MAP_VALUE : ReferenceKind.MAP_KEY,
                          item.getClassDescriptor().getId(),
                          0L, 0,
                          item);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    return reference;
  }

  /**
   * Replaces, in place, each reference that resolves to a linked-list owner; implicitKeys is
   * false, so map entries are left as they are. New values are collected apart and added after the
   * loop, because adding to most standard sets while iterating them throws
   * ConcurrentModificationException. Two references that resolve to equal owners collapse into one
   * element.
   */
  public void resolveParentReferences(Set<ReferenceInfo> result) throws IOException {
    Set<ReferenceInfo> results = new HashSet<ReferenceInfo>();

    for (Iterator<ReferenceInfo> it = result.iterator(); it.hasNext();) {
      ReferenceInfo referenceInfo = it.next();

      ReferenceInfo newInfo;
      if ((newInfo = resolveParentReference(referenceInfo, false)) != referenceInfo) {
        it.remove();
        results.add(newInfo);
      }
    }

    result.addAll(results);
  }

  /**
   * Climbs the referrer graph one level at a time from startObjectId. A direct referrer that is an
   * instance of className (or any object array for "[L") is returned at once. Otherwise a referrer
   * that points at the current object through one of possibleFields becomes the next object; if
   * several do, the last one checked wins. The result is -1 once no referrer continues the chain.
   * For example, for chain A[0] to E1, E1.next to E2, and E2.next to E3 with "[L" and next,
   * starting at E3 steps to E2, then E1, then returns A.
   */
  private int findObjectReferencing(int startObjectId, String className, FieldInfo... possibleFields) throws IOException {
    NodeProperties done = new NodePropertiesImpl();
    final boolean[] found = new boolean[1];
    final boolean[] firstMatch = new boolean[1];
    final boolean isArrayClass = className.equals("[L");

    for (int objectId = startObjectId; objectId != -1;) {
      // done is reused per level so that each referrer is checked once, even if it is reported
      // more than once.
      done.clear();

      ReferenceIterator it = snapshot.openReferenceIterator(objectId, true);
      while (it.hasNext()) {
        int predId = it.next();
        // -2 marks a referrer that is not part of the graph
        if (predId != -2) {
          done.add(predId);
        }
      }
      // The current object is captured before objectId is reset, so the callback compares fields
      // against the level being examined.
      final long startId = objectId;
      objectId = -1;
      it = done.iterator();

      while (it.hasNext()) {
        final int predId = it.next();
        // Reset per referrer so a match on an earlier referrer does not carry over.
        firstMatch[0] = false;

        snapshot.setObjectValue(predId, new ReferenceCallback() {

          List<FieldInfo> fieldList;

          @Override
          public boolean shouldVisit(ObjectEntry obj) throws IOException {
            // Objects of kind CONCRETE_CLASS are never matched by class name; only instances with
            // a descriptor are.
            if (obj.getKind() == ArrayType.OBJECT_ARRAY && isArrayClass) {
              found[0] = true;
              return false;
            }
            else if (obj.getKind() != ArrayType.CONCRETE_CLASS && obj.getClassDescriptor() != null &&
              obj.getClassDescriptor().isInstanceOf(className))
            {
              found[0] = true;
              return false;
            }
            else if (possibleFields.length > 0 && obj.getKind() == ArrayType.INSTANCE_OF_CLASS && obj.getClassDescriptor() != null) {
              fieldList = obj.getClassDescriptor().getFields();
            } else {
              return false;
            }

            return true;
          }

          @Override
          public boolean visitField(int refId, int fieldIndex, boolean flag) throws IOException {
            if (refId == startId) {
              for (FieldInfo possibleField: possibleFields) {
                if (fieldList.get(fieldIndex).equals(possibleField)) {
                  firstMatch[0] = true;
                  return false;
                }
              }
            }
            return true;
          }
        });

        if (found[0]) {
          return predId;
        }
        else if (firstMatch[0]) {
          objectId = predId;
        }
      }
    }

    return -1;
  }

  /**
   * A matching referrer's id together with its class descriptor, which is needed to read the
   * referrer's left and right fields.
   */
  private static class MatchedEntry {
    int objectId;
    ClassDescriptor classInfo;

    private MatchedEntry(int objectId, ClassDescriptor classInfo) {
      this.objectId = objectId;
      this.classInfo = classInfo;
    }
  }

  /**
   * Checks only the direct referrers of objectId and returns the first one that matches className,
   * exactly or by subclass. When fieldName is given, the referrer must point at objectId through
   * that field. The single "[L" call passes a null fieldName, since arrays get no field list.
   * Returns null for -1 input or when nothing matches.
   */
  private MatchedEntry findMatchingEntry(int objectId, final String className, boolean matchSubclasses, final String fieldName)
    throws IOException
  {
    if (objectId != -1) {
      final ClassDescriptor[] found = new ClassDescriptor[1];

      final ReferenceCallback callback = new ReferenceCallback() {
        List<FieldInfo> fieldList;
        ClassDescriptor cls;

        @Override
        public boolean shouldVisit(ObjectEntry obj) throws IOException {
          if (obj.getKind() == ArrayType.INSTANCE_OF_CLASS && obj.getClassDescriptor() != null &&
            matchesClass(obj.getClassDescriptor(), className, matchSubclasses))
          {
            cls = obj.getClassDescriptor();
            fieldList = obj.getClassDescriptor().getFields();
          } else if (className.equals("[L") && obj.getKind() == ArrayType.OBJECT_ARRAY) {
            cls = obj.getClassDescriptor();
          } else {
            return false;
          }

          return true;
        }

        @Override
        public boolean visitField(int refId, int fieldIndex, boolean flag) throws IOException {
          // Fields that point at other objects are skipped.
          if (refId != objectId) {
            return true;
          }
          else if (fieldName == null || fieldList.get(fieldIndex).getName().equals(fieldName)) {
            found[0] = cls;
            return false;
          }
          return true;
        }
      };

      ReferenceIterator it = snapshot.openReferenceIterator(objectId, true);

      while (it.hasNext()) {
        int predId = it.next();
        // skip referrers outside the graph (-2) and the root marker (-1)
        if (predId != -2 && predId != -1) {
          snapshot.setObjectValue(predId, callback);
          if (found[0] != null) {
            return new MatchedEntry(predId, found[0]);
          }
        }
      }
    }

    return null;
  }

  /**
   * Compares by exact name, or by instanceOf when subclasses are allowed; a null descriptor never
   * matches.
   */
  private boolean matchesClass(ClassDescriptor descr, String className, boolean matchSubclasses) {
    if (descr == null) {
      return false;
    }
    return matchSubclasses
      ? descr.isInstanceOf(className)
      : className.equals(descr.getName());
  }

  private FieldInfo findFieldInClasses(ReferenceFormatter formatter, Set<String> classNames, String fieldName) {
    singleFieldNames[0] = fieldName;
    return findFieldInClassesAny(formatter, classNames, singleFieldNames);
  }

  /**
   * Only instance-field references qualify. The declaring class resolved from the formatter must
   * be in classNames, and the field is then taken by index from the class at the formatter's class
   * id, accepted if its name is one of fieldNames.
   */
  private FieldInfo findFieldInClassesAny(ReferenceFormatter formatter, Set<String> classNames, String... fieldNames) {
    if (formatter.getKind() == ReferenceKind.INSTANCE_FIELD) {
      ClassDescriptor declaringClass = formatter.resolveClass(snapshot.getClasses());
      ClassDescriptor classDescriptor = snapshot.getClasses().get(formatter.getClassId());

      if (declaringClass != null && classDescriptor != null && classNames.contains(declaringClass.getName())) {
        FieldInfo candidate = findFieldByName(formatter, classDescriptor, fieldNames);

        if (candidate != null) {
          return candidate;
        }
      }
    }

    return null;
  }

  /**
   * Same as findFieldInClassesAny, except that the declaring class name is matched by prefix when
   * startsWith is true and exactly otherwise.
   */
  private FieldInfo findFieldByClassName(ReferenceFormatter formatter, String className, boolean startsWith, String... fieldNames) {
    if (formatter.getKind() == ReferenceKind.INSTANCE_FIELD) {
      ClassDescriptor declaringClass = formatter.resolveClass(snapshot.getClasses());
      ClassDescriptor objectClass = snapshot.getClasses().get(formatter.getClassId());

      if (declaringClass != null && objectClass != null) {
        String declaringClassName = declaringClass.getName();

        if ((startsWith && declaringClassName.startsWith(className)) ||
          (!startsWith && declaringClassName.equals(className)))
        {
          FieldInfo candidate = findFieldByName(formatter, objectClass, fieldNames);

          if (candidate != null) {
            return candidate;
          }
        }
      }
    }

    return null;
  }

  /**
   * Takes the single field at the formatter's index and accepts it only if its name is listed. For
   * example, index 1 in fields [hash, key, value] returns key when "key" is among fieldNames; an
   * index out of range returns null.
   */
  private static FieldInfo findFieldByName(ReferenceFormatter formatter, ClassDescriptor classInfo, String... fieldNames) {
    List<FieldInfo> fieldList = classInfo.getFields();

    if (formatter.getIndex() >= 0 && formatter.getIndex() < fieldList.size()) {
      FieldInfo candidate = fieldList.get(formatter.getIndex());
      for (String fieldName: fieldNames) {
        if (candidate.getName().equals(fieldName)) {
          return candidate;
        }
      }
    }

    return null;
  }

  /**
   * Collapses each run of linked-list node references into one COLLECTION_CONTENT reference on the
   * owning list. After an element-field reference, entries are dropped until one whose object is a
   * LinkedList, which is replaced. For example, [A.f, Node.item, Node.next, list] becomes [A.f,
   * content(list)]; if no list follows, the rest of the path is dropped.
   */
  public List<ReferenceInfo> filterCollectionEntries(List<ReferenceInfo> result) {
    List<ReferenceInfo> filtered = new ArrayList<ReferenceInfo>();
    boolean isInElement = false; // set after a linked list element reference until the owning list is reached

    for (ReferenceInfo referenceInfo: result) {
      ClassDescriptor descr = referenceInfo.getObject().getClassDescriptor();

      if (isInElement && descr.isInstanceOf(LINKED_LIST_CLASS))  {
        ReferenceInfo mappedParent = new ReferenceInfo(ReferenceKind.COLLECTION_CONTENT,
          descr.getId(), 0L, 0, referenceInfo.getObject());

        filtered.add(mappedParent);
        isInElement = false;
      }
      else {
        FieldInfo elem = findElementField(referenceInfo.getFormatter());
        if (elem != null) {
          isInElement = true;
        }
        else if (!isInElement) {
          filtered.add(referenceInfo);
        }
      }
    }

    return filtered;
  }

  /**
   * Passes on only explicit-key visits, as non-keys, so a set's elements (its backing map's keys)
   * appear as plain contents and the map's placeholder values are ignored.
   */
  private static class MarkedOnlyVisitor implements ObjectVisitor {
    private final ObjectVisitor delegate;

    public MarkedOnlyVisitor(ObjectVisitor delegate) {
      this.delegate = delegate;
    }

    @Override
    public void visit(int valueId, boolean explicitKey) throws IOException {
      if (explicitKey) {
        delegate.visit(valueId, /* explicitKey */ false);
      }
    }
  }

  /**
   * Heap source for all object reads, referrer iteration and class lookups in this resolver.
   */
  private AbstractHeapAnalyzer snapshot;

  public CollectionReferenceResolver(AbstractHeapAnalyzer snapshot) {
    this.snapshot = snapshot;
  }

  /**
   * explicitKey is true for map keys and false for values and elements; objectId may be -1 when a
   * key, value or element field is absent.
   */
  public interface ObjectVisitor {
    void visit(int objectId, boolean explicitKey) throws IOException;
  }

  /**
   * visitPair announces the key and value formatters for the coming walk, with a null key for
   * lists; returning false skips the walk.
   */
  public interface PairVisitor extends ObjectVisitor {
    boolean visitPair(ReferenceFormatter key, ReferenceFormatter value);
  }
}
