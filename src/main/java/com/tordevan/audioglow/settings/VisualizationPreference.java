/*
 * Checkbox preference whose row also has a settings button that opens a sub-screen. The
 * constructor reads an optional preferenceResource attribute. When the button is clicked and that
 * resource is non-zero, the preference briefly sets its fragment to an empty string and passes
 * itself to the preference manager's tree-click listener, which is how
 * PrefsActivity.onPreferenceStartFragment receives it. The shorter constructors chain down to the
 * four-argument one with the default checkbox style.
 */
package com.tordevan.audioglow.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.tordevan.audioglow.R;
import java.util.Objects;

public final class VisualizationPreference extends CheckBoxPreference {
    /**
     * Resource id read from the preferenceResource attribute; PrefsActivity passes it to the
     * sub-screen fragment when it is non-zero.
     */
    public final int prefResource;

    public VisualizationPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        Objects.requireNonNull(context);
        // The layout must contain a view with id settings_button, since onBindViewHolder sets a
        // click listener on it without a null check.
        setLayoutResource(R.layout.preference_material_with_button);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.VisualizationPreference);
        // Default 0. A resource of 0 makes the settings button do nothing.
        this.prefResource = TypedArrayUtils.getResourceId(attributes, R.styleable.VisualizationPreference_preferenceResource, R.styleable.VisualizationPreference_preferenceResource, 0);
        attributes.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        Objects.requireNonNull(holder);
        super.onBindViewHolder(holder);
        View button = holder.findViewById(R.id.settings_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (VisualizationPreference.this.getPreferenceManager() != null && VisualizationPreference.this.getPreferenceResource() != 0) {
                    PreferenceManager preferenceManager = VisualizationPreference.this.getPreferenceManager();
                    PreferenceManager.OnPreferenceTreeClickListener listener = preferenceManager.getOnPreferenceTreeClickListener();
                    if (listener != null) {
                        // The tree-click listener navigates only for preferences that have a
                        // fragment set, so the empty string sends this click to
                        // onPreferenceStartFragment. Resetting it to null afterwards keeps
                        // ordinary row clicks from navigating.
                        VisualizationPreference.this.setFragment("");
                        listener.onPreferenceTreeClick(VisualizationPreference.this);
                        VisualizationPreference.this.setFragment(null);
                    }
                }
            }
        });
    }

    public final int getPreferenceResource() {
        return this.prefResource;
    }

    public VisualizationPreference(Context context) {
        this(context, null);
    }

    public VisualizationPreference(Context context, AttributeSet attributeSet) {
        // Uses the AndroidX checkbox style attribute, falling back to the platform one.
        this(context, attributeSet, TypedArrayUtils.getAttr(context, R.attr.checkBoxPreferenceStyle, android.R.attr.checkBoxPreferenceStyle));
    }

    public VisualizationPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }
}
