/*
 * Holds int IDs for four XML resources in the 0x7f05 range, numbered 0x7f050000 to 0x7f050003 in
 * declaration order.
 */
package com.norsarix.xplay.activities;

public final class R$xml {
    public static final int widget_1x4=0x7f050000;
    public static final int widget_2x2=0x7f050001;
    public static final int widget_2x4=0x7f050002;
    public static final int widget_4x4=0x7f050003;
}
