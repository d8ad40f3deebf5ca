package penalty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Implements a heap that supports changing the keys of its items. To get the
 * minimum, use {@link #peek}. To change a key, use {@link #changeKey}.
 */
class SortedHeap {

	/**
	 * Generic class to keep <key, value> pairs in a heap.
	 */
	public static class HeapEntry {
		/**
		 * The content referenced.
		 */
		Object value;
		/**
		 * The priority of the entry.
		 */
		Object key;
		/**
		 * The position in the heap.
		 */
		int index;

		/**
		 * Creates an entry for the given entity.
		 * 
		 * @param k the priority.
		 * @param value the data referenced.
		 */
		HeapEntry(Object k, Object value, int index) {
			// index is the 1-based heap slot and is kept current by siftUp and siftDown.
			key = k;
			this.value = value;
			this.index = index;
		}

		public Object getValue() {
			return value;
		}

		public Object getKey() {
			return key;
		}
	}

	/**
	 * The array that stores the heap entities.
	 */
	private HeapEntry[] entries;
	/**
	 * The number of entities currently in the heap.
	 */
	private int size;
	/**
	 * The comparator used to sort data items.
	 */
	private Comparator comparator;

	/**
	 * Number of entries that fit before the array grows, not counting the two extra slots.
	 */
	private int capacity;

	/**
	 * Creates a new, empty heap with initial capacity. The capacity grows
	 * when needed.
	 * 
	 * @param initialCapacity the int value of the initial capacity
	 */
	public SortedHeap(int initialCapacity, Comparator comp) {
		// Slots are 1-based: the parent of i is i / 2 and its children are 2i and 2i + 1. Slot 0
		// holds the sifted entry as a sentinel, so siftUp stops at the root without a bounds
		// check. This needs compare(x, x) == 0. Slot size + 1 is written by siftDown.
		entries = new HeapEntry[initialCapacity + 2];
		size = 0;
		capacity = initialCapacity;
		comparator = comp;
	}

	/**
	 * Returns all objects contained in the heap.
	 * 
	 * @return a List with all objects in the heap
	 */
	public List values() {
		// The values come in array order, which is heap order and not sorted order.
		List result = new ArrayList();
		// entries are stored from index 1 to size
		for (int i = 1; i <= size; i++) {
			result.add(entries[i].value);
		}
		// return the resulting list
		return result;
	}

	/**
	 * Inserts a new object in the heap, with the given priority.
	 * 
	 * @param key the priority of the object
	 * @param value the object
	 * @return a {@link HeapEntry} for later manipulation
	 */
	public HeapEntry insert(Object key, Object value) {
		// Grows by a fixed 1024 slots. The copy keeps every slot, including the sentinel slot.
		if (size == capacity) {
			capacity += 1024;

			HeapEntry[] result = new HeapEntry[capacity + 2];

			System.arraycopy(entries, 0, result, 0, entries.length);

			entries = result;
		}
		// increase size
		size++;
		// create new entry for sorting
		HeapEntry entry = new HeapEntry(key, value, size);
		// call utility method
		siftUp(size, entry);
		// return the entry
		return entry;
	}

	/**
	 * Replaces all items in the heap with {@code null} and sets the size to 0.
	 */
	public void clear() {
		// for all entries
		for (int i = entries.length - 1; i >= 0; i--) {
			// remove the entries
			entries[i] = null;
		}
		// reset size
		size = 0;
	}

	/**
	 * Restores the heap property after one has inserted <code>entry</code> at
	 * <code>position</code> and changed <code>key</code> accordingly.
	 * 
	 * @param pos the int position of the new entry
	 * @param entry the HeapEntry which will be sifted up
	 */
	@SuppressWarnings("unchecked")
	void siftUp(int pos, HeapEntry entry) {
		// place entry in first position
		entries[0] = entry;
		// compute parent
		int parent = pos / 2;
		// get parent value
		HeapEntry parentEntry = entries[parent];
		// while parent is greater than entry
		while (comparator.compare(parentEntry.key, entry.key) > 0) {
			// swap parent
			entries[pos] = parentEntry;
			// update index
			parentEntry.index = pos;
			// move to next position
			pos = parent;
			// update parent
			parent >>= 1;
			// get value for parent
			parentEntry = entries[parent];
		}
		// store entry in last free position
		entries[pos] = entry;
		// update index
		entry.index = pos;
	}

	/**
	 * Restores the heap property after one has replaced <code>key</code> at
	 * <code>position</code> by <code>entry</code>.
	 * 
	 * @param pos the int position of the new entry
	 * @param entry the HeapEntry which will be sifted down
	 */
	@SuppressWarnings("unchecked")
	void siftDown(int pos, HeapEntry entry) {
		// get pos of children
		int child = pos << 1;
		// place last value in the last position
		entries[size + 1] = entries[size];
		// while there are children
		while (child <= size) {
			// get successor value
			HeapEntry succEntry = entries[child];
			// if the right child is smaller
			if (child < size
					&& comparator.compare(entries[child + 1].key,
							succEntry.key) < 0) {
				// use the right child
				succEntry = entries[++child];
			}
			// if entry is not greater than successor
			if (comparator.compare(entry.key, succEntry.key) <= 0) {
				// break the loop
				break;
			}
			// copy successor entry
			entries[pos] = succEntry;
			// update index
			succEntry.index = pos;
			// step up position
			pos = child;
			// step down child
			child <<= 1;
		}
		// place entry at last free position
		entries[pos] = entry;
		// update index
		entry.index = pos;
	}

	/**
	 * Removes given entry from the heap.
	 */
	public void remove(HeapEntry entry) {
		// get last entry
		HeapEntry toMove = entries[size];

		// The freed slot of the removed entry is overwritten by toMove. If the removed entry was
		// the last one, nothing else moves.
		entries[size] = null;
		// decrease size
		size--;
		// move the last entry to the freed position
		if (entry != toMove) {
			// walk down the heap
			if (comparator.compare(toMove.key, entry.key) > 0) {
				// A larger key moves down. An equal or smaller key goes to siftUp, which leaves an
				// equal key in place.
				siftDown(entry.index, toMove);
			} else { // or, use sift up
				siftUp(entry.index, toMove);
			}
		}
	}

	/**
	 * Modifies the key of <code>entry</code> for a decrease of the key.
	 * 
	 * @param entry the HeapEntry that will be modified
	 * @param newKey the Object being the new key of the entry
	 */
	public void decreaseKey(HeapEntry entry, Object newKey) {
		// replace entry key
		entry.key = newKey;
		// sift up the entry
		siftUp(entry.index, entry);
	}

	/**
	 * Changes only the key of given entry.
	 * 
	 * @param entry the HeapEntry that will be modified
	 * @param newKey the Object being the new key of the entry
	 */
	public void changeKey(HeapEntry entry, Object newKey) {
		// An equal key goes to increaseKey, whose siftDown leaves the entry in place.
		if (comparator.compare(newKey, entry.key) < 0) {
			decreaseKey(entry, newKey);
		} else {
			increaseKey(entry, newKey);
		}
	}
	
	/**
	 * Modifies the key of <code>entry</code> for an increase of the key.
	 * 
	 * @param entry the HeapEntry that will be modified
	 * @param newKey the Object being the new key of the entry
	 */
	public void increaseKey(HeapEntry entry, Object newKey) {
		// replace entry key
		entry.key = newKey;
		// sift down the entry
		siftDown(entry.index, entry);
	}

	/**
	 * Returns the entry with the smallest key.
	 * 
	 * @return the top entry of the heap
	 */
	public HeapEntry peek() {
		// Returns null on an empty heap, because slot 1 is null then.
		return entries[1];
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int count() {
		return size;
	}
}
