package com.meldelia.levelup.beacon;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library on Robolectric as its host: the advertisements given in the system property
 * {@code advertisements} (hex, comma-separated) are put in the air, the device boots, and each
 * beacon that the library broadcasts is printed.
 *
 * {@code mvn -q test -Dtest=BeaconScanExample -Dadvertisements=HEX[,HEX...]}
 */
@RunWith(RobolectricTestRunner.class)
public final class BeaconScanExample {
    @Test
    public void run() throws ClassNotFoundException {
        final Application app = RuntimeEnvironment.getApplication();
        Advertisements.turnOnBluetooth(app);
        // With the property unset, "" splits to one blank entry, which is skipped, so no
        // advertisements are added.
        for (final String hex : System.getProperty("advertisements", "").split(",")) {
            if (!hex.isBlank()) {
                // strip allows spaces around commas. parseHex throws on odd length or non-hex
                // characters.
                Advertisements.radio().addScanResult(
                        Advertisements.scanResult(HexFormat.of().parseHex(hex.strip())));
            }
        }

        // The boot receiver declared in the manifest handles this and starts the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so it must run before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This expects the boot receiver to have started a service. With none, it is null.
        final Intent service = shadowOf(app).getNextStartedService();
        // The system creates the service named in the intent, as declared in the manifest.
        Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                .asSubclass(Service.class), service).create().startCommand(0, 1);

        // Collecting the broadcasts also idles the main looper again, so results posted by the
        // started scan are included.
        final List<Intent> found = Advertisements.discovered(app);
        for (final Intent beacon : found) {
            System.out.printf("beacon discovered: major=%s minor=%s%n",
                    beacon.getStringExtra(BeaconIntents.EXTRA_STRING_MAJOR_ID),
                    beacon.getStringExtra(BeaconIntents.EXTRA_STRING_MINOR_ID));
        }
        System.out.printf("%d beacons discovered%n", found.size());
    }
}
