package com.galsaren.DragNDrop;

/**
 * Listener type stored by setRemoveListener.
 */
public interface RemoveListener {
	public void onRemove(int which);
}
