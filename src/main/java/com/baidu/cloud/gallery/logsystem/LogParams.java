/*
 * Collects device and app details once per process and keeps them in public string fields that
 * LogHttpRequest reads when it builds its parameters. getSingleton creates the instance on first
 * use, stores the application context and runs initAppParams, which calls each setter in turn.
 * Most setters catch their own exceptions and leave the field at its empty default. The uid is
 * built from the device id plus random digits and saved in private preferences, so later launches
 * reuse it.
 */
package com.baidu.cloud.gallery.logsystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.garrilix.lib.logsystem.MainifestKey;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;

import java.util.Random;

public class LogParams {
	
	/**
	 * the brand of the phone
	 */
	public String brand = "";

	/**
	 * the user carrier 
	 */
	public String carrier = "";

	/**
	 * wifi or 3G
	 */
    public String wifiOr3G = "";
	
	/**
	 * the model of the phone
	 */
	public String model = "";
	
	/**
	 * the android version
	 */
	public String systemVersion = "";
	
	/**
	 * the local language of the system
	 */
	public String language = "";
	
	/**
	 * the downlaod channel of the app
	 */
	public String from = "";
	
	/**
	 * the ip of the user
	 */
	public String ip = "";
	
	/**
	 * the ua of the phone
	 */
	public String ua = "";
	
	/**
	 * the uid of the user
	 */
	public String uid = "";
	
	/**
	 * The SharePreference name.
	 */
	private static final String PREFS_NAME = "identity";
	
    /**
     * Set only by getSingleton; after it is set, later contexts passed in are ignored.
     */
    private static LogParams mSingelton = null;
    
    /**
     * the context
     */
    public Context mContext = null;
	
	private LogParams() {
	}
	
	/**
     * return the singleton
     */
    public static LogParams getSingleton(Context context) {
        if (mSingelton == null) {
        	mSingelton = new LogParams();
        	// The application context is kept rather than the caller's context, and every later
        	// setter reads it through mContext.
        	mSingelton.mContext = context.getApplicationContext();
        	mSingelton.initAppParams();
        }
        return mSingelton;
    }
	
	private void initAppParams(){
		// setSystemInfo and setLanguage have no catch of their own, so an exception in either
		// lands here and skips every setter after it, leaving those fields empty.
		try {
			setCarrier();
			setBrand();
			setModel();
			setSystemInfo();
			setLanguage();
			setChannel();
			set3GOrWifi();
			setIpInfo();
			setUa();
			setUid();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setSystemInfo() throws PackageManager.NameNotFoundException{
		// The word Android is joined to the release string with no separator, for example
		// "Android4.0.4".
		systemVersion = "Android" + android.os.Build.VERSION.RELEASE;
	}
	
	private void setLanguage(){
		language = mContext.getResources().getString(R.string.language);
	}
	
	public void setCarrier() {
		try {
			TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			carrier = telManager.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setBrand(){
		brand = android.os.Build.BRAND;
	}
	
	public void setModel(){
		model = android.os.Build.MODEL;
	}
	
	private void setChannel() {
		try {
			from = (String)MainifestKey.get(mContext, "BaiduMobAd_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * set the 3G or Wifi info
	 */
	private void set3GOrWifi(){
		try {
			// Only -1, 1 and 2 are mapped; any other code from PhoneBasicUtil leaves wifiOr3G at
			// its current value, which is empty on first run.
			int netType = PhoneBasicUtil.getAccessableNetwork(mContext);
			if(netType == -1 ){
				wifiOr3G = "";
			}else if(netType == 2){
				wifiOr3G = "3G";
			}else if(netType == 1){
				wifiOr3G = "Wifi";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setIpInfo() {
		try {
			ip = PhoneBasicUtil.GetHostIp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setUa() {
		try {
			ua = getUA(mContext);
		} catch(Exception e) {
			e.printStackTrace();
			// If getUA throws, ua falls back to the bare platform name instead of staying empty.
			ua = "android";
		}
	}
	
	private void setUid() {
		try {
			uid = getUID(mContext);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The format of ua is:BDS_[width]_[height]_android_[version]_[versionCode]
	 */
	private String getUA(Context context) {
        int width = 0;
        int height = 0;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        String platformName = "android";
        String platformVer = "1.0.0.0";
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0);
            platformVer = pkgInfo.versionName;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        int platformNum = 0;
        try {
            platformNum = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
           e.printStackTrace();
        }
        String platformIdentity = String.valueOf(platformNum);
        
        // For example, a 720x1280 screen with version name "2.1" and version code 15 gives
        // "BDS_720_1280_android_2.1_15".
        StringBuffer sb = new StringBuffer();
        sb.append("BDS_");
        sb.append(width);
        sb.append("_");
        sb.append(height);
        sb.append("_");
        sb.append(platformName);
        sb.append("_");
        sb.append(platformVer);
        sb.append("_");
        sb.append(platformIdentity);
        String ua = sb.toString();
        
        return ua;
	}
	
	private String getUID(Context context) {
		SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// The uid is generated only when the "uid" key is missing or empty; after the commit it is
		// read back on later launches, so it stays the same until the preferences are cleared.
		String uid = mSettings.getString("uid", "");
		if (TextUtils.isEmpty(uid)) {
			uid = generateUID(context);
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("uid", uid);
			editor.commit();
		}
		return uid;
	}
	
	/**
	 * The format of uid is:BDS_[reverse deviceid]|[tenbit random number]
	 */
	private String generateUID(Context context) {
		String platformIdentity = getReverseDeviceId(context);
        Random random = new Random();
        // Ten digits from 0 to 9 are appended, so leading zeros are kept; with a device id of
        // "123456" the result could be "BDS_654321|0482915736".
        StringBuffer sb = new StringBuffer(10);
        for (int i = 0; i < 10; i++) {
            int r = random.nextInt(10);
            sb.append(r);
        }
        String tenBitNumber = sb.toString();
        String uid = "BDS_" + platformIdentity + "|" + tenBitNumber;
        return uid;
	}
	
	/**
	 * Get the PlatformIdentity which is deviceid reverse.
	 * If the deviceid of the phone is null, it will generate a standard deviceid.
	 */
    private String getReverseDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // When no device id is available, 15 random digits are used as they come, with no
        // reversing; only a real id is reversed.
        if (TextUtils.isEmpty(deviceId)) {
			Random random = new Random();
			StringBuffer sb = new StringBuffer(15);
			for (int i = 0; i < 15; i++) {
				int r = random.nextInt(10);
				sb.append(r);
			}
			deviceId = sb.toString();
		} else {
			StringBuffer sb = new StringBuffer(deviceId);
			deviceId = sb.reverse().toString();
		}
        return deviceId;
    }
	
	/**
	 * Get the device id. If the deviceid of the phone is null, 
	 * it will generate a standard deviceid.
	 */
    public static String getDeviceId(Context context) {
    	String deviceId = null;
    	try {
    		TelephonyManager tm = (TelephonyManager) context
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		if (tm != null) {
    			deviceId = tm.getDeviceId();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	if (TextUtils.isEmpty(deviceId)) {
    		Random random = new Random();
    		StringBuffer sb = new StringBuffer(15);
    		for (int i = 0; i < 15; i++) {
    			int r = random.nextInt(10);
    			sb.append(r);
    		}
    		deviceId = sb.toString();
    	}
    	return deviceId;
    }
}
