/*
 * Settings entry that shows the ads layout in place of the usual preference row.
 */
package com.dordevan.puddledrops;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdmobPreference extends Preference {

	public AdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext()
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// With a null parent, the layout root's own layout parameters are not applied.
		View view = inflater.inflate( R.layout.ads, null );
		
		return view;
	}

}
