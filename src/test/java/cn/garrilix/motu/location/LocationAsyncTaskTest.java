/*
 * Drives LocationAsyncTask against a local location service seeded with places, cell towers and
 * access points. It checks the position and address the task reports from a GSM cell, Wi-Fi scan
 * results, a GPS fix and a CDMA base station. The shadows of TelephonyManager, WifiManager and
 * LocationManager supply what the phone would read, and locate() runs one task to its end and
 * hands back its result.
 */
package cn.garrilix.motu.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;
import server.LocationApi;

@RunWith(AppRunner.class)
public class LocationAsyncTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    /**
     * Last status the listener reported; -1 means none yet.
     */
    private int state = -1;

    @Before
    public void setUp() {
        CloudServer.reset();
        host = new Host();
        LocationApi.addPlace(39.9087, 116.3975, "China", "CN", "Dongcheng", "Beijing", "Chang'an Avenue");
        LocationApi.addPlace(31.2304, 121.4737, "China", "CN", "Huangpu", "Shanghai", "Nanjing Road");
    }

    private MyLocation locate() throws Exception {
        LocationAsyncTask task = new LocationAsyncTask();
        task.setOnLocationFinishListener(new LocationAsyncTask.OnLocationFinishListener() {
            public void OnLocationFinish(int s) { state = s; }
            public void OnLocationCancel() { }
        });
        // Reset before each run so an earlier run's status can't end the wait at once.
        state = -1;
        task.execute(app);
        // Advances the host by up to 50 steps of 100 ms, 5 seconds in all, stopping as soon as the
        // listener sets a status of zero or more.
        for (int i = 0; i < 50 && state < 0; i++) host.run(100);
        return task.getLocation();
    }

    /** Position and address from a cell tower, from Wi-Fi access points, and from a GPS fix; nothing known fails. */
    @Test
    public void locatesByCellWifiAndGps() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The first three digits are the country code 460 and the rest the network code 0, which
        // the tower below is registered under.
        shadowOf(tm).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4101, 17290);
        shadowOf(tm).setCellLocation(cell);
        LocationApi.addCellTower(460, 0, 4101, 17290, 39.9085, 116.3970);
        MyLocation l = locate();
        assertEquals(LocationAsyncTask.OK, state);
        assertEquals(39.9085, l.latitude, 1e-6);
        assertEquals("Beijing", l.address.city);

        // Dropping the cell leaves the Wi-Fi scan as the only source for this step.
        shadowOf(tm).setCellLocation(null);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        ScanResult a = new ScanResult();
        a.BSSID = "00:11:22:33:44:55";
        a.level = -40;
        ScanResult b = new ScanResult();
        b.BSSID = "00:11:22:33:44:66";
        b.level = -80;
        shadowOf(wm).setScanResults(Arrays.asList(a, b));
        LocationApi.addAccessPoint("00:11:22:33:44:55", 31.2300, 121.4730);
        LocationApi.addAccessPoint("00:11:22:33:44:66", 31.2320, 121.4750);
        l = locate();
        assertEquals(LocationAsyncTask.OK, state);
        assertEquals("Shanghai", l.address.city);
        // The expected latitude is a weighted mean: the two points are 0.002 apart and the -80
        // point's share is 41/122, which puts the result about 0.00067 north of the -40 point.
        assertEquals(31.2300 + 0.002 * 41 / 122, l.latitude, 1e-6);

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(39.909);
        gps.setLongitude(116.398);
        // The Wi-Fi scan is still set, yet the GPS fix near the Beijing place wins, so the address
        // switches back from Shanghai.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        l = locate();
        assertEquals(39.909, l.latitude, 1e-6);
        assertEquals("Chang'an Avenue", l.address.street);
        assertEquals("Beijing", l.address.city);

        // Latitude 10 is far from both seeded places, so the task is expected to report FIALED.
        gps.setLatitude(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locate();
        assertEquals(LocationAsyncTask.FIALED, state);
    }

    /** A network code of three digits finds its cell tower. */
    @Test
    public void locatesByCellWithThreeDigitNetworkCode() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Six digits: country 310 and a three-digit network code 260.
        shadowOf(tm).setNetworkOperator("310260");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4101, 17290);
        shadowOf(tm).setCellLocation(cell);
        LocationApi.addCellTower(310, 260, 4101, 17290, 39.9085, 116.3970);
        MyLocation l = locate();
        assertEquals(LocationAsyncTask.OK, state);
        assertEquals(39.9085, l.latitude, 1e-6);
    }

    /** A CDMA phone's position comes from its base station, given in quarter seconds. */
    @Test
    public void locatesByCdmaBaseStation() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        CdmaCellLocation cell = new CdmaCellLocation();
        // Coordinates are in quarter seconds, 14400 per degree: 39.9085 becomes 574682 after
        // truncation, which reads back as about 39.90847, hence the 1e-4 tolerance.
        cell.setCellLocationData(1, (int) (39.9085 * 14400), (int) (116.3970 * 14400), 2, 3);
        shadowOf(tm).setCellLocation(cell);
        MyLocation l = locate();
        assertEquals(LocationAsyncTask.OK, state);
        assertEquals(39.9085, l.latitude, 1e-4);
        assertEquals(116.3970, l.longitude, 1e-4);
    }
}
