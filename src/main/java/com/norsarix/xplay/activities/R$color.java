/*
 * Holds the single color resource ID, in the 0x7f06 range.
 */
package com.norsarix.xplay.activities;

public final class R$color {
    public static final int transparent=0x7f060000;
}
