package com.meldelia.levelup.beacon.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meldelia.levelup.beacon.service.BeaconScanService;
import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.LogManager;
import com.meldelia.levelup.core.util.bundle.BundleScrubber;

/**
 * Receiver for when the Bluetooth service state has changed. This checks whether the Bluetooth
 * service has turned on or turned off, and in either case, restarts the {@link BeaconScanService}
 * as necessary.
 */
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        if (pIntent == null) {
            return;
        }

        if (BundleScrubber.scrub(pIntent)) {
            return;
        }

        final String action = pIntent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra defaults to ERROR, which is logged but triggers no restart.
            final int state =
                    pIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            LogManager.d("Bluetooth state has changed: %s", stateString(state));

            // Transitional states are ignored; the service restarts only once Bluetooth is fully
            // on or fully off, so it sees a settled adapter state.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                final Intent startIntent = new Intent(pContext, BeaconScanService.class);
                // False matches AppInitializeReceiver; only BootReceiver passes true.
                BeaconScanService.putExtras(startIntent, false);

                // Restarting on both on and off lets the service start or stop scanning to match
                // the new state.
                pContext.startService(startIntent);
            }
        }
    }

    /**
     * Convert a BluetoothAdapter state int to a human-readable string.
     *
     * @param pState {@code BluetoothAdapter#EXTRA_STATE} of a broadcast.
     * @return the {@code BluetoothAdapter#EXTRA_STATE} as a readable string.
     */
    @NonNull
    private String stateString(final int pState) {
        switch (pState) {
            case BluetoothAdapter.STATE_OFF:
                return "STATE_OFF";
            case BluetoothAdapter.STATE_ON:
                return "STATE_ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "STATE_TURNING_OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "STATE_TURNING_ON";
            case BluetoothAdapter.ERROR:
                return "ERROR";
            default:
                // Fall through.
        }

        // Unknown states are logged as their raw number.
        return String.valueOf(pState);
    }


}
