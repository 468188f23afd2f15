package com.meldelia.levelup.beacon;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.meldelia.levelup.beacon.service.BeaconScanService;
import com.meldelia.levelup.beacon.util.UuidUtil;
import com.meldelia.levelup.bluetooth.BluetoothAdapterContainer;
import com.meldelia.levelup.bluetooth.BluetoothLeScannerContainer;
import com.meldelia.levelup.bluetooth.BluetoothManagerContainer;
import com.meldelia.levelup.bluetooth.BluetoothManagerContainerFactory;
import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.LogManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.ThreadSafe;

/**
 * Scan for Bluetooth LE advertisement packets whose manufacturer-specific data matches the
 * LevelUp beacon pattern.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
@TargetApi(21)
enum LollipopBeaconScanner implements BeaconScanner {
    /**
     * Enum singleton gives one process-wide scanner; stopScan must pass the same callback object
     * that startScan registered, which a single instance guarantees.
     */
    INSTANCE;

    /**
     * Filters scan results to those whose manufacturer data matches LevelUp's pattern.
     */
    @NonNull
    private static final List<ScanFilter> SCAN_FILTERS;

    /**
     * {@link BluetoothManagerContainer} factory instance.
     */
    @NonNull
    @VisibleForTesting
    static BluetoothManagerContainerFactory sBluetoothManagerFactory =
            new BluetoothManagerContainerFactory();

    /**
     * Length in bytes of the manufacturer-specific data: a two-byte prefix, the beacon UUID and
     * the two-byte major and minor IDs.
     */
    private static final int MANUFACTURER_DATA_SIZE = 22;

    /**
     * Instance of a {@link ScanCallbackImpl} to use when starting and stopping scans.
     */
    @NonNull
    private final ScanCallback mScanCallback = new ScanCallbackImpl();

    /**
     * Scan settings to use.
     */
    private static final ScanSettings SCAN_SETTINGS;

    /**
     * Listener used to notify the application that a matching Bluetooth LE scan result has been
     * found.
     */
    @Nullable
    private volatile BeaconScanListener mBeaconScanListener;

    // Initialize scan filters and scan settings.
    static {
        // Buffer is 22 bytes: 2-byte prefix, 16-byte UUID, then 4 bytes left at zero for the major
        // and minor IDs, which the mask ignores.
        final ByteBuffer manufacturerData = ByteBuffer.allocate(MANUFACTURER_DATA_SIZE);
        // ByteBuffer writes big-endian, so this short's high byte comes first in the pattern.
        manufacturerData.putShort((short) 0x0215);

        manufacturerData.put(UuidUtil.getRawBytes(BeaconScanService.LEVELUP_BEACON_UUID));
        final byte[] manufacturerDataByteArray = manufacturerData.array();

        // Match everything except the trailing major and minor IDs.
        final byte[] manufacturerDataMask = new byte[MANUFACTURER_DATA_SIZE];
        // Mask covers bytes 0 to 17 (22 - 2 * 2 = 18 bytes); bytes 18 to 21 stay 0x00 so any major
        // and minor ID matches.
        Arrays.fill(manufacturerDataMask, 0, MANUFACTURER_DATA_SIZE - 2 * Short.BYTES,
                (byte) 0xFF);

        // Manufacturer ID 76 must match the one read back in getManufacturerDataSafely, or results
        // pass the filter but get dropped.
        SCAN_FILTERS =
                Collections.singletonList(new ScanFilter.Builder()
                        .setManufacturerData(76, manufacturerDataByteArray,
                                manufacturerDataMask)
                                .build());

        // Low-power mode suits a scan that may run indefinitely in the background.
        SCAN_SETTINGS = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
    }

    @Override
    public synchronized void startScan(@NonNull final Context pContext,
            @NonNull final BeaconScanListener pBeaconScanListener) {
        // Listener is set before starting so results arriving right after startScan are delivered;
        // a later call replaces the previous listener.
        mBeaconScanListener = pBeaconScanListener;

        final BluetoothLeScannerContainer bluetoothLeScanner = getBluetoothLeScanner(pContext);

        if (bluetoothLeScanner != null) {
            try {
                // IllegalStateException is caught and logged so a change in adapter state between
                // the check and the call does not crash the caller.
                bluetoothLeScanner.startScan(SCAN_FILTERS, SCAN_SETTINGS, mScanCallback);
            } catch (final IllegalStateException exception) {
                LogManager.d("Could not start a Bluetooth LE scan.", exception);
            }
        } else {
            LogManager.d("BluetoothLeScanner is not available.");
        }
    }

    @Override
    public synchronized void stopScan(@NonNull final Context pContext) {
        final BluetoothLeScannerContainer bluetoothLeScanner = getBluetoothLeScanner(pContext);

        if (bluetoothLeScanner != null) {
            try {
                // Must pass the same callback instance used in startScan for the platform to find
                // the scan to stop.
                bluetoothLeScanner.stopScan(mScanCallback);
            } catch (final IllegalStateException exception) {
                LogManager.d("Could not stop Bluetooth LE scan.", exception);
            }
        } else {
            LogManager.d("BluetoothLeScanner is not available.");
        }

        // Cleared after stopping, even if stopping failed, so any late callbacks are silently
        // ignored.
        mBeaconScanListener = null;
    }

    /**
     * Get a Bluetooth LE scanner instance, if possible.
     *
     * @param pContext to use to get an instance.
     * @return a {@link BluetoothLeScannerContainer} instance, or {@code null} if a BLE scanner
     * cannot be obtained for any reason.
     */
    @Nullable
    private BluetoothLeScannerContainer getBluetoothLeScanner(
            @NonNull final Context pContext) {
        // Returns null when the device lacks BLE, the manager or adapter is missing, or Bluetooth
        // is off; both callers treat null as "log and skip".
        if (pContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothManagerContainer bluetoothManager = sBluetoothManagerFactory
                    .create(pContext);

            if (bluetoothManager != null) {
                final BluetoothAdapterContainer bluetoothAdapter = bluetoothManager
                        .getBluetoothAdapterContainer();

                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    return bluetoothAdapter.getBluetoothLeScannerContainer();
                }
            }
        }

        return null;
    }

    /**
     * A scan call-back to handle scan results.
     *
     * This is exposed to allow inspection of variables passed to the methods on it.
     */
    @VisibleForTesting
    class ScanCallbackImpl extends ScanCallback {
        @Override
        public void onScanResult(final int pCallbackType, final ScanResult pScanResult) {
            if (pScanResult != null) {
                onScanResultHelper(pScanResult);
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> pResults) {
            if (pResults != null) {
                for (final ScanResult result : pResults) {
                    if (result != null) {
                        onScanResultHelper(result);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(final int pErrorCode) {
            LogManager.d("Beacon scan failed: errorCode(%s)", errorCodeString(pErrorCode));
        }

        /**
         * Call {@link BeaconScanListener#onScanResult(String, String)} if defined.
         *
         * @param pManufacturerData containing the UUID and major and minor IDs.
         */
        public void onScanResult(@NonNull final byte[] pManufacturerData) {
            // Get the last four bytes, which are the majorId and minorId.
            final int startOfIds = MANUFACTURER_DATA_SIZE - 2 * Short.BYTES;
            // Four bytes: two for the major ID followed by two for the minor ID, read from offset
            // 18.
            final int sizeOfIds = 2 * Short.BYTES;
            // wrap sets position to 18 and limit to 22, so the two getShort calls read exactly the
            // ID bytes in big-endian order.
            final ByteBuffer buffer = ByteBuffer.wrap(pManufacturerData, startOfIds,
                    sizeOfIds);

            final short majorIdShort = buffer.getShort();
            final short minorIdShort = buffer.getShort();

            // Unsigned conversion keeps IDs in 0 to 65535; for example bytes 0xFF 0xFE give short
            // -2, reported as "65534".
            final String majorId = String.valueOf(shortToIntUnsigned(majorIdShort));
            final String minorId = String.valueOf(shortToIntUnsigned(minorIdShort));

            // Volatile field read once into a local so a concurrent stopScan cannot null it
            // between the check and the call.
            final BeaconScanListener listener =
                    LollipopBeaconScanner.this.mBeaconScanListener;

            if (listener != null) {
                listener.onScanResult(majorId, minorId);
            }
        }

        private void onScanResultHelper(@NonNull final ScanResult pScanResult) {
            LogManager.d("Beacon scan result: %s", pScanResult);

            final byte[] manufacturerData = getManufacturerDataSafely(pScanResult);

            if (manufacturerData != null) {
                onScanResult(manufacturerData);
            }
        }

        /**
         * Retrieve UUID and major and minor ID byte arrays -- or null if the data is
         * unavailable.
         *
         * @param pScanResult to inspect for manufacturer-specific data.
         * @return a UUID and major and minor ID byte arrays, or {@code null} if the scan result
         * does not  include the LevelUp manufacturer-specific data advertisement.
         */
        @Nullable
        private byte[] getManufacturerDataSafely(@NonNull final ScanResult pScanResult) {
            final ScanRecord scanRecord = pScanResult.getScanRecord();

            if (scanRecord != null) {
                final byte[] manufacturerData =
                        scanRecord.getManufacturerSpecificData(76);

                // Shorter arrays are rejected because onScanResult reads up to byte 21; longer
                // ones pass, and only their first 22 bytes are used.
                if (manufacturerData != null && manufacturerData.length >= MANUFACTURER_DATA_SIZE) {
                    return manufacturerData;
                } else {
                    LogManager.d("ScanResult with insufficient data: %s", pScanResult);

                    return null;
                }
            } else {
                LogManager.d("ScanResult with no ScanRecord: %s", pScanResult);

                return null;
            }
        }

        /**
         * Convert a signed short into an unsigned int.
         *
         * @param pShort signed short to convert.
         * @return unsigned int equivalent
         */
        private int shortToIntUnsigned(final short pShort) {
            // Non-negative shorts already equal their unsigned value; masking handles the rest,
            // e.g. -1 & 0xFFFF = 65535.
            if (pShort >= 0) {
                return pShort;
            } else {
                return pShort & 0xFFFF;

            }
        }

        /**
         * Get a human-readable description of an error code returned in
         * {@link #onScanFailed(int)}.
         *
         * @param errorCode from {@link #onScanFailed(int)}.
         * @return a human-readable description of the error code, or the error code itself if
         * unknown.
         */
        @NonNull
        private String errorCodeString(final int errorCode) {
            switch (errorCode) {
                case SCAN_FAILED_ALREADY_STARTED:
                    return "SCAN_FAILED_ALREADY_STARTED";
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                case SCAN_FAILED_INTERNAL_ERROR:
                    return "SCAN_FAILED_INTERNAL_ERROR";
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    return "SCAN_FAILED_FEATURE_UNSUPPORTED";
                default:
                    // fall-through
            }

            // Unrecognised codes are logged as their number so no failure code is lost.
            return String.valueOf(errorCode);
        }
    }
}
