/*
 * Opens an email app with a message addressed to the support constant and a subject built from a
 * string resource and the app version. It shows a chooser when some activity handles mailto, and
 * does nothing otherwise.
 */
package com.ixvano.splashon_site.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;

public class Share {

    /* Support email address */
    public static final String EMAIL_SUPPORT = "support@helpdesk.example";

    /**
     * Invokes the email with contact support information
     */
    public static void invokeContactUsEmail(Context ctx, BaseApplication app) {

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

        String uriText = "mailto:" + Uri.encode(EMAIL_SUPPORT);

        Uri uri = Uri.parse(uriText);

        sendIntent.setData(uri);

        // The subject resource is used as a format string with the app version as its only
        // argument.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
            String.format(ctx.getString(R.string.contact_email_subject), app.getAppVersion()));

        // Verify that the intent will resolve to an activity
        if (sendIntent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(R.string.contact_us)));
        }
    }
}
