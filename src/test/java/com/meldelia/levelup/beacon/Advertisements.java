package com.meldelia.levelup.beacon;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.meldelia.levelup.beacon.util.UuidUtil;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import static com.meldelia.levelup.beacon.BeaconIntents.ACTION_BEACON_DISCOVERED;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the host's part of a beacon scan, with Robolectric's Bluetooth shadows as the
 * device's radio.
 */
public final class Advertisements {
    /**
     * Turn BLE and the adapter on.
     *
     * @param pContext to turn them on in.
     */
    public static void turnOnBluetooth(@NonNull final Context pContext) {
        // Both must be on: without the BLE feature or with the adapter disabled, no scan is
        // registered.
        shadowOf(pContext.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * @return the radio's scanner.
     */
    @NonNull
    public static ShadowBluetoothLeScanner radio() {
        // Results added to this shadow are delivered to callbacks that start a scan on the default
        // adapter.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /**
     * @param pAdvertisement the AD structures as the radio receives them.
     * @return a scan result carrying the advertisement.
     */
    @NonNull
    public static ScanResult scanResult(@NonNull final byte[] pAdvertisement) {
        // Device address, RSSI -60 and timestamp 0 are fixed. Tests vary only the advertisement
        // bytes.
        return new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(pAdvertisement), -60, 0);
    }

    /**
     * @param pUuid proximity UUID.
     * @param pMajor major ID.
     * @param pMinor minor ID.
     * @return an iBeacon advertisement: company 76, 0x02 0x15, UUID, major, minor, tx power.
     */
    @NonNull
    public static byte[] iBeacon(@NonNull final UUID pUuid, final int pMajor, final int pMinor) {
        // 27 bytes: length 0x1A = 26 covers the rest. Then come type 0xFF, company 76 as 0x4C 0x00
        // little-endian, and 0x02 0x15. The last byte says 21 follow: 16 + 2 + 2 + 1. Major and
        // minor are big-endian; 40000 casts to a negative short but keeps the bytes 0x9C 0x40.
        return ByteBuffer.allocate(27).put(new byte[] {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .put(UuidUtil.getRawBytes(pUuid)).putShort((short) pMajor)
                .putShort((short) pMinor).put((byte) -59).array();
    }

    /**
     * @param pContext that the broadcasts were sent from.
     * @return each {@link BeaconIntents#ACTION_BEACON_DISCOVERED} broadcast sent so far.
     */
    @NonNull
    public static List<Intent> discovered(@NonNull final Context pContext) {
        // Work queued on the main looper runs first, so results delivered there have been
        // broadcast before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Other broadcasts, such as the boot broadcast itself, are dropped.
        return shadowOf((Application) pContext.getApplicationContext()).getBroadcastIntents()
                .stream().filter(pIntent -> ACTION_BEACON_DISCOVERED.equals(pIntent.getAction()))
                .collect(Collectors.toList());
    }

    private Advertisements() {
    }
}
