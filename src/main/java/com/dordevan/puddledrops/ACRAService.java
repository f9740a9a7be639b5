package com.dordevan.puddledrops;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

/**
 * Reports carry only the fields listed here, and NOTIFICATION mode asks the user through a status
 * bar notification before a report is sent.
 */
@org.acra.c.a(
        a = "",
        i = R.string.str_acra_google_pass,
        k = R.string.str_acra_server,
        l = R.string.str_acra_google_user,
        m = R.string.str_acra_google_pass,
        d = R.string.str_acra_toast,
        x = "crashreports@mail.example",
        h = R.string.str_acra_title,
        w = {
            ReportField.USER_COMMENT,
            ReportField.APP_VERSION_CODE,
            ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL,
            ReportField.STACK_TRACE,
            ReportField.USER_CRASH_DATE
        }
        , c = ReportingInteractionMode.NOTIFICATION
)
public class ACRAService extends Application {
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA is initialised before super.onCreate() so that it is already in place for the rest
        // of application startup.
        super.onCreate();
    }
}
