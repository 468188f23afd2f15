/*
 * Starts the beacon scan service when the app-initialize broadcast arrives, after dropping null
 * intents and any intent the bundle scrubber flags; other actions are ignored.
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
 * A receiver for starting the {@link BeaconScanService} when the app initialize action is
 * received.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class AppInitializeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        if (pIntent == null) {
            return;
        }

        // A true result from the scrubber ends handling here, so no service start happens for that
        // intent.
        if (BundleScrubber.scrub(pIntent)) {
            return;
        }

        final String action = pIntent.getAction();
        // The equals call is made on the literal, so a null action simply fails the match instead
        // of throwing.
        if ("com.meldelia.levelup.core.intent.action.APP_INITIALIZE".equals(action)) {
            LogManager.d("Received app initialize action.");
            final Intent startIntent = new Intent(pContext, BeaconScanService.class);
            // Passes false for the service's flag, as the Bluetooth receiver does, while the boot
            // receiver passes true.
            BeaconScanService.putExtras(startIntent, false);

            pContext.startService(startIntent);
        }
    }
}
