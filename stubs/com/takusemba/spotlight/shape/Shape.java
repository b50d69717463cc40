// Stand-in for Spotlight v1 (com.github.takusemba:spotlight:1.8.0), which no registry serves.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** Draws the hole cut into the overlay around a target's point; value runs 0..1 while it opens. */
public interface Shape {

    void draw(Canvas canvas, PointF point, float value, Paint paint);
}
