// Host-side shim (Robolectric): replaces Robolectric's own TabHost shadow with an empty one so the real TabHost runs.
package com.nordaza.code.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
