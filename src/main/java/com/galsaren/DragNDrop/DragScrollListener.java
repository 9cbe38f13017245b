package com.galsaren.DragNDrop;

/**
 * Listener type kept in a field of DragNDropListView, set by setDragScrollListener.
 */
public interface DragScrollListener {
	public void tryToScrollInAndroid_1point5(int currentX);
}
