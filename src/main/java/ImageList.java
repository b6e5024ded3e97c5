/**
 * A growable array of objects; count slots of items are in use.
 */
public final class ImageList {

	public Object[] items;

	public int count;

	public ImageList() {
		this(10);
	}

	public ImageList(int capacity) {
		items = new Object[capacity > 0 ? capacity : 1];
	}

	public final void add(Object o) {
		if (count == items.length) {
			Object[] bigger = new Object[items.length << 1];
			System.arraycopy(items, 0, bigger, 0, count);
			items = bigger;
		}
		items[count++] = o;
	}

	/**
	 * Returns null for an index outside 0..count-1.
	 */
	public final Object get(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		return items[index];
	}

	public final int indexOf(Object o) {
		for (int i = 0; i < count; i++) {
			if (o == null ? items[i] == null : o.equals(items[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The elements after index move down one slot.
	 */
	public final void remove(int index) {
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		items[--count] = null;
	}
}
