// Stand-in for Play services ads (served only in AndroidX versions, whose resources clash with the
// support library's): the banner view of an ad network with no fill; it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the Play services AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
