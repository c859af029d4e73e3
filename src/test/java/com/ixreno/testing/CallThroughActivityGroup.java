package com.ixreno.testing;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets ActivityGroup run its real code. */
@Implements(ActivityGroup.class)
public class CallThroughActivityGroup extends CallThroughActivity {
}
