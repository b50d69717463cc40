// Stand-in for Spotlight v1 (com.github.takusemba:spotlight:1.8.0), which no registry serves.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;

/** A target whose overlay is a view of the caller's own. */
public class CustomTarget implements Target {

    private final PointF point;
    private final Shape shape;
    private final long duration;
    private final TimeInterpolator animation;
    private final View overlay;
    private final OnTargetStateChangedListener listener;

    private CustomTarget(PointF point, Shape shape, long duration, TimeInterpolator animation,
                         View overlay, OnTargetStateChangedListener listener) {
        this.point = point;
        this.shape = shape;
        this.duration = duration;
        this.animation = animation;
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override public PointF getPoint() { return point; }
    @Override public Shape getShape() { return shape; }
    @Override public View getOverlay() { return overlay; }
    @Override public long getDuration() { return duration; }
    @Override public TimeInterpolator getAnimation() { return animation; }
    @Override public OnTargetStateChangedListener getListener() { return listener; }

    public static class Builder {

        private final Activity activity;
        private PointF point = new PointF(0f, 0f);
        private Shape shape = new Circle(100f);
        private long duration = 1000L;
        private TimeInterpolator animation = new DecelerateInterpolator(2f);
        private View overlay;
        private OnTargetStateChangedListener<CustomTarget> listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The centre of the view on screen. */
        public Builder setPoint(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            this.point = new PointF(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
            return this;
        }

        public Builder setPoint(float x, float y) {
            this.point = new PointF(x, y);
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator animation) {
            this.animation = animation;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<CustomTarget> listener) {
            this.listener = listener;
            return this;
        }

        public CustomTarget build() {
            View view = overlay != null ? overlay : new View(activity);
            return new CustomTarget(point, shape, duration, animation, view, listener);
        }
    }
}
