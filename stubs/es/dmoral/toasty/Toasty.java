// Stand-in for Toasty (not served here): shows a plain Toast with the message.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    public static Toast custom(Context context, CharSequence message, int iconRes, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        return Toast.makeText(context, message, duration);
    }
}
