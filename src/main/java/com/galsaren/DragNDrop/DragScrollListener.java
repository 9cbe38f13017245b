package com.galsaren.DragNDrop;

/**
 * Listener type kept in a field of DragNDropListView; it declares no methods.
 */
public interface DragScrollListener {
}
