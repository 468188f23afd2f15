package com.meldelia.levelup.beacon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meldelia.levelup.beacon.service.BatteryService;
import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.LogManager;
import com.meldelia.levelup.core.util.bundle.BundleScrubber;

/**
 * Receiver for battery low and battery okay broadcasts, which passes the state on to the
 * {@link BatteryService}.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        if (pIntent == null) {
            return;
        }

        // Extras that fail scrubbing cause the broadcast to be ignored entirely.
        if (BundleScrubber.scrub(pIntent)) {
            return;
        }

        final String action = pIntent.getAction();
        // Low and okay map to true and false; any other action starts nothing, so the service only
        // hears about actual transitions.
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            LogManager.d("Battery is low.");
            startBatteryService(pContext, true);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            LogManager.d("Battery is okay.");
            startBatteryService(pContext, false);
        }
    }

    /**
     * Helper method to start a {@link BatteryService}.
     *
     * @param pContext to provide context.
     * @param pIsBatteryLow whether the battery is low.
     */
    private static void startBatteryService(@NonNull final Context pContext,
            final boolean pIsBatteryLow) {
        final Intent service = new Intent(pContext, BatteryService.class);
        // The low-battery flag travels as an intent extra, and the service acts on it when the
        // intent is delivered.
        BatteryService.putExtras(service, pIsBatteryLow);
        pContext.startService(service);
    }

}
