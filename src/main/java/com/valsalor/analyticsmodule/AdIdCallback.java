/*
 * Receives the advertising id once its lookup ends; the id may be empty or null.
 */
package com.valsalor.analyticsmodule;

public interface AdIdCallback {
    void onAdIdLoaded(String adId);
}
