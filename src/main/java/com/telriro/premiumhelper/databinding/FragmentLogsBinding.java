/*
 * Binds the fragment_logs layout: a ConstraintLayout root with two images, a nested layout, a web
 * view, a list and a toolbar container. inflate builds the tree and bind resolves each child by
 * ID, throwing with the resource name of the first one absent.
 */
package com.telriro.premiumhelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class FragmentLogsBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageView imageView1;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final WebView webView;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Read under the toolbar ID but typed as ConstraintLayout, whereas the settings binding reads
     * that ID as a Toolbar. Each binding casts according to its own layout.
     */
    @NonNull
    public final ConstraintLayout toolbar;

    private FragmentLogsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView, @NonNull ImageView imageView1, @NonNull ConstraintLayout constraintLayout, @NonNull WebView webView, @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout toolbar) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.imageView1 = imageView1;
        this.constraintLayout = constraintLayout;
        this.webView = webView;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * id always holds the last ID tried. A break therefore reports the first missing view in this
     * order: the two images, the nested layout, the web view, the list, then toolbar.
     */
    @NonNull
    public static FragmentLogsBinding bind(@NonNull View view) {
        int id;
        missingId: {
            id = R.id.logs_image_view;
            ImageView imageView = ViewBindings.findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.logs_image_view1;
            ImageView imageView1 = ViewBindings.findChildViewById(view, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = R.id.logs_constraint_layout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.logs_web_view;
            // A view under logs_web_view that is not a WebView throws ClassCastException here,
            // because the target type is inferred from the assignment.
            WebView webView = ViewBindings.findChildViewById(view, id);
            if (webView == null) {
                break missingId;
            }

            id = R.id.logs_recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            ConstraintLayout toolbar = ViewBindings.findChildViewById(view, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast only after all child lookups have succeeded.
            return new FragmentLogsBinding((ConstraintLayout) view, imageView, imageView1, constraintLayout, webView, recyclerView, toolbar);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * When attachToParent is true, the root is added to parent by hand, so parent must be non-null
     * then. The view is already in parent before bind checks its children.
     */
    @NonNull
    public static FragmentLogsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_logs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
