package com.meldelia.levelup.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Container for a {@link BluetoothManager}, which hands calls on to it.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public class BluetoothManagerContainer {
    /**
     * The contained {@link BluetoothManager}.
     */
    @NonNull
    private final BluetoothManager mBluetoothManager;

    /**
     * @param pBluetoothManager to contain.
     */
    public BluetoothManagerContainer(@NonNull final BluetoothManager pBluetoothManager) {
        mBluetoothManager = pBluetoothManager;
    }

    /**
     * @return the {@link BluetoothAdapter} in a container, or {@code null} if there is none.
     */
    @Nullable
    public BluetoothAdapterContainer getBluetoothAdapterContainer() {
        // Devices without Bluetooth may have no adapter.
        final BluetoothAdapter bluetoothAdapter = mBluetoothManager.getAdapter();

        // Returning null here means callers never hold a container around a null adapter.
        if (bluetoothAdapter == null) {
            return null;
        }

        // A new container each call. Holders do not share state.
        return new BluetoothAdapterContainer(bluetoothAdapter);
    }
}
