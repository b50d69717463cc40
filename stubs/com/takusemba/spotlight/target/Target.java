// Stand-in for Spotlight v1 (com.github.takusemba:spotlight:1.8.0), which no registry serves.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Shape;

public interface Target {

    PointF getPoint();

    Shape getShape();

    View getOverlay();

    long getDuration();

    TimeInterpolator getAnimation();

    OnTargetStateChangedListener getListener();
}
