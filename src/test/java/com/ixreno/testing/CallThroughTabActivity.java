package com.ixreno.testing;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets TabActivity run its real code. */
@Implements(TabActivity.class)
public class CallThroughTabActivity extends CallThroughActivityGroup {
}
