// Stand-in for Spotlight v1 (com.github.takusemba:spotlight:1.8.0), which no registry serves.
// Shows the targets one after another over the activity: a coloured overlay with a hole cut by the
// target's shape around its point, and the target's own overlay view above it.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;

public class Spotlight {

    private final Activity activity;
    private final ArrayList<Target> targets = new ArrayList<>();
    private int overlayColor = Color.argb(0xCC, 0, 0, 0);
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private boolean closedOnTouchedOutside = true;
    private OnSpotlightStateChangedListener listener;
    private SpotlightView spotlightView;
    private int current = -1;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        this.overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public <T extends Target> Spotlight setTargets(ArrayList<T> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        spotlightView = new SpotlightView(activity, overlayColor);
        spotlightView.setOnClickListener(v -> {
            if (closedOnTouchedOutside) {
                closeCurrentTarget();
            }
        });
        // The overlay appears at once, whereas the library fades it in over the spotlight's
        // duration before showing the first target.
        decor.addView(spotlightView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (Target target : targets) {
            View overlay = target.getOverlay();
            if (overlay.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            overlay.setVisibility(View.GONE);
            spotlightView.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (listener != null) {
            listener.onStarted();
        }
        showNext();
    }

    /** Ends the target on screen and moves to the next; after the last one the spotlight closes. */
    @SuppressWarnings("unchecked")
    public void closeCurrentTarget() {
        if (spotlightView == null || current < 0 || current >= targets.size()) {
            return;
        }
        Target target = targets.get(current);
        // The hole and the overlay drop at once, whereas the library first shrinks the hole over
        // the target's duration and only then calls onEnded.
        target.getOverlay().setVisibility(View.GONE);
        if (target.getListener() != null) {
            target.getListener().onEnded(target);
        }
        showNext();
    }

    public void closeSpotlight() {
        if (spotlightView == null) {
            return;
        }
        // The view is removed at once with no fade-out, whereas the library fades the overlay out
        // before removing it and calling onEnded.
        ViewGroup parent = (ViewGroup) spotlightView.getParent();
        if (parent != null) {
            parent.removeView(spotlightView);
        }
        spotlightView = null;
        if (listener != null) {
            listener.onEnded();
        }
    }

    @SuppressWarnings("unchecked")
    private void showNext() {
        current++;
        if (current >= targets.size()) {
            closeSpotlight();
            return;
        }
        Target target = targets.get(current);
        spotlightView.show(target, duration, animation);
        target.getOverlay().setVisibility(View.VISIBLE);
        if (target.getListener() != null) {
            target.getListener().onStarted(target);
        }
    }

    private static class SpotlightView extends FrameLayout {

        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int overlayColor;
        private Target target;
        private float value = 1f;

        SpotlightView(Context context, int overlayColor) {
            super(context);
            this.overlayColor = overlayColor;
            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void show(Target target, long duration, TimeInterpolator animation) {
            this.target = target;
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(target.getDuration() > 0 ? target.getDuration() : duration);
            animator.setInterpolator(target.getAnimation() != null ? target.getAnimation() : animation);
            animator.addUpdateListener(a -> {
                value = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(overlayColor);
            if (target != null && target.getShape() != null) {
                target.getShape().draw(canvas, target.getPoint(), value, holePaint);
            }
        }
    }
}
