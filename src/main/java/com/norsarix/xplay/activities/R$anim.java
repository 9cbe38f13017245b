/*
 * Holds int resource IDs for the app's animation resources. All of them share the 0x7f04 prefix,
 * so code can name an animation by a compile-time constant instead of looking it up by name.
 */
package com.norsarix.xplay.activities;

public final class R$anim {
    /**
     * The IDs run without gaps from 0x7f040000 to 0x7f04000c in declaration order, and each value
     * must stay unique within this type.
     */
    public static final int enter=0x7f040000;
    public static final int enter_back=0x7f040001;
    public static final int fade_in=0x7f040002;
    public static final int fade_in_long=0x7f040003;
    public static final int fade_out_long=0x7f040004;
    public static final int hold=0x7f040005;
    public static final int input_method_alpha_enter=0x7f040006;
    public static final int input_method_alpha_exit=0x7f040007;
    public static final int leave=0x7f040008;
    public static final int leave_back=0x7f040009;
    public static final int load=0x7f04000a;
    public static final int push_up_in=0x7f04000b;
    public static final int push_up_out=0x7f04000c;
}
