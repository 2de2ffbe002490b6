/*
 * Stand-in for Google Mobile Ads' AdView, which no registry here serves: a plain View that
 * shows no ad, so that the list screens that hold one can run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Wraps to nothing, as there is no ad to show.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /**
     * Takes the request and loads nothing.
     */
    public void loadAd(AdRequest request) {
    }
}
