/*
 * Declares no methods; DragNDropListView only keeps an instance of it, set through
 * setDragListener.
 */
package com.galsaren.DragNDrop;

public interface DragListener {
}
