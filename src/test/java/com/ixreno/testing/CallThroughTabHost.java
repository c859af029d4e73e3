package com.ixreno.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its real code, so a tab starts its Intent as on a phone. */
@Implements(TabHost.class)
public class CallThroughTabHost extends ShadowViewGroup {
}
