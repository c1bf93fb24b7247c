/*
 * Adds two more user-action codes, 101 and 102, to those of JZUserAction.
 */
package com.belrimex.videoplay;

public interface JZUserActionStandard extends JZUserAction {

    public static final int ON_CLICK_START_THUMB = 101;
    public static final int ON_CLICK_BLANK = 102;
}
