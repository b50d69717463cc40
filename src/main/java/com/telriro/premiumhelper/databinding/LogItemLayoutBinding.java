/*
 * Binds the log_item_layout layout, a LinearLayout root with two TextViews. bind resolves
 * log_text_view and then log_text_view1, throwing with the first absent ID's resource name.
 * inflate builds the tree and passes it to bind.
 */
package com.telriro.premiumhelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class LogItemLayoutBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView textView1;

    private LogItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView textView, @NonNull TextView textView1) {
        this.rootView = rootView;
        this.textView = textView;
        this.textView1 = textView1;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogItemLayoutBinding bind(@NonNull View view) {
        int id;
        // A break from either null check skips the constructor while id still holds the failing
        // ID. For example, id is log_text_view1 when only the second view is missing.
        missingId: {
            id = R.id.log_text_view;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.log_text_view1;
            TextView textView1 = ViewBindings.findChildViewById(view, id);
            if (textView1 == null) {
                break missingId;
            }

            // The root is cast instead of searched for, because the child lookup looks only
            // beneath view.
            return new LogItemLayoutBinding((LinearLayout) view, textView, textView1);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * attachToParent is honoured by an explicit addView after inflation, so a true flag with a
     * null parent throws before bind runs.
     */
    @NonNull
    public static LogItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.log_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
