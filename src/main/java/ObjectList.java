import javax.microedition.lcdui.Graphics;

/**
 * A list of sprites and of other ObjectLists, drawn and moved together, with one selected
 * element.
 */
public final class ObjectList {

	public ImageList items;

	/* 选中元素的下标，-1 表示没有 */
	public int selectedIndex = -1;

	public ObjectList() {
		items = new ImageList();
	}

	public ObjectList(int capacity) {
		items = new ImageList(capacity);
	}

	/**
	 * Returns null for an index outside the list.
	 */
	public final Sprite get(int index) {
		return (Sprite) items.get(index);
	}

	public final int size() {
		return items.count;
	}

	public final void add(Object o) {
		items.add(o);
	}

	/**
	 * The selection stays on the same element; it is cleared when that element is removed.
	 */
	public final void remove(Object o) {
		int index = items.indexOf(o);
		if (index == -1) {
			return;
		}
		items.remove(index);
		if (selectedIndex == index) {
			selectedIndex = -1;
		} else if (selectedIndex > index) {
			selectedIndex--;
		}
	}

	public final void clear() {
		while (items.count > 0) {
			items.remove(items.count - 1);
		}
		selectedIndex = -1;
	}

	/**
	 * Adds o if it is not in the list, otherwise removes it.
	 */
	public final void toggle(Object o) {
		if (items.indexOf(o) == -1) {
			add(o);
		} else {
			remove(o);
		}
	}

	/**
	 * Selects o; null or an object not in the list clears the selection.
	 */
	public final void refresh(Object o) {
		selectedIndex = o == null ? -1 : items.indexOf(o);
	}

	public final Sprite getSelected() {
		return get(selectedIndex);
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < items.count; i++) {
			Object o = items.items[i];
			if (o instanceof ObjectList) {
				((ObjectList) o).paint(g);
			} else if (o != null) {
				((Sprite) o).draw(g);
			}
		}
	}

	/**
	 * Calls Sprite.move(dx, dy) on every element, nested lists included.
	 */
	public final void translate(int dx, int dy) {
		for (int i = 0; i < items.count; i++) {
			Object o = items.items[i];
			if (o instanceof ObjectList) {
				((ObjectList) o).translate(dx, dy);
			} else if (o != null) {
				((Sprite) o).move(dx, dy);
			}
		}
	}
}
