/*
 * Stand-in for Firebase Crashlytics: keeps the user id and the exceptions recorded.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance = null;
    private final List<Throwable> mRecorded = new ArrayList<Throwable>();
    private String mUserId = "";

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * This stub only keeps the throwable in memory, while Crashlytics stores a non-fatal report
     * and sends it.
     */
    public synchronized void recordException(Throwable throwable) {
        mRecorded.add(throwable);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<Throwable>(mRecorded);
    }
}
