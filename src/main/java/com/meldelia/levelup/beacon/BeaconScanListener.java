package com.meldelia.levelup.beacon;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;

/**
 * Interface for a class that wishes to be notified when a particular matching advertisement packet
 * is found.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public interface BeaconScanListener {
    /**
     * Called when an advertisement is found that matches advertisement data sought after by the
     * application.
     *
     * This method will be invoked whenever {@link BeaconScanner#stopScan(Context)} has not been
     * called. In general it is expected that this method will be invoked repeatedly.
     */
    void onScanResult(@NonNull String majorId, @NonNull String minorId);
}
