package com.tornedex;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Puts Robolectric's own TabHost shadows aside, which keeps its tabs apart from the real widget,
 * so that TabHost runs as on a device (robolectric.properties names it).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for the tab specs, whose indicators and contents the real TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The tabs' activities start through ActivityThread.startActivityNow, which first asks the
	 * package manager about SDK sandboxes, a question Robolectric's package manager can't answer.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority")
	public static class NoSdkSandbox {
		/**
		 * Returning false for every intent lets startActivityNow carry on as for an ordinary
		 * activity. The tab activities then start without the package manager being asked.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
