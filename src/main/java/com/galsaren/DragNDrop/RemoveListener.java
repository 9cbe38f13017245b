package com.galsaren.DragNDrop;

/**
 * Listener type stored by setRemoveListener; it declares no methods.
 */
public interface RemoveListener {
}
