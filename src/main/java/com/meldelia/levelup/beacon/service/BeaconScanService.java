package com.meldelia.levelup.beacon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.meldelia.levelup.beacon.BeaconIntents;
import com.meldelia.levelup.beacon.BeaconScanListener;
import com.meldelia.levelup.beacon.BeaconScanner;
import com.meldelia.levelup.beacon.BeaconScannerFactory;
import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.LogManager;

import java.util.UUID;

/**
 * Service that scans for LevelUp beacons while started, and broadcasts
 * {@link BeaconIntents#ACTION_BEACON_DISCOVERED} for each one found.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class BeaconScanService extends Service {
    /**
     * Proximity UUID that LevelUp beacons advertise.
     */
    @NonNull
    public static final UUID LEVELUP_BEACON_UUID =
            UUID.fromString("046bcf24-389f-4eb8-b00c-55cd63287619");

    /**
     * {@code Intent#putExtra(String, boolean)} key: whether the start comes from device boot.
     */
    @VisibleForTesting
    static final String EXTRA_BOOLEAN_IS_BOOT =
            "com.meldelia.levelup.beacon.service.intent.extra.IS_BOOT";

    /**
     * Put the extras this service reads into an intent that starts it.
     *
     * @param pIntent that starts this service.
     * @param pIsBoot whether the start comes from device boot.
     */
    public static void putExtras(@NonNull final Intent pIntent, final boolean pIsBoot) {
        pIntent.putExtra(EXTRA_BOOLEAN_IS_BOOT, pIsBoot);
    }

    @Override
    public int onStartCommand(@Nullable final Intent pIntent, final int pFlags,
            final int pStartId) {
        // A sticky service is restarted with a null intent, which is not a boot start.
        final boolean isBoot =
                pIntent != null && pIntent.getBooleanExtra(EXTRA_BOOLEAN_IS_BOOT, false);
        LogManager.d("Beacon scan service started; from boot: %s", isBoot);

        final Context context = getApplicationContext();
        // A fresh factory call on every start. onDestroy and BatteryService stop a scan through
        // their own factory calls, which relies on the factory handing back the same scanner.
        final BeaconScanner beaconScanner = new BeaconScannerFactory().create();

        // This check comes before any scan starts, so starts from boot or Bluetooth changes do
        // nothing while the battery is low. stopScan also ends a scan that is still running.
        if (BatteryService.isBatteryLow()) {
            LogManager.d("Battery is low; not scanning.");
            beaconScanner.stopScan(context);
            // Without a start ID, this stops the service even if newer starts are pending.
            stopSelf();

            // The service is not sticky while low. BatteryService starts it again once the battery
            // is okay.
            return START_NOT_STICKY;
        }

        // Each result becomes one broadcast that carries the major and minor IDs as strings.
        beaconScanner.startScan(context, new BeaconScanListener() {
            @Override
            public void onScanResult(@NonNull final String pMajorId,
                    @NonNull final String pMinorId) {
                final Intent intent = new Intent(BeaconIntents.ACTION_BEACON_DISCOVERED);
                intent.putExtra(BeaconIntents.EXTRA_STRING_MAJOR_ID, pMajorId);
                intent.putExtra(BeaconIntents.EXTRA_STRING_MINOR_ID, pMinorId);
                context.sendBroadcast(intent);
            }
        });

        // Sticky: if the process is killed, the system restarts the service with a null intent.
        // That reads as a non-boot start, and scanning resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The scan is stopped before super, so the radio keeps no scan callback after the service
        // ends.
        new BeaconScannerFactory().create().stopScan(getApplicationContext());
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(@NonNull final Intent pIntent) {
        return null;
    }
}
