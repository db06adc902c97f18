package com.melnedex.CoolerMasterCpu.res;

import com.melnedex.CoolerMasterCpu.R;

/**
 * Attribute sets of the app's custom views.
 */
public class StyleableAttrs {
    /**
     * Index 0 title, 1 right icon, 2 left icon.
     */
    public static final int[] MainTitle = R.styleable.MainTitle;
}
