/*
 * Builds a feedback e-mail and hands it to a system chooser. Builder collects the context, the
 * recipient and whether device data goes in the body, and build copies those values into an
 * immutable EasyFeedback. start then reads them to assemble the body and fire an ACTION_SENDTO
 * intent. Without attachDeviceInfo the body is sent empty.
 */
package com.syvano.easyfeedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valbevan.easy_feedback.util.SystemLogReader;

/**
 * Opens an e-mail to the feedback address; with device info attached, the body carries the
 * device data and this app's log lines.
 */
public class EasyFeedback {
    private final Context context;
    private final String email;
    private final boolean withDeviceInfo;

    /**
     * Fields are copied once here, so Builder calls made after build do not change an instance
     * that already exists.
     */
    private EasyFeedback(Builder builder) {
        context = builder.context;
        email = builder.email;
        withDeviceInfo = builder.withDeviceInfo;
    }

    public void start() {
        StringBuilder body = new StringBuilder();
        // Off by default: withDeviceInfo stays false unless attachDeviceInfo ran before build.
        if (withDeviceInfo) {
            body.append(context.getString(R$string.system_info)).append('\n')
                    .append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
                    .append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n")
                    .append(SystemLogReader.readSystemLog());
        }
        // The recipient goes both into the mailto URI, which ACTION_SENDTO is matched against, and
        // into EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R$string.feedback_mail_subject))
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        // The chooser lets the user pick the mail app each time instead of a remembered default.
        context.startActivity(Intent.createChooser(intent, context.getString(R$string.send_feedback)));
    }

    public static class Builder {
        private final Context context;
        private String email;
        private boolean withDeviceInfo;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder attachDeviceInfo() {
            withDeviceInfo = true;
            return this;
        }

        public EasyFeedback build() {
            return new EasyFeedback(this);
        }
    }
}
