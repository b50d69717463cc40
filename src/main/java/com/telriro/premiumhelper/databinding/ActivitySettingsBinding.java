/*
 * Binds the activity_settings layout: a LinearLayout root with a banner ad view, a frame layout
 * and a toolbar found beneath it by ID. inflate builds the tree and hands it to bind, which
 * resolves each child in turn and throws naming the first absent ID.
 */
package com.telriro.premiumhelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.telriro.ads.banner.PhShimmerBannerAdView;
import com.telriro.premiumhelper.R;

public final class ActivitySettingsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final PhShimmerBannerAdView banner;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final Toolbar toolbar;

    private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull PhShimmerBannerAdView banner, @NonNull FrameLayout frameLayout, @NonNull LinearLayout rootLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.banner = banner;
        this.frameLayout = frameLayout;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View view) {
        int id;
        missingId: {
            id = R.id.banner;
            PhShimmerBannerAdView banner = ViewBindings.findChildViewById(view, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.settings_frame_layout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
            if (frameLayout == null) {
                break missingId;
            }

            // The root is cast rather than looked up, since the search covers only descendants. It
            // fills both rootView and rootLayout.
            LinearLayout rootLayout = (LinearLayout) view;

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(view, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivitySettingsBinding(rootLayout, banner, frameLayout, rootLayout, toolbar);
        }
        // Reached only by a break, with id holding banner, settings_frame_layout or toolbar,
        // whichever lookup came back null first.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true the root is added by an explicit addView, so parent must then be
     * non-null. Otherwise parent only supplies layout parameters.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
