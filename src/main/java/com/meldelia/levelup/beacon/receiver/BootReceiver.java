/*
 * Starts the beacon scan service once the device finishes booting, ignoring null intents, intents
 * the bundle scrubber flags, and any other action.
 */
package com.meldelia.levelup.beacon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelia.levelup.beacon.service.BeaconScanService;
import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.LogManager;
import com.meldelia.levelup.core.util.bundle.BundleScrubber;

/**
 * A receiver for starting the {@link BeaconScanService} on boot.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        if (pIntent == null) {
            return;
        }

        // Scrubbing runs before the action is read, so a flagged intent is discarded whatever its
        // action.
        if (BundleScrubber.scrub(pIntent)) {
            return;
        }

        final String action = pIntent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LogManager.d("The device has booted.");
            final Intent startIntent = new Intent(pContext, BeaconScanService.class);
            // True here, whereas the app-initialize and Bluetooth receivers pass false, so
            // boot-triggered starts carry a different flag value from those.
            BeaconScanService.putExtras(startIntent, true);

            pContext.startService(startIntent);
        }
    }
}
