// Stand-in for Crashlytics (not served here): keeps the exceptions it is given.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static final List<Throwable> loggedExceptions = new ArrayList<>();

    public static synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }
}
