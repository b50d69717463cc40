/*
 * Holds typed references to the widgets of the activity_secret_settings layout, so callers never
 * search the tree themselves. There are two ways to get an instance: inflate builds the view tree
 * and passes it to bind, or bind is called directly on a tree that is already inflated. bind looks
 * up each child by ID in a fixed order and casts the root itself. On the first absent ID it throws
 * with that ID's resource name. Every field is final and is set once by the private constructor.
 */
package com.telriro.premiumhelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.telriro.premiumhelper.R;

public final class ActivitySecretSettingsBinding {
    /**
     * Top of the inflated tree, returned by getRoot; bind passes the same object here and to
     * rootLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final MaterialButton button;
    @NonNull
    public final MaterialButton button1;
    @NonNull
    public final MaterialButton button2;
    @NonNull
    public final MaterialButton button3;
    @NonNull
    public final MaterialButton button4;
    @NonNull
    public final MaterialButton button5;
    @NonNull
    public final MaterialButton button6;
    @NonNull
    public final MaterialButton button7;
    @NonNull
    public final MaterialButton button8;
    @NonNull
    public final MaterialButtonToggleGroup toggleGroup;
    @NonNull
    public final ConstraintLayout constraintLayout;
    /**
     * Holds the view found under secret_view; inside bind it travels in the local named view1,
     * because the bind parameter already uses the name view.
     */
    @NonNull
    public final View view;
    /**
     * Holds the view found under secret_view1, carried in bind by the local view2.
     */
    @NonNull
    public final View view1;
    /**
     * Holds the view found under secret_view2, carried in bind by the local view3.
     */
    @NonNull
    public final View view2;
    @NonNull
    public final MaterialButtonToggleGroup toggleGroup1;
    @NonNull
    public final MaterialButton button11;
    @NonNull
    public final MaterialButton button12;
    @NonNull
    public final MaterialButton button13;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final RecyclerView recyclerView0;
    @NonNull
    public final ConstraintLayout constraintLayout1;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Same object as rootView, because bind casts the root it was given instead of searching for
     * it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView3;

