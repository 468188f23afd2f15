package com.meldelia.levelup.beacon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Implementation of {@link BeaconScanner} when Bluetooth LE is not supported.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
@VisibleForTesting
final class NullBeaconScanner implements BeaconScanner {
    /**
     * Scanning is unsupported here, so the listener is never called.
     */
    @Override
    public void startScan(@NonNull final Context pContext,
            @NonNull final BeaconScanListener pBeaconScanListener) {
        // Do nothing.
    }

    /**
     * Nothing was started, so there is nothing to stop.
     */
    @Override
    public void stopScan(@NonNull final Context pContext) {
        // Do nothing.
    }
}
