package com.meldelia.levelup.core.util;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Helpers that create common exceptions.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class ExceptionUtil {
    /**
     * Create the exception a constructor throws to prevent instantiation of its class.
     *
     * @param pClass the class that must not be instantiated.
     * @return an unchecked exception naming {@code pClass}.
     */
    @NonNull
    public static UnsupportedOperationException nonInstantiableClass(
            @NonNull final Class<?> pClass) {
        // The message uses the full class name, e.g. "com.meldelia.levelup.core.util.LogManager is
        // non-instantiable".
        return new UnsupportedOperationException(
                String.format("%s is non-instantiable", pClass.getName()));
    }

    /**
     * Constructor to prevent instantiation.
     */
    private ExceptionUtil() {
        // The class uses its own helper, like every other non-instantiable class here.
        throw nonInstantiableClass(getClass());
    }
}
