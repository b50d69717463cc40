// Stand-in for PhotoView (com.github.chrisbanes:PhotoView:2.3.0), which no registry serves.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are the tap's place on the photo, from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
