/*
 * Application subclass that sets up ACRA crash reporting when the process starts. The annotation
 * asks for reporting by notification, with a dialog that takes a user comment, and lists the
 * fields each report collects, including the stack trace, logcat and the app's shared preferences.
 */
package com.dordevan.puddledropsplus;

import android.app.Application;

import com.dordevan.puddledrops.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

@org.acra.annotation.ReportsCrashes(resNotifTitle=R.string.name, sharedPreferencesName="PuddleDropsPreferences", mode=ReportingInteractionMode.NOTIFICATION,
 resDialogTitle=R.string.name, resNotifText=R.string.crash_notif_text, resNotifTickerText=R.string.crash_notif_ticker_text,
 resDialogCommentPrompt=R.string.crash_memo_title, resDialogText=R.string.crash_dialog_text,
 mailTo="crash-reports@developer.example", formKey="",
 customReportContent={ReportField.USER_COMMENT, ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE,
    ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE,
    ReportField.USER_CRASH_DATE, ReportField.SHARED_PREFERENCES, ReportField.LOGCAT})
public class ACRAService extends Application {
	@Override
	public void onCreate() {
		// ACRA is initialized before the base class's onCreate runs, so crash reporting is in
		// place as early as this class can set it up.
		ACRA.init(this);
		super.onCreate();
	}
}
