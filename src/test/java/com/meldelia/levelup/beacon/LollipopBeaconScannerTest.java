/*
 * Runs the scanner the factory hands out against Robolectric's shadow radio. Results are either
 * placed on the radio before a scan starts or fed straight into the callback the scanner
 * registered. The listener records each beacon as a "major/minor" string, and the tests compare
 * that list. Other tests check scan registration without BLE or with the adapter off, and which
 * scanner the factory picks at each API level.
 */
package com.meldelia.levelup.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;


import com.meldelia.levelup.beacon.service.BeaconScanService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.meldelia.levelup.beacon.Advertisements.iBeacon;
import static com.meldelia.levelup.beacon.Advertisements.radio;
import static com.meldelia.levelup.beacon.Advertisements.scanResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class LollipopBeaconScannerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mFound = new ArrayList<>();
    private final BeaconScanListener mListener =
            (pMajor, pMinor) -> mFound.add(pMajor + "/" + pMinor);
    /**
     * At API 21 and up the factory returns the shared LollipopBeaconScanner.INSTANCE, as the last
     * test asserts.
     */
    private final BeaconScanner mScanner = new BeaconScannerFactory().create();

    @Before
    public void setUp() {
        Advertisements.turnOnBluetooth(mContext);
    }

    @After
    public void tearDown() {
        // Stops any scan the test started, so no callback stays registered on the radio.
        mScanner.stopScan(mContext);
    }

    @Test
    public void levelUpBeaconsReachTheListenerOthersDoNot() {
        // 40000 is above Short.MAX_VALUE, so iBeacon writes it as 0x9C40; the expected "40000/7"
        // requires the major to be read unsigned.
        radio().addScanResult(scanResult(iBeacon(BeaconScanService.LEVELUP_BEACON_UUID, 40000, 7)));
        // A random proximity UUID is not the LevelUp one, so this result must not reach the
        // listener.
        radio().addScanResult(scanResult(iBeacon(UUID.randomUUID(), 1, 2)));
        mScanner.startScan(mContext, mListener);
        assertEquals(List.of("40000/7"), mFound);
    }

    @Test
    public void shortDataAndLateResultsReachNoOne() {
        mScanner.startScan(mContext, mListener);
        // The callback the scanner just registered, used below to hand results in directly.
        final ScanCallback callback = radio().getScanCallbacks().iterator().next();
        final byte[] full = iBeacon(BeaconScanService.LEVELUP_BEACON_UUID, 1, 2);
        // The first 25 of the 27 bytes cut the advertisement off inside the minor ID; a length
        // byte of 0x18 (24) keeps the AD structure well formed, so the record parses but its
        // manufacturer data is too short.
        final byte[] shortData = new byte[25];
        System.arraycopy(full, 0, shortData, 0, 25);
        shortData[0] = 0x18;
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(shortData));
        mScanner.stopScan(mContext);
        // This result is delivered after stopScan, so even a full LevelUp advertisement must be
        // ignored.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(full));
        assertTrue(mFound.isEmpty());
    }

    @Test
    public void noScanWithoutBleOrWithTheAdapterOff() {
        shadowOf(mContext.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        mScanner.startScan(mContext, mListener);
        assertTrue(radio().getScanCallbacks().isEmpty());

        Advertisements.turnOnBluetooth(mContext);
        // BLE is available again, so only the disabled adapter keeps the scan from registering.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mScanner.startScan(mContext, mListener);
        assertTrue(radio().getScanCallbacks().isEmpty());
    }

    @Test
    public void factoryGivesTheNullScannerBelowApi21() {
        final int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        assertTrue(new BeaconScannerFactory().create() instanceof NullBeaconScanner);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        assertSame(LollipopBeaconScanner.INSTANCE, new BeaconScannerFactory().create());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
}
