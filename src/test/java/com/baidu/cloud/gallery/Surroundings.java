package com.baidu.cloud.gallery;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.garrilix.motu.share.Share;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the host ({@link Host}): what is around the app on the phone and beyond it. The phone's
 * accelerometer, position and networks, other apps on it (WeChat) and share accounts no screen
 * links, a second phone nearby ({@link Peer}), the status bar, and the server's operator, who
 * publishes without the app.
 */
public class Surroundings {
    public static final String HELP = " | shake | position LAT LON|off | wifi on|off | mobile on|off | install PACKAGE | wechat"
            + " | notifications [N] | reboot | sendmsg twitter|renren|facebook FILE | link twitter|renren|facebook"
            + " | peer NAME PASSWORD | peer checkin [FILE|PICTURE_ID ...] | peer askmatch | peer write TEXT | peer read | peer copy"
            + " | server [VAR=]METHOD ARG... (CloudServer, SocialApi, LocationApi; \"quoted words\", FILE for bytes, now+SECONDS, $VAR)";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host;
    private final Map<String, String> vars = new HashMap<>();
    private Peer peer;
    private double lat = Double.NaN, lon;

    Surroundings(Host host) {
        this.host = host;
        // the phone has an accelerometer (near share's shake) and plays the sounds the app asks for
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The phone is shaken: the accelerometer reads 2.5 g. */
    public static void shake() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor a = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(a, new float[] {2.5f * SensorManager.GRAVITY_EARTH, 0, 0})
                .setTimestamp(System.nanoTime()).build());
    }

    /** The phone's position, as the location SDK and the last GPS fix report it; `off`: none. */
    void position(String[] w) {
        Location gps = null;
        if (w[1].equals("off")) {
            lat = Double.NaN;
            LocationClient.clearPosition();
        } else {
            lat = Double.parseDouble(w[1]);
            lon = Double.parseDouble(w[2]);
            LocationClient.setPosition(lat, lon);
            gps = new Location(LocationManager.GPS_PROVIDER);
            gps.setLatitude(lat);
            gps.setLongitude(lon);
            gps.setTime(System.currentTimeMillis());
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
    }

    /** The phone's connections, as the connectivity service reports them. */
    public static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = net(ConnectivityManager.TYPE_WIFI, wifi), m = net(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    private static NetworkInfo net(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** `wifi on|off`, `mobile on|off`: the connection comes or goes, and the phone says so to its apps. */
    void network(String[] w) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean on = w[1].equals("on");
        boolean wifi = w[0].equals("wifi") ? on : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        boolean mobile = w[0].equals("mobile") ? on : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        network(wifi, mobile);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        int type = w[0].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(type))
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !wifi && !mobile));
        System.out.println("host: Wi-Fi " + (wifi ? "on" : "off") + ", mobile data " + (mobile ? "on" : "off"));
    }

    /** Another app on the phone, by its package (com.tencent.mm is WeChat). */
    public static void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** What the WeChat app was handed, newest first. */
    void wechat() {
        synchronized (WXAPIFactory.sentRequests) {
            if (WXAPIFactory.sentRequests.isEmpty()) System.out.println("wechat: nothing received");
            for (SendMessageToWX.Req r : WXAPIFactory.sentRequests) {
                Object o = r.message.mediaObject;
                String what = o instanceof WXImageObject ? "image of " + ((WXImageObject) o).imageData.length + " bytes"
                        : o instanceof WXWebpageObject ? "page " + ((WXWebpageObject) o).webpageUrl
                        : o instanceof WXTextObject ? "text " + ((WXTextObject) o).text : String.valueOf(o);
                System.out.println("wechat: to " + (r.scene == 1 ? "Moments" : "a chat") + ": " + what
                        + (r.message.title != null ? ", " + r.message.title : "") + (r.message.description != null ? ", " + r.message.description : ""));
            }
        }
    }

    /** The status bar: lists the notifications, or with N taps the Nth. */
    void notifications(String[] w) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (w.length > 1) {
            all.get(Integer.parseInt(w[1])).contentIntent.send();
            return;
        }
        if (all.isEmpty()) System.out.println("notifications: none");
        for (int i = 0; i < all.size(); i++) {
            Notification n = all.get(i);
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("notification " + i + ": " + n.tickerText + (text != null ? ": " + text : ""));
        }
    }

    /** The channel SendMsgActivity reads (categoryId): the network's share icon. */
    int channel(String network) {
        int id = app.getResources().getIdentifier("share_ic_" + network, "drawable", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no share channel " + network);
        return id;
    }

    /** Runs a network's sign-in as its share class does it (no screen links Twitter, Renren or Facebook). */
    void link(String network) throws Exception {
        String cls = network.equals("twitter") ? "Twitter" : network.equals("renren") ? "RenrenOauth2" : "FacebookShare";
        Share share = (Share) Class.forName("cn.garrilix.motu.share." + cls).getConstructor(Context.class)
                .newInstance(host.top() != null ? host.top() : app);
        share.setOnLoginListener(rst -> System.out.println("host: " + network + " sign-in ended " + rst + (rst == 0 ? " (signed in)" : "")));
        share.login();
    }

    /**
     * The second phone: signs in (`peer NAME PASSWORD`), checks in beside this phone offering
     * photo files (put into its cloud) or its cloud pictures, asks for its match, writes and reads
     * the session's source and copies the pictures this phone sent.
     */
    void peer(String[] w) throws Exception {
        for (int i = 1; i < w.length; i++) w[i] = expand(w[i]);
        switch (w[1]) {
            case "checkin": {
                if (Double.isNaN(lat)) throw new IllegalStateException("set the phone's position first (position LAT LON)");
                List<String> ids = new ArrayList<>();
                for (String a : Arrays.copyOfRange(w, 2, w.length)) {
                    File f = new File(a);
                    ids.add(f.isFile() ? server.CloudServer.addPicture(peer.bduss, null, f.getName(), Files.readAllBytes(f.toPath()), 0) : a);
                }
                System.out.println("peer: check-in " + peer.checkIn(lat + 0.0001, lon + 0.0001, ids.toArray(new String[0])));
                break;
            }
            case "askmatch": System.out.println("peer: ask-match " + peer.askMatch()); break;
            case "write": System.out.println("peer: write-source " + peer.write(w[2])); break;
            case "read": System.out.println("peer: read-source " + peer.read()); break;
            case "copy": {
                JSONArray l = peer.copy().getJSONArray("picture_list");
                for (int i = 0; i < l.length(); i++) System.out.println("peer: copied picture " + l.getJSONObject(i).getString("picture_id") + " into Received");
                break;
            }
            default:
                peer = new Peer(server.CloudServer.createUser(w[1], w[2]));
                System.out.println("peer: signed in as " + w[1]);
        }
    }

    private static final String[] OPERATOR = {"server.CloudServer", "server.SocialApi", "server.LocationApi"};

    /**
     * The server's operator: calls a public seeding method by name with the words given, each as
     * its parameter's type (a file's bytes for byte[], now+SECONDS for a time); `VAR=` keeps the
     * answer for later `$VAR`.
     */
    void server(String rest) throws Exception {
        List<String> a = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(rest);
        while (m.find()) a.add(m.group(1) != null ? m.group(1) : expand(m.group(2)));
        String name = a.remove(0), var = null;
        if (name.contains("=")) {
            var = name.substring(0, name.indexOf('='));
            name = name.substring(name.indexOf('=') + 1);
        }
        for (String c : OPERATOR) {
            for (Method method : Class.forName(c).getMethods()) {
                Class<?>[] p = method.getParameterTypes();
                if (!method.getName().equals(name) || (method.isVarArgs() ? a.size() < p.length - 1 : a.size() != p.length)) continue;
                Object[] args = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    if (!method.isVarArgs() || i < p.length - 1) {
                        args[i] = value(p[i], a.get(i));
                        continue;
                    }
                    args[i] = Array.newInstance(p[i].getComponentType(), a.size() - i); // the rest, each as the varargs' type
                    for (int j = i; j < a.size(); j++) Array.set(args[i], j - i, value(p[i].getComponentType(), a.get(j)));
                }
                Object r = method.invoke(null, args);
                if (var != null) vars.put(var, String.valueOf(r));
                System.out.println("server: " + name + (r == null ? " done" : " = " + r));
                return;
            }
        }
        throw new IllegalArgumentException("no server call " + name + " with " + a.size() + " arguments");
    }

    private static Object value(Class<?> type, String s) throws Exception {
        if (s.equals("null") && !type.isPrimitive()) return null;
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return s.startsWith("now") ? System.currentTimeMillis() / 1000 + (s.length() > 3 ? Long.parseLong(s.substring(3).replace("+", "")) : 0) : Long.parseLong(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        if (type == byte[].class) return Files.readAllBytes(new File(s).toPath());
        return s;
    }

    private String expand(String word) {
        if (!word.startsWith("$")) return word;
        String v = vars.get(word.substring(1));
        if (v == null) throw new IllegalArgumentException("no value kept as " + word);
        return v;
    }
}
