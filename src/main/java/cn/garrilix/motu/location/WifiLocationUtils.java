/*
 * Resolves a location only while Wi-Fi is enabled. It takes the last GPS fix, or else the network
 * provider's fix. With no fix, it posts the connected access point and scan results to the
 * location service and returns the parsed reply if that succeeds. With a fix, it reverse-geocodes
 * it through getAddressByGoogleAPI instead. Wi-Fi being off, having nothing usable, or any
 * exception gives null.
 */
package cn.garrilix.motu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLocationUtils {
	public static MyLocation getLocation(Context context) {
		try{
			MyLocation location = null;
			
			// Any exception in this block, including a permission failure from a provider, lands
			// in the outer catch and yields null.
			LocationManager loctionManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			
			Location myLocation = loctionManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			if(myLocation == null)
			{
				// no GPS fix, fall back to the network provider
				myLocation = loctionManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// With Wi-Fi off the result is null even when a GPS or network fix exists.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				// wifi enable
				if(myLocation == null){
					
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					List<ScanResult> scanResultList =  wifiManager.getScanResults();
					JSONObject holder = new JSONObject();				
					holder.put("version", LocationValues.VERSION);
					holder.put("host", LocationValues.HOST);
					String language = context.getResources().getConfiguration().locale.getLanguage();
					if(language != null)
					{
						holder.put("address_language", language);
					}
					holder.put("request_address", true);	
					JSONObject data = new JSONObject();
					// The connected access point goes first with a fixed strength of 8, then each
					// scan result follows with its measured level, all with age 0.
					data.put("mac_address", wifiInfo.getBSSID());
					data.put("signal_strength", 8);
					data.put("age", 0);
					JSONArray array = new JSONArray();
					array.put(data);
					for(ScanResult scanResult : scanResultList)
					{
						JSONObject tower = new JSONObject();
						tower.put("mac_address", scanResult.BSSID);
						tower.put("signal_strength", scanResult.level);
						tower.put("age", 0);
						array.put(tower);
					}
					holder.put("wifi_towers", array);
					
					//create a client
					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(LocationValues.JSON_HOST);
					StringEntity stringEntity = new StringEntity(holder.toString());
					httpPost.setEntity(stringEntity);
					HttpResponse response = client.execute(httpPost);
					HttpEntity entity = response.getEntity();
					BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
					StringBuffer buffer = new StringBuffer();
					String result;
					while((result=in.readLine())!= null)
					{
						buffer.append(result);
					}
					// The reader is closed and the client shut down before the reply is parsed.
					in.close();
					client.getConnectionManager().shutdown();
					location = getLocation(buffer.toString());
					// A failed parse falls through, and because this branch only runs without a
					// fix, the method then returns null.
					if(location != null)
					{
						return location;
					}
				}
					
				if(myLocation == null)
				{
					location = null;
				}
				else
				{
					// A known fix is reverse-geocoded instead of sending the Wi-Fi request; that
					// call returns null on any failure.
					location = getAddressByGoogleAPI(myLocation.getLatitude(), myLocation.getLongitude());
					if(location == null)
					{
						location = null;
					}
				}

			}
			else
			{
				location = null;
			}
			return location;
		}
		catch (Exception e) {
			// The catch returns null after printing, so the final return is reached only if
			// printing itself throws.
			try {
				e.printStackTrace();
				return null;
			} catch (Exception e2) {
			}
		}
		
		return null;
		
	}
	
	/**
	 * A missing field stops filling at that point: earlier fields stay set, later ones stay null,
	 * and the partial address is still returned.
	 */
	private static MyAddress getAddress(JSONObject json) {
		MyAddress address = new MyAddress();
		try {
			address.country = json.getString("country");
			address.countryCode = json.getString("country_code");
			address.region = json.getString("region");
			address.city = json.getString("city");
			address.street = json.getString("street");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}
	
	/**
	 * Returns null when location or any of latitude, longitude or accuracy is missing; a missing
	 * address object only leaves address null.
	 */
	private static MyLocation getLocation(String szJson) {
		MyLocation location = new MyLocation();
		try {
			JSONObject json = new JSONObject(szJson);
			JSONObject loca = json.getJSONObject("location");
			location.latitude = loca.getDouble("latitude");
			location.longitude = loca.getDouble("longitude");
			location.accuracy = loca.getDouble("accuracy");
			try {
				location.address = getAddress(loca.getJSONObject("address"));
			} catch (JSONException e) {
				location.address = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			location = null;
		}
		return location;
	}

	/**
	 * Reverse geocodes with Chinese-language results: the given coordinates, with only street,
	 * region, city and country filled in the address.
	 */
	public static MyLocation getAddressByGoogleAPI(double latitude,double longitude)
	{
		// The coordinates are set first, so a reply with no components still returns them with a
		// null address.
		MyLocation results = new MyLocation();
		results.latitude = latitude;
		results.longitude = longitude;
		HttpClient httpClient= new DefaultHttpClient();
		try{
			String responseData = "";
			
			// Coordinates use Java double formatting, so 39.9 and 116.4 give "latlng=39.9,116.4".
			HttpGet httpget = new HttpGet(
					  "http://maps.google.com/maps/api/geocode/json?latlng="
					     + latitude
					     + ","
					     + longitude
					     + "&sensor=false&language=zh-CN");
			
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity httpEntity = response.getEntity();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
			String string;
			while((string = bufferedReader.readLine())!= null)
			{
				responseData += string;
			}
			bufferedReader.close();

			JSONObject jsonObject = new JSONObject(responseData);
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			// Only the first result is read; with an empty results array opt gives null, the next
			// line throws, and the method returns null.
			jsonObject = (JSONObject) jsonArray.opt(0);
			jsonArray = jsonObject.getJSONArray("address_components");
			
			String typeString;
			String address;
			for (int i = 0; i < jsonArray.length(); ++i) {
				jsonObject = (JSONObject) jsonArray.opt(i);
				JSONArray typeJsonArray = jsonObject.getJSONArray("types");
				// Only the first type of a component decides its field, so types ["sublocality",
				// "political"] fill region.
				typeString = typeJsonArray.getString(0);
				address = jsonObject.getString("long_name");
				
			    // The address object is created on the first component; each type writes into it.
			    if (results.address == null) {
			    	results.address = new MyAddress();
			    }
			    if (typeString.equalsIgnoreCase("route")) {
					results.address.street = address;
				}
			    else if(typeString.equalsIgnoreCase("sublocality")){
			    	results.address.region = address;
			    }
			    else if(typeString.equalsIgnoreCase("administrative_area_level_1")){
			    	// The first-level administrative area is stored as city, and components of
			    	// other types are skipped.
			    	results.address.city = address;
			    }
			    else if(typeString.equalsIgnoreCase("country")){
			    	results.address.country = address;
			    	
			    }
			}
		}catch (Exception e) {
			// Any network or JSON failure discards the coordinates too and returns null.
			e.printStackTrace();
			results = null;
			return results;
		}
		finally {
			// The connection manager is shut down on both the success and failure paths.
			httpClient.getConnectionManager().shutdown();
		}

		return results;
	}
	
}
