/*
 * Platform list preference whose summary is read from the chosen entry and is refreshed after the
 * dialog closes or when a value is set in code.
 */
package com.dordevan.puddledropsplus;

import android.content.Context;
import android.util.AttributeSet;

// List preference whose summary shows the selected entry
public final class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    @Override
    protected final void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
        // Makes the preference redraw, so the newly chosen entry appears in the summary.
        notifyChanged();
    }
    
    @Override
    public final CharSequence getSummary() {
        return this.getEntry();
    }
    
    /**
     * Sets the value from code and also copies the entry label into the summary.
     */
    public final void setValueAndSummary(String value) {
		setValue(value);
		setSummary(getSummary());
    }
}
