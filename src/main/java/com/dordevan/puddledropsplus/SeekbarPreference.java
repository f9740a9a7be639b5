/*
 * Dialog preference that edits an integer with a slider bounded by minValue and maxValue, which
 * are read from the XML attributes. The seek bar works in offsets from the minimum, and
 * onProgressChanged maps progress 0..(max-min) back to min..max. The dialog view is rebuilt from
 * the persisted value each time it opens, and the value is saved only when the dialog closes with
 * a positive result. The summary text acts as a format string that is filled with the persisted
 * value.
 */
package com.dordevan.puddledropsplus;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordevan.puddledrops.R;

public final class SeekbarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * The custom attributes are read only from this namespace; attributes declared under any other
     * namespace fall back to the defaults below.
     */
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.dordevan.puddledropsplus";

    private static final String ATTR_DEFAULT_VALUE	= "defaultValue";
    private static final int DEFAULT_CURRENT_VALUE	= 50;

    private static final String ATTR_MIN_VALUE		= "minValue";
    private static final String ATTR_MIN_NAME		= "minName";
    private static final int DEFAULT_MIN_VALUE		= 0;

    private static final String ATTR_MAX_VALUE		= "maxValue";
    private static final String ATTR_MAX_NAME		= "maxName";
    private static final int DEFAULT_MAX_VALUE		= 100;

    private final int mMinValue;
    private final int mMaxValue;
    private final int mDefaultValue;

    private String mMinLabel, mMaxLabel;

    /**
     * Working value while the dialog is open; it reaches storage only on a positive close.
     */
    private int mCurrentValue;

    private SeekBar mSeekBar;
    private TextView mValueText;

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs); 

        mMinValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
        mMaxValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
        mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
        mMinLabel = attrs.getAttributeValue(PREFERENCE_NS, ATTR_MIN_NAME);
        mMaxLabel = attrs.getAttributeValue(PREFERENCE_NS, ATTR_MAX_NAME);

        if (mMinLabel == null) {
        	mMinLabel = Integer.toString(mMinValue);
        } else {
        	mMinLabel = parseResourceString(mMinLabel, context);
        }
        if (mMaxLabel == null) {
        	mMaxLabel = Integer.toString(mMaxValue);
        } else {
        	mMaxLabel = parseResourceString(mMaxLabel, context);
        }
    }

    private String parseResourceString(String attrValue, Context context) {
    	String stringValue = attrValue;
        // Only text of the form "@" followed by digits is treated as a resource id, so "@123" is
        // looked up as id 123; any other text, including "@string/x", is returned unchanged.
        if (stringValue.matches("@\\d+")) { // String resource id
            int stringResourceId = Integer.parseInt(stringValue.substring(1));
            stringValue = context.getString(stringResourceId);
        }
        return stringValue;
    }

    @Override
    protected final View onCreateDialogView() {
        // Get the current preference value. If no value is currently set,
    	// initialize the value to the default initial value
        mCurrentValue = getPersistedInt(mDefaultValue);

        // Get the layout elements from the XML layout resource file
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_slider, null);

        // Set up the minimum and maximum value labels in the dialog
        ((TextView) view.findViewById(R.id.min_value)).setText(mMinLabel);
        ((TextView) view.findViewById(R.id.max_value)).setText(mMaxLabel);

        // Set up the seek bar in the dialog
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // Example: min 10 and max 50 give a bar of 0..40, and a stored 30 sets the progress to 20.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Initialize the currently selected value
        mValueText = (TextView) view.findViewById(R.id.current_value);
        mValueText.setText(Integer.toString(mCurrentValue));

        return view;
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
    	
        // Only update the displayed value and persisted value if the user
    	// selected their changes
        if (positiveResult) {
	        // When shouldPersist is false, the chosen value is not stored, and the next time the
	        // dialog opens it rereads the persisted value.
	        if (shouldPersist()) {
	            persistInt(mCurrentValue);
	        }
            notifyChanged();
        }
    }

    @Override
    public final CharSequence getSummary() {
       String summary = super.getSummary().toString();
       int value = getPersistedInt(mDefaultValue);
       return String.format(summary, value);
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
    	// Adds the minimum back to the bar offset: progress 20 with min 10 gives 30.
    	mCurrentValue = newValue + mMinValue;
        mValueText.setText(Integer.toString(mCurrentValue));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
    }
}
