package com.meldelia.levelup.beacon;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Interface to abstract scanning for a certain type of Bluetooth LE advertisement packets.
 *
 * All {@code BeaconScanner} implementations must be thread-safe.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public interface BeaconScanner {
    /**
     * Scan for advertisement packets, continuing until {@link #stopScan(Context)} is called.
     *
     * @param context to use to scan.
     * @param beaconScanListener {@link BeaconScanListener} to call when advertisement packets of a
     * particular type are discovered.
     */
    void startScan(@NonNull Context context, @NonNull BeaconScanListener beaconScanListener);

    /**
     * Stop scanning for advertisement packets.
     *
     * @param context to use to stop scanning.
     */
    void stopScan(@NonNull Context context);
}
