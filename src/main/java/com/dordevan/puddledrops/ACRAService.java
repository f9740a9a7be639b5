/*
 * Starts crash reporting for the whole app: as the Application subclass it runs ACRA.init when the
 * process starts, and ACRA reads its settings from the annotation below. Crashes are announced
 * through a status-bar notification.
 */
package com.dordevan.puddledrops;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

/**
 * Each report carries only the six listed fields, including the user's comment and the stack
 * trace.
 */
@org.acra.annotation.ReportsCrashes(
        formKey = "",
        resDialogTitle = R.string.str_acra_google_pass,
        resNotifText = R.string.str_acra_server,
        resNotifTickerText = R.string.str_acra_google_user,
        resNotifTitle = R.string.str_acra_google_pass,
        resDialogCommentPrompt = R.string.str_acra_toast,
        mailTo = "crashreports@mail.example",
        resDialogText = R.string.str_acra_title,
        customReportContent = {
            ReportField.USER_COMMENT,
            ReportField.APP_VERSION_CODE,
            ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL,
            ReportField.STACK_TRACE,
            ReportField.USER_CRASH_DATE
        }
        , mode = ReportingInteractionMode.NOTIFICATION
)
public class ACRAService extends Application {
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        super.onCreate();
    }
}
