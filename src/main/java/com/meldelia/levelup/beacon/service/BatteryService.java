package com.meldelia.levelup.beacon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.meldelia.levelup.beacon.BeaconScannerFactory;
import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.LogManager;

/**
 * Service that pauses beacon scanning while the battery is low, and resumes it once the battery
 * is okay.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class BatteryService extends Service {
    /**
     * {@code Intent#putExtra(String, boolean)} key: whether the battery is low.
     */
    @VisibleForTesting
    static final String EXTRA_BOOLEAN_IS_BATTERY_LOW =
            "com.meldelia.levelup.beacon.service.intent.extra.IS_BATTERY_LOW";

    /**
     * Whether the battery was last reported low, remembered for the process.
     */
    private static volatile boolean sIsBatteryLow;

    /**
     * Put the extras this service reads into an intent that starts it.
     *
     * @param pIntent that starts this service.
     * @param pIsBatteryLow whether the battery is low.
     */
    public static void putExtras(@NonNull final Intent pIntent, final boolean pIsBatteryLow) {
        pIntent.putExtra(EXTRA_BOOLEAN_IS_BATTERY_LOW, pIsBatteryLow);
    }

    /**
     * @return whether the battery was last reported low.
     */
    static boolean isBatteryLow() {
        return sIsBatteryLow;
    }

    @Override
    public int onStartCommand(@NonNull final Intent pIntent, final int pFlags,
            final int pStartId) {
        // A missing extra reads as false, which resumes scanning. The value is kept in the static
        // field so that later BeaconScanService starts can see it and refuse to scan while the
        // battery is low.
        sIsBatteryLow = pIntent.getBooleanExtra(EXTRA_BOOLEAN_IS_BATTERY_LOW, false);
        LogManager.d("Battery is low: %s", sIsBatteryLow);

        if (sIsBatteryLow) {
            // The factory hands out the one scanner that BeaconScanService started.
            new BeaconScannerFactory().create().stopScan(getApplicationContext());
        } else {
            // Resuming goes through BeaconScanService so the scan runs with its listener and
            // broadcasts. The flag is false because this start does not come from boot.
            final Intent startIntent = new Intent(this, BeaconScanService.class);
            BeaconScanService.putExtras(startIntent, false);
            startService(startIntent);
        }

        // With the start ID, this stops only if no newer start has arrived, so a later low or okay
        // report is not cut short.
        stopSelf(pStartId);

        // The service is not sticky, so the system never restarts it with a null intent, and
        // pIntent must not be null.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(@NonNull final Intent pIntent) {
        // The service is only started, never bound.
        return null;
    }
}