    /**
     * Private, so instances come only from bind, which has null-checked every child first. The
     * argument order must match the call at the end of bind: many parameters share a type, so a
     * swap would still compile and silently attach widgets to the wrong fields.
     */
    private ActivitySecretSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout linearLayout, @NonNull MaterialButton button, @NonNull MaterialButton button1, @NonNull MaterialButton button2, @NonNull MaterialButton button3, @NonNull MaterialButton button4, @NonNull MaterialButton button5, @NonNull MaterialButton button6, @NonNull MaterialButton button7, @NonNull MaterialButton button8, @NonNull MaterialButtonToggleGroup toggleGroup, @NonNull ConstraintLayout constraintLayout, @NonNull View view, @NonNull View view1, @NonNull View view2, @NonNull MaterialButtonToggleGroup toggleGroup1, @NonNull MaterialButton button11, @NonNull MaterialButton button12, @NonNull MaterialButton button13, @NonNull FrameLayout frameLayout, @NonNull RecyclerView recyclerView0, @NonNull ConstraintLayout constraintLayout1, @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout rootLayout, @NonNull TextView textView, @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
        this.button = button;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.toggleGroup = toggleGroup;
        this.constraintLayout = constraintLayout;
        this.view = view;
        this.view1 = view1;
        this.view2 = view2;
        this.toggleGroup1 = toggleGroup1;
        this.button11 = button11;
        this.button12 = button12;
        this.button13 = button13;
        this.frameLayout = frameLayout;
        this.recyclerView0 = recyclerView0;
        this.constraintLayout1 = constraintLayout1;
        this.recyclerView = recyclerView;
        this.rootLayout = rootLayout;
        this.textView = textView;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    /**
     * Returns the view handed to bind, ready for setContentView or for adding to a container.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each step writes its ID into id before searching. When a search returns null, the break
     * leaves the block with id still naming that view. Lookups run in field order, so only the
     * first absent ID is reported, even when several are missing.
     */
    @NonNull
    public static ActivitySecretSettingsBinding bind(@NonNull View view) {
        int id;
        // The labeled block is the shared failure exit: any break skips the constructor call and
        // falls through to the throw after the block.
        missingId: {
            id = R.id.secret_linear_layout;
            // The result type is inferred from the assignment. A view that exists under this ID
            // but has another class throws ClassCastException here instead of taking the
            // missing-view path.
            LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.secret_button;
            MaterialButton button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.secret_button1;
            MaterialButton button1 = ViewBindings.findChildViewById(view, id);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.secret_button2;
            MaterialButton button2 = ViewBindings.findChildViewById(view, id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.secret_button3;
            MaterialButton button3 = ViewBindings.findChildViewById(view, id);
            if (button3 == null) {
                break missingId;
            }

            id = R.id.secret_button4;
            MaterialButton button4 = ViewBindings.findChildViewById(view, id);
            if (button4 == null) {
                break missingId;
            }

            id = R.id.secret_button5;
            MaterialButton button5 = ViewBindings.findChildViewById(view, id);
            if (button5 == null) {
                break missingId;
            }

            id = R.id.secret_button6;
            MaterialButton button6 = ViewBindings.findChildViewById(view, id);
            if (button6 == null) {
                break missingId;
            }

            id = R.id.secret_button7;
            MaterialButton button7 = ViewBindings.findChildViewById(view, id);
            if (button7 == null) {
                break missingId;
            }

            id = R.id.secret_button8;
            MaterialButton button8 = ViewBindings.findChildViewById(view, id);
            if (button8 == null) {
                break missingId;
            }

            id = R.id.secret_toggle_group;
            MaterialButtonToggleGroup toggleGroup = ViewBindings.findChildViewById(view, id);
            if (toggleGroup == null) {
                break missingId;
            }

            id = R.id.secret_constraint_layout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.secret_view;
            // From here the local names run one ahead of the field names: view1 becomes the view
            // field, view2 becomes view1 and view3 becomes view2.
            View view1 = ViewBindings.findChildViewById(view, id);
            if (view1 == null) {
                break missingId;
            }

            id = R.id.secret_view1;
            View view2 = ViewBindings.findChildViewById(view, id);
            if (view2 == null) {
                break missingId;
            }

            id = R.id.secret_view2;
            View view3 = ViewBindings.findChildViewById(view, id);
            if (view3 == null) {
                break missingId;
            }

            id = R.id.secret_toggle_group1;
            MaterialButtonToggleGroup toggleGroup1 = ViewBindings.findChildViewById(view, id);
            if (toggleGroup1 == null) {
                break missingId;
            }

            id = R.id.secret_button11;
            MaterialButton button11 = ViewBindings.findChildViewById(view, id);
            if (button11 == null) {
                break missingId;
            }

            id = R.id.secret_button12;
            MaterialButton button12 = ViewBindings.findChildViewById(view, id);
            if (button12 == null) {
                break missingId;
            }

            id = R.id.secret_button13;
            MaterialButton button13 = ViewBindings.findChildViewById(view, id);
            if (button13 == null) {
                break missingId;
            }

            id = R.id.secret_frame_layout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.secret_recycler_view0;
            RecyclerView recyclerView0 = ViewBindings.findChildViewById(view, id);
            if (recyclerView0 == null) {
                break missingId;
            }

            id = R.id.secret_constraint_layout1;
            ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(view, id);
            if (constraintLayout1 == null) {
                break missingId;
            }

            id = R.id.secret_recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast because the child search looks only beneath view. A root that is
            // not a ConstraintLayout throws ClassCastException here, and this step cannot break
            // out of the block.
            ConstraintLayout rootLayout = (ConstraintLayout) view;

            id = R.id.secret_text_view;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.secret_text_view1;
            TextView textView1 = ViewBindings.findChildViewById(view, id);
            if (textView1 == null) {
                break missingId;
            }

            id = R.id.secret_text_view2;
            TextView textView2 = ViewBindings.findChildViewById(view, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.secret_text_view3;
            TextView textView3 = ViewBindings.findChildViewById(view, id);
            if (textView3 == null) {
                break missingId;
            }

            // rootLayout is passed twice, once as the private root and once as the public field.
            return new ActivitySecretSettingsBinding(rootLayout, linearLayout, button, button1, button2, button3, button4, button5, button6, button7, button8, toggleGroup, constraintLayout, view1, view2, view3, toggleGroup1, button11, button12, button13, frameLayout, recyclerView0, constraintLayout1, recyclerView, rootLayout, textView, textView1, textView2, textView3);
        }
        // Reached only through a break. For example, if secret_button3 is absent, the lookups
        // before it succeeded and the message ends with the resource name of secret_button3.
        String missingId = view.getResources().getResourceName(id);
        // A layout mismatch therefore surfaces at bind or inflate time, before any field can be
        // read.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container; this suits
     * setContentView.
     */
    @NonNull
    public static ActivitySecretSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the root; this method calls addView itself when attachToParent
     * is true, so parent must be non-null in that case. Passing a parent without attaching still
     * lets the inflater build layout parameters for the root. addView runs before bind, so a
     * missing child throws after the root is already in parent.
     */
    @NonNull
    public static ActivitySecretSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_secret_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
