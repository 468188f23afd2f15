package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import java.util.Locale;

import net.jcip.annotations.ThreadSafe;

/**
 * Writes the SDK's log messages to {@link Log} under one tag.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class LogManager {
    /**
     * Tag of every log message.
     */
    @NonNull
    private static final String TAG = "LevelUp";

    /**
     * Log a message at debug level.
     *
     * @param pMessage the message, a {@link String#format(String, Object...)} format if
     * {@code pArgs} are given.
     * @param pArgs the format's arguments.
     */
    public static void d(@NonNull final String pMessage, @NonNull final Object... pArgs) {
        // Without arguments, the message is logged as is, so a '%' in plain text cannot throw.
        // Locale.US keeps formatted numbers the same on every device locale.
        Log.d(TAG, pArgs.length == 0 ? pMessage : String.format(Locale.US, pMessage, pArgs));
    }

    /**
     * Log a message and the stack trace of a {@link Throwable} at debug level.
     *
     * @param pMessage the message.
     * @param pThrowable the {@link Throwable} to log.
     */
    public static void d(@NonNull final String pMessage, @NonNull final Throwable pThrowable) {
        // A separate overload, so the Throwable is logged with its stack trace instead of being
        // passed to the format as an argument.
        Log.d(TAG, pMessage, pThrowable);
    }

    /**
     * Constructor to prevent instantiation.
     */
    private LogManager() {
        throw ExceptionUtil.nonInstantiableClass(getClass());
    }
}
