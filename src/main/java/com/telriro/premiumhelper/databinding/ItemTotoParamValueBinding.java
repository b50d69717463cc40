/*
 * Binds the item_toto_param_value layout, a LinearLayout root with two TextViews. inflate builds
 * the tree, and bind resolves both text views by ID before casting the root.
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

public final class ItemTotoParamValueBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView textView1;

    private ItemTotoParamValueBinding(@NonNull LinearLayout rootView, @NonNull TextView textView, @NonNull TextView textView1) {
        this.rootView = rootView;
        this.textView = textView;
        this.textView1 = textView1;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTotoParamValueBinding bind(@NonNull View view) {
        int id;
        // id is set before each lookup, so a break reaches the throw with the failing ID.
        // param_value_text_view is checked first, so if both views are absent only it is named.
        missingId: {
            id = R.id.param_value_text_view;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.param_value_text_view1;
            TextView textView1 = ViewBindings.findChildViewById(view, id);
            if (textView1 == null) {
                break missingId;
            }

            // The root is cast last; a root that is not a LinearLayout throws ClassCastException
            // after both lookups succeed.
            return new ItemTotoParamValueBinding((LinearLayout) view, textView, textView1);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent only lends layout parameters unless attachToParent is true, in which case it must be
     * non-null for addView.
     */
    @NonNull
    public static ItemTotoParamValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_toto_param_value, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
