/*
 * Static helper for the statistics code. It holds the application Context set by Controller and
 * uses it to build the query string appended to the control and upload URLs. That string is made
 * from the manifest app key, a GUID kept in StatisticsPreference, the version name and a MAC
 * address. It also reads device details (IP, IMEI, channel) and the server-sent support flag and
 * retention days saved in StatisticsPreference. Methods that use mContext need setContext to have
 * been called first.
 */
package com.baidu.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public abstract class Config {
	public final static boolean SUPPORT_STATISTICS = false;
	public final static boolean STATISTICS_SYNC_CACHE = false;
	protected static final String URL_STATISTICS_POST = "http://up.stats.example/mobileapp/upload-log";
	protected static final String URL_STATISTICS_CONTROL = "http://stats.example/mobileapp/ac";
  	protected static final int STATISTICS_DAY = 7;

    private static Context mContext = null;
    /**
     * Holds the query string that getParams builds; once set, it is reused for the rest of the
     * process.
     */
    private static String params = "";

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static String getStatisticsControlUrl() {
        String url = URL_STATISTICS_CONTROL + getParams();
        return url;
    }

    public static String loadFileAsString(String filename) throws IOException {
        final int BUFLEN = 1024;
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        StringBuffer fileData = new StringBuffer(1000);
        char[] buf = new char[BUFLEN];
        int numRead=0;
        // Reads 1024-char chunks until end of file and appends only the numRead chars actually
        // filled in each chunk.
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    public static String getIpAddress() {
        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi address is tried first. intToIp always returns a non-empty string, so the
            // interface scan below runs only when Wi-Fi is disabled.
            if(wifiManager.isWifiEnabled()){
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                String ip = intToIp(ipAddress);
                if (!TextUtils.isEmpty(ip)){
                    return ip;
                }
            }
            // Returns the first non-loopback address of any interface, IPv4 or IPv6, in
            // enumeration order. Returns null when there is none or a SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {}
        return null;
    }

    private static String intToIp(int i) {
        return (i & 0xFF)+ "." +((i >> 8 ) & 0xFF) + "." +((i >> 16 ) & 0xFF) + "."+( i >> 24 & 0xFF) ;
    }

    public static String getMacAddress() {
        String macAddress = "";
        try {
            // Keeps the first 17 characters, the length of "AA:BB:CC:DD:EE:FF", in upper case. An
            // IOException leaves the value empty.
            macAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (IOException localIOException) {
        }
        // Falls back to the Wi-Fi MAC when the eth0 file was unreadable or contained "null".
        if ((TextUtils.isEmpty(macAddress)) || ("null".equals(macAddress))) {
            macAddress = getMacInWifi();
        }
        return macAddress;
    }

    private static String getMacInWifi() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String address = info.getMacAddress();
        return address;
    }

    private static String getParams() {
        if (params == "") {
            String apiKey = "?api_key="+getAPP_KEY();
            String guid = "&guid="+getGUID();
            String version = "&version="+ LogStoreUtils.getVersionName(mContext);
            String mac = "&mac="+getMacAddress();
            // Gives "?api_key=K&guid=G&version=V&mac=M", built once and cached in params.
            params = apiKey+guid+version+mac;
        }
        return params;
    }

    public static String getStaticsticsPostUrl() {
        String url = URL_STATISTICS_POST + getParams();
        return url;
    }

    public static String getChannelId2() {
        String channelId = "";
        Object obj = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The channel may be stored as a String or an Integer; each is turned into a string,
            // and a missing key leaves "".
            obj = appInfo.metaData.get("BaiduMobAd_CHANNEL");
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (obj != null) {
            if (obj instanceof String) {// String
                channelId = String.valueOf(obj);
            }else if (obj instanceof Integer) {// Integer
                int id = (Integer) obj;
                channelId = "" + id;
            }else{
                channelId = obj.toString();
            }
        }
        return channelId;
    }

    /**
     * 获取配置在AndroidManifest.xml中BaiduMobAd_CHANNEL的值
     */
    @Deprecated
    public static String getChannelId() {
        String channelId = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * 获取配置在AndroidManifest.xml中的APP_KEY的值
     */
    public static String getAPP_KEY() {
        // Throws RuntimeException when APP_KEY is not in the manifest meta-data, and that
        // exception also escapes getParams.
        return getMetaDataValue("APP_KEY");
    }

    /**
     * 获取manifest.xml中的配置值
     * 当获取的值为null，返回defalut
     */
    public static String getMetaDataValue(String name, String defalut) {
        String value;
        try {
            // The one-argument form throws RuntimeException for an unknown package or a missing
            // key; both cases return the default here.
            value = getMetaDataValue(name);
        } catch (RuntimeException e) {
            return defalut;
        }
        return value != null ? value : defalut;
    }

    /**
     * 获取配置在AndroidManifest.xml中渠道参数
     */
    public static String getMetaDataValue(String name) {
        Object value = null;
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        if (value == null) {
            throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
        }
        // Non-string values are converted by string concatenation, so an integer 123 becomes
        // "123".
        return value instanceof String ? value.toString() : "" + value;
    }

    public static String getGUID() {
        // A random UUID is created once and saved, so later calls and later runs reuse the same
        // GUID.
        String guid = StatisticsPreference.getInstance(mContext).getStatisticsGUID();
        if (TextUtils.isEmpty(guid)) {
            UUID uuid = UUID.randomUUID();
            guid = uuid.toString();
            StatisticsPreference.getInstance(mContext).setStatisticsGUID(guid);
        }
        return guid;
    }

    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }


    public static boolean getStatisticsSupport(){
        boolean support = false;
        String supportStr = StatisticsPreference.getInstance(mContext).getStatisticsSupport();
        if (!TextUtils.isEmpty(supportStr)){
            // Only "1" turns statistics on; an empty or any other value means off.
            support = supportStr.equals("1") == true ? true : false;
        }
        return support;
    }

    public static int getStatiticsDay(){
        int len = Config.STATISTICS_DAY;
        String day = StatisticsPreference.getInstance(mContext).getStatisticsDay();
        // An empty value or "0" keeps the default of 7 days. Any other value is parsed as an int,
        // and a non-numeric value throws NumberFormatException.
        if (!TextUtils.isEmpty(day) && day.equals("0") != true){
            len = Integer.valueOf(day);
        }
        return len;
    }

}
