package com.ixreno.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec run its real code. */
@Implements(TabHost.TabSpec.class)
public class CallThroughTabSpec {
}
