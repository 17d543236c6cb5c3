/*
 * Estimates position from the serving GSM cell. It reads the cell id and area code from
 * TelephonyManager and splits the operator string into country and network codes. These are posted
 * as JSON to the endpoint in LocationValues, and the reply's location and optional address are
 * parsed into MyLocation. A failure in operator parsing, the request or the top-level JSON parse
 * returns null.
 */
package cn.garrilix.motu.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsmLocationUtils {

	/**
	 * A missing field stops filling at that point: earlier fields stay set, later ones stay null,
	 * and a partial address is still returned.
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
	 * Returns null when the reply lacks the location object or any of its three numbers, while a
	 * missing address object only leaves address null.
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

	public static MyLocation getLocation(Context context,String language) {
		// These 0xFFFF values are sent unchanged when the cell is not GSM; only a null cell
		// location aborts the lookup early.
		int cid = 0xFFFF;
		int lac = 0xFFFF;
		MyLocation location = null;
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = mTelephonyManager.getCellLocation();
		if (cellLocation == null) {
			return null;
		} else if (cellLocation instanceof GsmCellLocation) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
			cid = gsmCellLocation.getCid();
			lac = gsmCellLocation.getLac();
		}
		int mcc = 0, mnc = 0;
		try {
			// The first three characters are the country code and the rest is the network code, so
			// "31026" gives 310 and 26; a short or non-numeric string throws and yields null.
			mcc = Integer.valueOf(mTelephonyManager.getNetworkOperator()
					.substring(0, 3));
			mnc = Integer.valueOf(mTelephonyManager.getNetworkOperator()
					.substring(3));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		DefaultHttpClient client = null;
		BufferedReader in = null;
		JSONObject holder = new JSONObject();
		try {
			holder.put("version", LocationValues.VERSION);
			holder.put("host", LocationValues.HOST);
			// The language key is left out of the request when no language is known.
			if(language != null)
			{
				holder.put("address_language", language);
			}
			holder.put("request_address", true);

			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);

			array.put(data);
			holder.put("cell_towers", array);

			// 创建client
			client = new DefaultHttpClient();
			// 通过链接创建Post对象
			HttpPost httppost = new HttpPost(LocationValues.JSON_HOST);
			StringEntity se = new StringEntity(holder.toString());
			// 设置连接正文
			httppost.setEntity(se);
			// This is a blocking network call, so it has to run off the main thread, as
			// LocationAsyncTask does from doInBackground.
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			in = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			StringBuffer buff = new StringBuffer();
			String result;
			// Lines are joined without separators, which leaves the JSON text valid for the
			// parser.
			while ((result = in.readLine()) != null) {
				buff.append(result);
			}
			location = getLocation(buff.toString());

		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs on every exit, including the early returns in the catches, so
			// the reader is closed and the client shut down each time.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return location;
	}
}
