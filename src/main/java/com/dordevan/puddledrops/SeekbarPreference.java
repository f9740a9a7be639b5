/*
 * A dialog preference showing a seek bar whose range, default and end labels are read from XML
 * attributes in the constructor. Opening the dialog loads the persisted value and shifts it by the
 * minimum, because the seek bar counts from zero. Dragging updates mCurrentValue and its text, and
 * only a positive close persists it. The summary is a format string filled with the persisted
 * integer.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seekbar preference, which is a modified {@link android.preference.DialogPreference DialogPreference} 
 * that provides the basic functionality of a seek bar.
 */
public final class SeekbarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.dordevan.puddledrops";
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    private static final String ATTR_MAX_VALUE = "maxValue";
    private static final String ATTR_MIN_VALUE = "minValue";
    private static final String ATTR_MIN_NAME = "minName";
    private static final String ATTR_MAX_NAME = "maxName";
    
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_CURRENT_VALUE = 50;
    
    private final int mMaxValue, mMinValue, mDefaultValue;
    private SeekBar mSeekBar;
    private TextView mValueText;
    private int mCurrentValue;
    private String mMinLabel, mMaxLabel;
    
    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Read parameters from attributes
        mMinValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
        mMaxValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
        // The default is read from the android namespace, unlike the range and label attributes.
        mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
        
        mMinLabel = attrs.getAttributeValue(PREFERENCE_NS, ATTR_MIN_NAME);
        mMaxLabel = attrs.getAttributeValue(PREFERENCE_NS, ATTR_MAX_NAME);
        // Without a label attribute the end shows its number; otherwise a resource reference is
        // resolved.
        if(mMinLabel == null)
        	mMinLabel = Integer.toString(mMinValue);
        else
        	mMinLabel = parseResourceString(mMinLabel, context);
        if(mMaxLabel == null)
        	mMaxLabel = Integer.toString(mMaxValue);
        else
        	mMaxLabel = parseResourceString(mMaxLabel, context);
    }

    /* Checks whether a string is a resource reference, and if so returns its value. */
	private String parseResourceString(String src, Context context) {
		// Only an @ followed by digits counts as a reference, e.g. "@123" is looked up as string
		// resource 123; anything else is used as written.
		if(src.matches("@\\d+")) {
			return context.getString(Integer.parseInt(src.substring(1)));
		}
		else
			return src;
	}
    
    @Override 
    protected final View onCreateDialogView() {
        // Get the current preference's value
        mCurrentValue = getPersistedInt(mDefaultValue);

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_slider, null);

        // Initialize min and max labels and default value 
        TextView minValueText = (TextView) dialogView.findViewById(R.id.min_value);
        minValueText.setText(mMinLabel);
        TextView maxValueText = (TextView) dialogView.findViewById(R.id.max_value);
        maxValueText.setText(mMaxLabel);

        // Setup SeekBar
        mSeekBar = (SeekBar) dialogView.findViewById(R.id.seek_bar);
        // The bar runs 0..max-min; e.g. min 10 and max 60 give 0..50, and a stored 35 sets
        // progress 25.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Setup current value text
        mValueText = (TextView) dialogView.findViewById(R.id.current_value);
        mValueText.setText(Integer.toString(mCurrentValue));
        return dialogView;
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Saving happens only on OK; cancelling leaves the persisted value untouched even
            // though mCurrentValue changed.
            if(shouldPersist())
                persistInt(mCurrentValue);
            
            notifyChanged();
        }
    }

    @Override
    public final CharSequence getSummary() {
        // A format specifier such as %d in the summary text is filled with the persisted value,
        // not the unsaved dialog value.
        return String.format(super.getSummary().toString(), getPersistedInt(mDefaultValue));
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
        // Undoes the offset: progress 25 with min 10 gives 35.
        mCurrentValue = mMinValue + progress;
        mValueText.setText(Integer.toString(mCurrentValue));
    }

    /**
     * Touch start and stop need no action; value changes are handled in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {}
}
