/*
 * Holds int IDs for theme and style resources in the 0x7f09 range. The ten values fill 0x7f090000
 * to 0x7f090009 with no repeats, but not in declaration order.
 */
package com.norsarix.xplay.activities;

public final class R$style {
    public static final int AppTheme=0x7f090000;
    public static final int AppThemeBlackWithoutAnimation=0x7f090001;
    public static final int AppThemeWhite=0x7f090002;
    public static final int ClippedText=0x7f090006;
    public static final int LockScreen=0x7f090007;
    public static final int Theme_Nobackground=0x7f090008;
    /**
     * Theme_Transparent takes 0x7f090003 even though it is declared after 0x7f090008, so read each
     * value rather than inferring it from its position.
     */
    public static final int Theme_Transparent=0x7f090003;
    public static final int Theme_Wallpaper=0x7f090009;
    public static final int TransparentDialogWithoutTitle=0x7f090004;
    public static final int TransparentDialogWithoutTitleOptions=0x7f090005;
}
