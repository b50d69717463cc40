/*
 * Binds the item_toto_param_key layout, a FrameLayout root holding one TextView. Because there is
 * only one lookup, bind checks it inline instead of using a labeled block.
 */
package com.telriro.premiumhelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class ItemTotoParamKeyBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TextView textView;

    private ItemTotoParamKeyBinding(@NonNull FrameLayout rootView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTotoParamKeyBinding bind(@NonNull View view) {
        // If param_key_text_view is absent, the exception carries its resource name. If it is
        // present but not a TextView, ClassCastException is thrown instead.
        int id = R.id.param_key_text_view;
        TextView textView = ViewBindings.findChildViewById(view, id);
        if (textView == null) {
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast after the lookup, so a root that is not a FrameLayout fails here.
        return new ItemTotoParamKeyBinding((FrameLayout) view, textView);
    }

    @NonNull
    public static ItemTotoParamKeyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_toto_param_key, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
