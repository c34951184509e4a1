/*
 * Stand-in replacement for the PhotoView library, written for this project from the calls its code
 * makes: an ImageView that shows the whole picture, scaled to fit the view.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
