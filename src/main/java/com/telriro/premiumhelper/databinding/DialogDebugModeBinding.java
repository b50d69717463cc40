/*
 * Binds the dialog_debug_mode layout: a LinearLayout root with radio buttons, plain buttons, an
 * edit text, nested layouts, a list and a radio group. Instances come from the three-argument
 * inflate or from bind. bind resolves each child by ID in declaration order and throws with the
 * resource name of the first one absent. The fields are final and are set once in the constructor.
 */
package com.telriro.premiumhelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class DialogDebugModeBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RadioButton radioButton;
    @NonNull
    public final RadioButton radioButton1;
    @NonNull
    public final Button button;
    @NonNull
    public final Button button1;
    @NonNull
    public final RadioButton radioButton2;
    @NonNull
    public final Button button2;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final EditText editText;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Resolved by its own ID, independently of the three radio buttons; bind does not check how
     * they are nested.
     */
    @NonNull
    public final RadioGroup radioGroup;

    /**
     * The argument order pairs with the call at the end of bind. Three RadioButton and three
     * Button parameters sit among same-typed neighbours, so a swap would compile and attach
     * widgets to the wrong fields.
     */
    private DialogDebugModeBinding(@NonNull LinearLayout rootView, @NonNull RadioButton radioButton, @NonNull RadioButton radioButton1, @NonNull Button button, @NonNull Button button1, @NonNull RadioButton radioButton2, @NonNull Button button2, @NonNull ConstraintLayout constraintLayout, @NonNull EditText editText, @NonNull LinearLayout linearLayout, @NonNull RecyclerView recyclerView, @NonNull RadioGroup radioGroup) {
        this.rootView = rootView;
        this.radioButton = radioButton;
        this.radioButton1 = radioButton1;
        this.button = button;
        this.button1 = button1;
        this.radioButton2 = radioButton2;
        this.button2 = button2;
        this.constraintLayout = constraintLayout;
        this.editText = editText;
        this.linearLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.radioGroup = radioGroup;
    }

    /**
     * id is set before every search, so a break leaves it on the failing view and the throw after
     * the labeled block reports it. IDs before that one were found; IDs after it were never tried.
     */
    @NonNull
    public static DialogDebugModeBinding bind(@NonNull View view) {
        int id;
        missingId: {
            id = R.id.debug_radio_button;
            // The target type comes from the assignment. A view with this ID but another class
            // throws ClassCastException rather than taking the missing-view exit.
            RadioButton radioButton = ViewBindings.findChildViewById(view, id);
            if (radioButton == null) {
                break missingId;
            }

            id = R.id.debug_radio_button1;
            RadioButton radioButton1 = ViewBindings.findChildViewById(view, id);
            if (radioButton1 == null) {
                break missingId;
            }

            id = R.id.debug_button;
            Button button = ViewBindings.findChildViewById(view, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.debug_button1;
            Button button1 = ViewBindings.findChildViewById(view, id);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.debug_radio_button2;
            RadioButton radioButton2 = ViewBindings.findChildViewById(view, id);
            if (radioButton2 == null) {
                break missingId;
            }

            id = R.id.debug_button2;
            Button button2 = ViewBindings.findChildViewById(view, id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.debug_constraint_layout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(view, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.debug_edit_text;
            EditText editText = ViewBindings.findChildViewById(view, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.debug_linear_layout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.debug_recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.debug_radio_group;
            RadioGroup radioGroup = ViewBindings.findChildViewById(view, id);
            if (radioGroup == null) {
                break missingId;
            }

            // The root is cast only here at the end. A root that is not a LinearLayout throws
            // ClassCastException only after every child lookup has succeeded.
            return new DialogDebugModeBinding((LinearLayout) view, radioButton, radioButton1, button, button1, radioButton2, button2, constraintLayout, editText, linearLayout, recyclerView, radioGroup);
        }
        // For example, if debug_edit_text is absent, the seven lookups before it succeed and the
        // message ends with the resource name of debug_edit_text.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * This is the only inflate overload here; pass a null parent with attachToParent false when
     * there is no container. addView runs before bind, so a true flag needs a non-null parent.
     */
    @NonNull
    public static DialogDebugModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_debug_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
