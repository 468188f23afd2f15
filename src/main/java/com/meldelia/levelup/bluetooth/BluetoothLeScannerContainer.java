package com.meldelia.levelup.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import java.util.List;

import net.jcip.annotations.ThreadSafe;

/**
 * Container for a {@link BluetoothLeScanner}, which hands calls on to it.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
@TargetApi(21)
public class BluetoothLeScannerContainer {
    /**
     * The contained {@link BluetoothLeScanner}.
     */
    @NonNull
    private final BluetoothLeScanner mBluetoothLeScanner;

    /**
     * @param pBluetoothLeScanner to contain.
     */
    public BluetoothLeScannerContainer(@NonNull final BluetoothLeScanner pBluetoothLeScanner) {
        // Only built on API 21 or greater, where BluetoothLeScanner exists.
        mBluetoothLeScanner = pBluetoothLeScanner;
    }

    /**
     * Start a scan; see {@link BluetoothLeScanner#startScan(List, ScanSettings, ScanCallback)}.
     *
     * @param pFilters that scan results must pass.
     * @param pSettings of the scan.
     * @param pCallback to deliver scan results to.
     */
    public void startScan(@NonNull final List<ScanFilter> pFilters,
            @NonNull final ScanSettings pSettings, @NonNull final ScanCallback pCallback) {
        // Results keep arriving on pCallback until stopScan is called with that same callback
        // instance. A different instance does not stop this scan.
        mBluetoothLeScanner.startScan(pFilters, pSettings, pCallback);
    }

    /**
     * Stop a scan; see {@link BluetoothLeScanner#stopScan(ScanCallback)}.
     *
     * @param pCallback that the scan was started with.
     */
    public void stopScan(@NonNull final ScanCallback pCallback) {
        // Must be given the exact callback passed to startScan. Equality by value is not enough.
        mBluetoothLeScanner.stopScan(pCallback);
    }
}
