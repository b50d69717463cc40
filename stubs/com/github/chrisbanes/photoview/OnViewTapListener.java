// Stand-in for PhotoView (com.github.chrisbanes:PhotoView:2.3.0), which no registry serves.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
