package com.meldelia.levelup.bluetooth;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.annotation.LevelUpApi;

import net.jcip.annotations.ThreadSafe;

/**
 * Factory class for {@link BluetoothManagerContainer}s.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public class BluetoothManagerContainerFactory {
    /**
     * Get the {@link BluetoothManager} of a context in a container.
     *
     * @param pContext to get the {@link BluetoothManager} from.
     * @return a {@link BluetoothManagerContainer}, or {@code null} if the context has no
     * {@link BluetoothManager}.
     */
    @Nullable
    public BluetoothManagerContainer create(@NonNull final Context pContext) {
        // getSystemService returns null when the service is unavailable. Casting null is allowed,
        // so the check below sees it.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) pContext.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            return null;
        }

        // A new container each call, around the context's current manager.
        return new BluetoothManagerContainer(bluetoothManager);
    }
}
