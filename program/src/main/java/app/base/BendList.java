package app.base;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list whose cells ({@link ListCursor}) callers may hold on to, insert next to and
 * remove in constant time. It is a java.util.List; lists are equal only to themselves, as the
 * library keeps them in sets and maps.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BendList extends AbstractList {
    // head and tail are null exactly when the list is empty; a cell's owner is this list while it
    // is linked here.
    private ListCursor head;
    private ListCursor tail;
    private int size;

    public BendList() {
    }

    public BendList(Collection items) {
        addAll(items);
    }

    public BendList(Cursor2 items) {
        addAll(items);
    }

    // Consumes the iterator.
    public BendList(Iterator items) {
        while (items.hasNext()) add(items.next());
    }

    // ---- cells

    public ListCursor firstCell() { return head; }

    public ListCursor firstCursor() { return head; }

    public ListCursor headCursor() { return head; }

    public ListCursor lastCell() { return tail; }

    public ListCursor lastCursor() { return tail; }

    public ListCursor tailCursor() { return tail; }

    public ListCursor succCell(ListCursor cell) { return cell.next; }

    public ListCursor predCell(ListCursor cell) { return cell.prev; }

    public ListCursor cellAt(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        ListCursor c;
        // Walks from the nearer end: with 10 cells, index 7 is two steps back from tail.
        if (index < size / 2) {
            for (c = head; index > 0; index--) c = c.next;
        } else {
            for (c = tail, index = size - 1 - index; index > 0; index--) c = c.prev;
        }
        return c;
    }

    /** Inserts value before the given cell, or at the end when the cell is null. */
    public ListCursor insertBefore(Object value, ListCursor cell) {
        if (cell == null) return addLast(value);
        // A cell of another list, or one already removed, has another owner and is refused.
        checkOwner(cell);
        ListCursor c = new ListCursor(value);
        c.owner = this;
        c.next = cell;
        c.prev = cell.prev;
        // Inserting before head makes the new cell the head.
        if (cell.prev == null) head = c; else cell.prev.next = c;
        cell.prev = c;
        size++;
        // modCount lets AbstractList's listIterator and subList notice changes.
        modCount++;
        return c;
    }

    /** Inserts value after the given cell, or at the front when the cell is null. */
    public ListCursor insertAfter(Object value, ListCursor cell) {
        // On an empty list head is null, so a null cell ends in addLast as well.
        return insertBefore(value, cell == null ? head : cell.next);
    }

    public ListCursor addFirst(Object value) { return insertBefore(value, head); }

    public ListCursor addLast(Object value) {
        ListCursor c = new ListCursor(value);
        c.owner = this;
        c.prev = tail;
        if (tail == null) head = c; else tail.next = c;
        tail = c;
        size++;
        modCount++;
        return c;
    }

    public ListCursor append(Object value) { return addLast(value); }

    public ListCursor prepend(Object value) { return addFirst(value); }

    public ListCursor push(Object value) { return addFirst(value); }

    /** Unlinks the cell and returns its value. */
    public Object removeCell(ListCursor cell) {
        checkOwner(cell);
        if (cell.prev == null) head = cell.next; else cell.prev.next = cell.next;
        if (cell.next == null) tail = cell.prev; else cell.next.prev = cell.prev;
        // Clearing owner refuses a removed cell for removal or as an insert point until linkFirst
        // takes it back.
        cell.owner = null;
        size--;
        modCount++;
        return cell.value;
    }

    public Object removeAt(ListCursor cell) { return removeCell(cell); }

    /** Removes the element a cursor over this list is on. */
    public void removeAt(Cursor2 cursor) { remove(cursor.current()); }

    public Object removeCursor(ListCursor cell) { return removeCell(cell); }

    public Object unlink(ListCursor cell) { return removeCell(cell); }

    /** Puts a cell that was removed from this list back at the front. */
    public void linkFirst(ListCursor cell) {
        // The cell must not be linked in any list; its owner is not checked here.
        cell.owner = this;
        cell.prev = null;
        cell.next = head;
        if (head == null) tail = cell; else head.prev = cell;
        head = cell;
        size++;
        modCount++;
    }

    private void checkOwner(ListCursor cell) {
        if (cell.owner != this) throw new IllegalArgumentException("cell is not in this list");
    }

    // ---- values

    public Object first() { return value(head); }

    public Object peek() { return value(head); }

    public Object last() { return value(tail); }

    public Object elementAt(int index) { return cellAt(index).value; }

    private static Object value(ListCursor cell) {
        if (cell == null) throw new NoSuchElementException();
        return cell.value;
    }

    // Throws NoSuchElementException on an empty list.
    public Object pop() { return removeCell(cellOrFail(head)); }

    public Object popFirst() { return pop(); }

    public Object popLast() { return removeCell(cellOrFail(tail)); }

    private static ListCursor cellOrFail(ListCursor cell) {
        if (cell == null) throw new NoSuchElementException();
        return cell;
    }

    public boolean add(Object value) {
        addLast(value);
        return true;
    }

    /** Adds the elements from the cursor's position to its end. */
    public void addAll(Cursor2 items) {
        // Leaves the cursor past its end.
        for (; items.ok(); items.advance()) add(items.current());
    }

    public void appendAll(Collection items) { addAll(items); }

    public void appendAll(Cursor2 items) { addAll(items); }

    /** Removes the given cell when a cell of this list is passed, else the first equal element. */
    public boolean remove(Object o) {
        // A cell of this list is removed by identity; a cell of another list is looked up as a
        // value.
        if (o instanceof ListCursor && ((ListCursor) o).owner == this) {
            removeCell((ListCursor) o);
            return true;
        }
        ListCursor c = findCell(o);
        if (c == null) return false;
        removeCell(c);
        return true;
    }

    public ListCursor findCell(Object o) {
        for (ListCursor c = head; c != null; c = c.next) {
            if (o == null ? c.value == null : o.equals(c.value)) return c;
        }
        return null;
    }

    public void reverse() {
        // After the swap prev holds the old next, so following prev walks forward.
        for (ListCursor c = head; c != null; c = c.prev) {
            ListCursor n = c.next;
            c.next = c.prev;
            c.prev = n;
        }
        ListCursor h = head;
        head = tail;
        tail = h;
        modCount++;
    }

    /** Sorts stably; the cells keep their place and take the values in sorted order. */
    public void sort(Comparator c) {
        // Held cells keep their place but now hold other values. Arrays.sort on objects is stable;
        // a null comparator means natural order.
        Object[] values = toArray();
        Arrays.sort(values, c);
        int i = 0;
        for (ListCursor cell = head; cell != null; cell = cell.next) cell.value = values[i++];
        modCount++;
    }

    // The cursor walks a snapshot; later changes to the list do not show in it.
    public Cursor2 cursor() { return new ArrayCursor<Object>(toArray()); }

    // ---- java.util.List

    public int size() { return size; }

    public boolean isEmpty() { return size == 0; }

    public Object get(int index) { return cellAt(index).value; }

    // Not a structural change, so modCount stays.
    public Object set(int index, Object value) {
        ListCursor c = cellAt(index);
        Object old = c.value;
        c.value = value;
        return old;
    }

    public void add(int index, Object value) {
        // index == size appends, as cellAt accepts only existing cells.
        if (index == size) addLast(value); else insertBefore(value, cellAt(index));
    }

    public Object remove(int index) { return removeCell(cellAt(index)); }

    public void clear() {
        // Every cell loses its owner, so cells held from before are refused afterwards.
        for (ListCursor c = head; c != null; c = c.next) c.owner = null;
        head = tail = null;
        size = 0;
        modCount++;
    }

    public Object[] toArray() {
        Object[] a = new Object[size];
        int i = 0;
        for (ListCursor c = head; c != null; c = c.next) a[i++] = c.value;
        return a;
    }

    public Iterator iterator() {
        return new Iterator() {
            private ListCursor next = head;
            private ListCursor last;

            public boolean hasNext() { return next != null; }

            public Object next() {
                if (next == null) throw new NoSuchElementException();
                last = next;
                next = next.next;
                return last.value;
            }

            // next has already moved past the removed cell, so the walk goes on.
            public void remove() {
                if (last == null) throw new IllegalStateException();
                removeCell(last);
                last = null;
            }
        };
    }

    public boolean equals(Object o) { return this == o; }

    // Identity hash to match identity equality.
    public int hashCode() { return System.identityHashCode(this); }
}
