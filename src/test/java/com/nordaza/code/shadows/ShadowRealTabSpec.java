// Host-side shim (Robolectric): replaces Robolectric's own TabSpec shadow with an empty one so the real TabSpec (intent tabs) runs.
package com.nordaza.code.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
