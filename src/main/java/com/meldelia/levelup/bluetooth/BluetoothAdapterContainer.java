package com.meldelia.levelup.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Container for a {@link BluetoothAdapter}, which hands calls on to it.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public class BluetoothAdapterContainer {
    /**
     * The contained {@link BluetoothAdapter}.
     */
    @NonNull
    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * @param pBluetoothAdapter to contain.
     */
    public BluetoothAdapterContainer(@NonNull final BluetoothAdapter pBluetoothAdapter) {
        mBluetoothAdapter = pBluetoothAdapter;
    }

    /**
     * @return true if Bluetooth is on and ready for use.
     */
    public boolean isEnabled() {
        // Bluetooth can be switched off at any time, so callers check this right before they scan.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * @return the {@link BluetoothLeScanner} in a container, or {@code null} if there is none.
     */
    @Nullable
    @TargetApi(21)
    public BluetoothLeScannerContainer getBluetoothLeScannerContainer() {
        // This exists only on API 21 or greater. Callers must check
        // EnvironmentUtil.isSdk21OrGreater first.
        final BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

        // The adapter may give no scanner. Callers then get null instead of a container around
        // null.
        if (bluetoothLeScanner == null) {
            return null;
        }

        // A new container each call, around whatever scanner the adapter returns now.
        return new BluetoothLeScannerContainer(bluetoothLeScanner);
    }
}
