/*
 * Callbacks from DragNDropListView: onDrop per row move, onDropComplete on release.
 */
package com.galsaren.DragNDrop;

public interface DropListener {
	public void onDrop(int from, int to);
	public void onDropComplete(int from, int to);
}
