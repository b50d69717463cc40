// Stand-in for SmileRating (com.github.sujithkanna:smileyrating:1.6.8), which no registry serves.
// Five faces from terrible (0) to great (4), shown here as a row of labelled items; tapping one
// selects it and tells the listener the level 1..5.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private final TextView[] smiles = new TextView[5];
    private int selectedSmile = -1;
    private OnRatingSelectedListener listener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = {"Terrible", "Bad", "Okay", "Good", "Great"};
        for (int i = 0; i < smiles.length; i++) {
            TextView smile = new TextView(context);
            smile.setGravity(Gravity.CENTER);
            smile.setText(names[i]);
            final int index = i;
            smile.setOnClickListener(v -> select(index));
            addView(smile, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            smiles[i] = smile;
        }
    }

    public void setNameForSmile(int smile, String title) {
        smiles[smile].setText(title);
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedSmile(int smile) {
        select(smile);
    }

    public int getSelectedSmile() {
        return selectedSmile;
    }

    /** 1..5 for the selected face, 0 while none is selected. */
    public int getRating() {
        return selectedSmile + 1;
    }

    private void select(int smile) {
        boolean reselected = smile == selectedSmile;
        selectedSmile = smile;
        for (int i = 0; i < smiles.length; i++) {
            smiles[i].setTypeface(null, i == smile ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (listener != null) {
            listener.onRatingSelected(smile + 1, reselected);
        }
    }
}
