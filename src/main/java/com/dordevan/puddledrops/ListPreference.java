/*
 * A list preference whose summary is the label of the selected entry, refreshed when the dialog
 * closes or a value is set from code.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A modified {@link android.preference.ListPreference List Preference} that updates and displays its summary.
 */
public final class ListPreference extends android.preference.ListPreference {
	
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        // Runs even on cancel, so the shown summary is redrawn either way.
        notifyChanged();
    }
    
    @Override
    public final CharSequence getSummary() {
        return getEntry();
    }
    
    public final void setValueAndSummary(String value) {
    	setValue(value);
    	setSummary(getSummary());
    }
}
