package com.ixreno.testing;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** getParent() answers the real parent, as for a page inside an ActivityGroup on a phone. */
@Implements(Activity.class)
public class CallThroughActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
