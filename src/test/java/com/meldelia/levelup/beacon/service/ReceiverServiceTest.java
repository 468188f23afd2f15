/*
 * Drives each receiver by sending a broadcast to the application, running the main looper, and
 * taking the next service start from the shadow; a null start means nothing was started. Started
 * intents are then run through Robolectric service controllers. This lets a test follow a
 * broadcast into BeaconScanService or BatteryService. It then checks the radio's scan callbacks or
 * the discovered-beacon broadcasts.
 */
package com.meldelia.levelup.beacon.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Parcel;
import android.os.Looper;

import com.meldelia.levelup.beacon.Advertisements;
import com.meldelia.levelup.beacon.BeaconIntents;
import com.meldelia.levelup.beacon.receiver.AppInitializeReceiver;
import com.meldelia.levelup.beacon.receiver.BatteryReceiver;
import com.meldelia.levelup.beacon.receiver.BluetoothReceiver;
import com.meldelia.levelup.beacon.receiver.BootReceiver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.meldelia.levelup.beacon.Advertisements.iBeacon;
import static com.meldelia.levelup.beacon.Advertisements.radio;
import static com.meldelia.levelup.beacon.Advertisements.scanResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each broadcast that the system sends, through its receiver, to the service that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public final class ReceiverServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Advertisements.turnOnBluetooth(mApp);
    }

    @Test
    public void bootStartsAScanThatBroadcastsEachBeaconUntilTheServiceEnds() {
        // 65534 does not fit a signed short, so iBeacon writes 0xFFFE; the expected "3/65534"
        // shows the minor is read unsigned.
        radio().addScanResult(scanResult(iBeacon(BeaconScanService.LEVELUP_BEACON_UUID, 3, 65534)));
        final Intent started = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With default false, this passes only if the extra is present and true.
        assertTrue(started.getBooleanExtra(BeaconScanService.EXTRA_BOOLEAN_IS_BOOT, false));

        // With the battery not low, onStartCommand starts a scan whose listener broadcasts
        // ACTION_BEACON_DISCOVERED for the result placed above.
        final ServiceController<BeaconScanService> service =
                Robolectric.buildService(BeaconScanService.class, started).create()
                        .startCommand(0, 1);
        final List<String> found = Advertisements.discovered(mApp).stream()
                .map(pIntent -> pIntent.getStringExtra(BeaconIntents.EXTRA_STRING_MAJOR_ID) + "/"
                        + pIntent.getStringExtra(BeaconIntents.EXTRA_STRING_MINOR_ID))
                .collect(Collectors.toList());
        assertEquals(List.of("3/65534"), found);

        // onDestroy stops the scan, so no callback stays on the radio.
        service.destroy();
        assertTrue(radio().getScanCallbacks().isEmpty());
    }

    @Test
    public void appInitializeStartsTheServiceWithoutTheBootFlag() {
        final Intent started =
                broadcast(new Intent("com.meldelia.levelup.core.intent.action.APP_INITIALIZE"));
        assertEquals(BeaconScanService.class.getName(), started.getComponent().getClassName());
        // With default true, this fails unless the extra is present and false.
        assertFalse(started.getBooleanExtra(BeaconScanService.EXTRA_BOOLEAN_IS_BOOT, true));
    }

    @Test
    public void bluetoothOnAndOffRestartTheServiceOtherStatesDoNot() {
        for (final int state : new int[] {BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF}) {
            final Intent started = broadcast(bluetoothState(state));
            assertEquals(BeaconScanService.class.getName(), started.getComponent().getClassName());
        }
        // A state other than on or off, and an intent with no EXTRA_STATE, start nothing.
        assertNull(broadcast(bluetoothState(BluetoothAdapter.STATE_TURNING_ON)));
        assertNull(broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
    }

    @Test
    public void batteryLowPausesScanningAndOkayResumesIt() {
        Robolectric.buildService(BeaconScanService.class).create().startCommand(0, 1);
        assertFalse(radio().getScanCallbacks().isEmpty());

        final Intent low = broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertTrue(low.getBooleanExtra(BatteryService.EXTRA_BOOLEAN_IS_BATTERY_LOW, false));
        // BatteryService records the low state in its static field and stops the scan.
        Robolectric.buildService(BatteryService.class, low).create().startCommand(0, 1);
        assertTrue(radio().getScanCallbacks().isEmpty());
        // A new start reads that static field while it is still low, so it stops itself without
        // scanning.
        Robolectric.buildService(BeaconScanService.class).create().startCommand(0, 2);
        assertTrue(radio().getScanCallbacks().isEmpty());

        final Intent okay = broadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        // The okay intent's extra is false, so BatteryService starts BeaconScanService itself.
        // That start is taken from the shadow and run, which registers a scan again.
        Robolectric.buildService(BatteryService.class, okay).create().startCommand(0, 1);
        final Intent restarted = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(BeaconScanService.class, restarted).create().startCommand(0, 1);
        assertFalse(radio().getScanCallbacks().isEmpty());
    }

    @Test
    public void unreadableExtrasAndUnhandledActionsStartNothing() {
        final Intent[] intents = {new Intent(Intent.ACTION_BOOT_COMPLETED),
                new Intent("com.meldelia.levelup.core.intent.action.APP_INITIALIZE"),
                bluetoothState(BluetoothAdapter.STATE_ON), new Intent(Intent.ACTION_BATTERY_LOW)};
        for (final Intent intent : intents) {
            // A parcel round trip leaves the extras parcelled, so the Unreadable value fails only
            // when read; none of the four broadcasts may start a service.
            intent.putExtra("unreadable", new Unreadable());
            final Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertNull(broadcast(Intent.CREATOR.createFromParcel(parcel)));
        }

        // Each receiver, addressed by class, gets ACTION_SCREEN_ON, which the test expects none to
        // act on.
        for (final Class<?> receiver : new Class<?>[] {BootReceiver.class,
                AppInitializeReceiver.class, BluetoothReceiver.class, BatteryReceiver.class}) {
            assertNull(broadcast(new Intent(Intent.ACTION_SCREEN_ON).setClass(mApp, receiver)));
        }
    }

    /**
     * Send a broadcast as the system does, and return the service that it started, if any.
     */
    private Intent broadcast(final Intent pIntent) {
        mApp.sendBroadcast(pIntent);
        // Broadcasts are delivered on the main looper, which must run before a start can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        // Removes and returns the oldest queued start, or null, so each call sees only starts
        // since the last one.
        return shadowOf(mApp).getNextStartedService();
    }

    private static Intent bluetoothState(final int pState) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, pState);
    }

    /**
     * An extra that this process cannot read back from a parcel.
     */
    private static final class Unreadable implements Serializable {
        /**
         * Throwing here makes deserialization of this extra fail.
         */
        private void readObject(final ObjectInputStream pIn) throws IOException {
            throw new IOException("unreadable");
        }
    }
}
