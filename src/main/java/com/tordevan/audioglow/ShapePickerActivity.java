/*
 * Shows a scrollable grid of image buttons for picking a bar or marker shape, each carrying a
 * "<word> <int>" value. onCreate asks the base activity which preference it edits through
 * getPrefExtraInfo, then builds three-wide rows for "barShape" or two-wide rows for "markerShape";
 * any other key yields an empty list. createShapeButton hands each value to a
 * ShapeButtonClickListener and tints the button whose value equals the preference's current value.
 */
package com.tordevan.audioglow;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solrinia.prefs.StringPrefActivity;

public class ShapePickerActivity extends StringPrefActivity {

	/**
	 * Screen density, used to turn dp into pixels.
	 */
	float density;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Density must be read before the padding below is computed.
		density = getResources().getDisplayMetrics().density;

		// layout
		ScrollView containerView = new ScrollView(this);
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		containerView.setLayoutParams(containerParams);
		LinearLayout content = new LinearLayout(this);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(contentParams);
		content.setOrientation(LinearLayout.VERTICAL);
		// 5 dp of padding, which is 10 pixels at density 2.0.
		int pad = (int)(5*density);
		content.setPadding(pad,pad,pad,pad);
		
		String refValue = getPrefExtraInfo();
		// The values must stay "<word> <int>", because PreferenceLoader reads the number after
		// the space.
		if (refValue.equals("barShape")) {
			// Six rows of three give the values bar 0 to bar 17.
			LinearLayout row0 = createRow();
			row0.addView(createShapeButton(R.drawable.bar0, "bar 0"));
			row0.addView(createShapeButton(R.drawable.bar1, "bar 1"));
			row0.addView(createShapeButton(R.drawable.bar2, "bar 2"));
			content.addView(row0);

			LinearLayout row1 = createRow();
			row1.addView(createShapeButton(R.drawable.bar3, "bar 3"));
			row1.addView(createShapeButton(R.drawable.bar4, "bar 4"));
			row1.addView(createShapeButton(R.drawable.bar5, "bar 5"));
			content.addView(row1);

			LinearLayout row2 = createRow();
			row2.addView(createShapeButton(R.drawable.bar6, "bar 6"));
			row2.addView(createShapeButton(R.drawable.bar7, "bar 7"));
			row2.addView(createShapeButton(R.drawable.bar8, "bar 8"));
			content.addView(row2);
			
			LinearLayout row3 = createRow();
			row3.addView(createShapeButton(R.drawable.bar9, "bar 9"));
			row3.addView(createShapeButton(R.drawable.bar10, "bar 10"));
			row3.addView(createShapeButton(R.drawable.bar11, "bar 11"));
			content.addView(row3);
			
			LinearLayout row4 = createRow();
			row4.addView(createShapeButton(R.drawable.bar12, "bar 12"));
			row4.addView(createShapeButton(R.drawable.bar13, "bar 13"));
			row4.addView(createShapeButton(R.drawable.bar14, "bar 14"));
			content.addView(row4);
			
			LinearLayout row5 = createRow();
			row5.addView(createShapeButton(R.drawable.bar15, "bar 15"));
			row5.addView(createShapeButton(R.drawable.bar16, "bar 16"));
			row5.addView(createShapeButton(R.drawable.bar17, "bar 17"));
			content.addView(row5);
		} else if (refValue.equals("markerShape")) {
			// Nine markers in two-wide rows, from marker -1 to marker 7.
			LinearLayout row0 = createRow();
			// -1 stands for no marker; PreferenceLoader hides the marker for it.
			row0.addView(createShapeButton(R.drawable.marker_blank, "marker -1"));
			row0.addView(createShapeButton(R.drawable.marker0, "marker 0"));
			content.addView(row0);

			LinearLayout row1 = createRow();
			row1.addView(createShapeButton(R.drawable.marker1, "marker 1"));
			row1.addView(createShapeButton(R.drawable.marker2, "marker 2"));
			content.addView(row1);

			LinearLayout row2 = createRow();
			row2.addView(createShapeButton(R.drawable.marker3, "marker 3"));
			row2.addView(createShapeButton(R.drawable.marker4, "marker 4"));
			content.addView(row2);
			
			LinearLayout row3 = createRow();
			row3.addView(createShapeButton(R.drawable.marker5, "marker 5"));
			row3.addView(createShapeButton(R.drawable.marker6, "marker 6"));
			content.addView(row3);
			
			LinearLayout row4 = createRow();
			row4.addView(createShapeButton(R.drawable.marker7, "marker 7"));
			// The spacer has the same weight as a button, so marker 7 keeps the half-row width of
			// the buttons above it.
			View spacer = new View(this);
			LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			spacerParams.weight = 1;
			spacer.setLayoutParams(spacerParams);
			row4.addView(spacer);
			content.addView(row4);
		}
		
		// The content sits inside the ScrollView so rows beyond the screen height can be scrolled
		// to.
		containerView.addView(content);
		setContentView(containerView);
	}
	
	
	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(this);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		row.setLayoutParams(rowParams);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}
	
	/**
	 * Weight 1 on every button makes the buttons in a row share its width equally.
	 */
	private ImageButton createShapeButton(int resId, String value) {
		ImageButton button = new ImageButton(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;
		button.setLayoutParams(buttonParams);
		button.setImageDrawable(getResources().getDrawable(resId));
		button.setOnClickListener(new ShapeButtonClickListener(this, value));
		// The LightingColorFilter multiplies the background by one color and adds the other,
		// marking the current choice.
		if (value.equals(getPrefCurrentValue()))
			button.getBackground().setColorFilter(new LightingColorFilter(0xFF303030, 0xFF08BCFF));
		return button;
	}

}
