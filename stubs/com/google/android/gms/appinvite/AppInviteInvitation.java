// Stand-in for Google Play services' AppInviteInvitation: builds the invite intent, carrying the
// title, message, email subject and email HTML as extras.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {

    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    public static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    public static final String EXTRA_EMAIL_SUBJECT = "com.google.android.gms.appinvite.EMAIL_SUBJECT";
    public static final String EXTRA_EMAIL_HTML_CONTENT =
            "com.google.android.gms.appinvite.EMAIL_HTML_CONTENT";

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        /**
         * This stub stores any message as given, while the Play services builder rejects a message
         * longer than its limit with an IllegalArgumentException.
         */
        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            intent.putExtra(EXTRA_EMAIL_SUBJECT, subject);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            intent.putExtra(EXTRA_EMAIL_HTML_CONTENT, htmlContent);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
