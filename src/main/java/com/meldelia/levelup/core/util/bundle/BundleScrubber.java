package com.meldelia.levelup.core.util.bundle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.ExceptionUtil;
import com.meldelia.levelup.core.util.LogManager;

import net.jcip.annotations.ThreadSafe;

/**
 * Guards against broadcasts whose extras cannot be read, such as ones carrying a class this
 * process does not know.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class BundleScrubber {
    /**
     * Check whether the extras of an {@link Intent} can be read, and clear them if not.
     *
     * @param pIntent to scrub.
     * @return true if the extras could not be read and were cleared; false if they are readable
     * or absent.
     */
    public static boolean scrub(@NonNull final Intent pIntent) {
        // Reading extras can throw while unparcelling, including in getExtras itself.
        try {
            final Bundle extras = pIntent.getExtras();

            if (extras != null) {
                // Values are unparcelled lazily, so each one must be read to prove it readable.
                for (final String key : extras.keySet()) {
                    extras.get(key);
                }
            }

            // Absent extras count as readable.
            return false;
        } catch (final RuntimeException exception) {
            LogManager.d("Intent with unreadable extras.", exception);
            // The cast selects replaceExtras(Bundle). Null drops every extra, so later reads of
            // this intent cannot throw again.
            pIntent.replaceExtras((Bundle) null);

            return true;
        }
    }

    /**
     * Constructor to prevent instantiation.
     */
    private BundleScrubber() {
        throw ExceptionUtil.nonInstantiableClass(getClass());
    }
}
