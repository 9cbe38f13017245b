/*
 * Callbacks for a progress control: each value change with a flag for whether the user caused it,
 * and the start and end of a touch drag.
 */
package com.norsarix.xplay.core;

import com.norsarix.xplay.core.controls.IProgressControl;

public interface IChangeListener
{
    public void onProgressChanged(IProgressControl seekBar, int progress, boolean fromUser);

    public void onStartTrackingTouch(IProgressControl seekBar);

    public void onStopTrackingTouch(IProgressControl seekBar);
}
