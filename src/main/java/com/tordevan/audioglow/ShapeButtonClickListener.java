package com.tordevan.audioglow;

import android.view.View;

/** Stores the chosen shape value ("bar N" or "marker N") and closes the picker. */
final class ShapeButtonClickListener implements View.OnClickListener {
    private final ShapePickerActivity activity;
    private final String value;

    ShapeButtonClickListener(ShapePickerActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        activity.commitNewValue(value);
        activity.finish();
    }
}
