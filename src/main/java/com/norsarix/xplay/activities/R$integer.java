/*
 * Holds int IDs for two integer resources, both in the 0x7f07 range.
 */
package com.norsarix.xplay.activities;

public final class R$integer {
    public static final int animation_transition_speed=0x7f070000;
    public static final int downloaded_image_show_speed=0x7f070001;
}
