package com.meldelia.levelup.beacon;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.EnvironmentUtil;

import net.jcip.annotations.ThreadSafe;

/**
 * Factory class for {@link BeaconScanner}s.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public class BeaconScannerFactory {
    /**
     * Get a {@link BeaconScanner} instance.
     *
     * @return the factory-created {@link BeaconScanner}.
     */
    @NonNull
    public BeaconScanner create() {
        // Platform BLE scanning with filters needs API 21; older devices get a scanner that does
        // nothing, so callers never need their own version check.
        if (EnvironmentUtil.isSdk21OrGreater()) {
            // Always the same enum singleton, so start and stop calls from different callers share
            // one listener and one callback.
            return LollipopBeaconScanner.INSTANCE;
        }

        // A fresh instance each time is harmless because it holds no state.
        return new NullBeaconScanner();
    }
}
