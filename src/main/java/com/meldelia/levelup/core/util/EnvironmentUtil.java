package com.meldelia.levelup.core.util;

import android.os.Build;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Helpers that describe the environment the SDK runs in.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class EnvironmentUtil {
    /**
     * @return true if the device runs API level 21 (Lollipop) or greater.
     */
    public static boolean isSdk21OrGreater() {
        // LOLLIPOP is API 21. This gates code marked @TargetApi(21), such as
        // BluetoothLeScannerContainer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Constructor to prevent instantiation.
     */
    private EnvironmentUtil() {
        throw ExceptionUtil.nonInstantiableClass(getClass());
    }
}
