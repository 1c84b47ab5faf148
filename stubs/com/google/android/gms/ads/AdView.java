/*
 * Stand-in for the ads SDK's banner view, which is an ad service and is not served here.
 * It shows no ads: loadAd makes the view visible, as a banner that has loaded; the rest does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain View, unlike the SDK's ViewGroup-based AdView.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setVisibility(VISIBLE);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
