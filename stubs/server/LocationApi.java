/*
 * Replacement of the location services cn.garrilix.motu.location posts to: the network location
 * service (www.google.com/loc/json: the position from the cell towers and Wi-Fi access points it
 * knows, weighted by signal, with the nearest known place as address) and reverse geocoding
 * (maps.google.com/maps/api/geocode/json). Towers, access points and places are seeded with
 * addCellTower, addAccessPoint and addPlace. Also the speech service stand-in (stt.baidu.com).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationApi {
	/** Farther than this (km) from every known place there is no address. */
	static final double PLACE_RANGE_KM = 5;

	private LocationApi() {
	}

	static final class Store {
		final Map<String, double[]> towers = new HashMap<String, double[]>();
		final List<String[]> places = new ArrayList<String[]>();
	}

	/** A GSM cell (country code, network code, area code, cell id) at a position. */
	public static synchronized void addCellTower(int mcc, int mnc, int lac, int cid, double lat, double lon) {
		Data.cur.places.towers.put("cell:" + mcc + ":" + mnc + ":" + lac + ":" + cid, new double[] {lat, lon});
	}

	/** A Wi-Fi access point (its BSSID) at a position. */
	public static synchronized void addAccessPoint(String mac, double lat, double lon) {
		Data.cur.places.towers.put("wifi:" + mac.toLowerCase(), new double[] {lat, lon});
	}

	/** A place whose address is given to positions near it. */
	public static synchronized void addPlace(double lat, double lon, String country, String countryCode,
			String region, String city, String street) {
		Data.cur.places.places.add(new String[] {String.valueOf(lat), String.valueOf(lon), country, countryCode,
				region, city, street});
	}

	static void register() {
		// the speech service (stt.baidu.com/echo.fcgi) is a stand-in: recognising speech is work no
		// served package does, so the sound of an utterance is answered with the words the phone's
		// user said (CloudServer.say), and silence or an unsaid utterance with no result
		CloudServer.open("/echo.fcgi", r -> {
			JSONArray words = new JSONArray();
			if (r.body != null && r.body.length > 24 && !r.data.speech.isEmpty()) {
				words.put(r.data.speech.remove(0));
			}
			return Data.obj("result", words);
		});
		CloudServer.open("/loc/json", r -> {
			JSONObject in = new JSONObject(new String(r.body, CloudServer.UTF8));
			double lat = 0, lon = 0, weight = 0, accuracy = 0;
			JSONArray cells = in.optJSONArray("cell_towers");
			for (int i = 0; cells != null && i < cells.length(); i++) {
				JSONObject c = cells.getJSONObject(i);
				double[] p = r.data.places.towers.get("cell:" + c.optInt("mobile_country_code") + ":"
						+ c.optInt("mobile_network_code") + ":" + c.optInt("location_area_code") + ":" + c.optInt("cell_id"));
				if (p != null) {
					lat += p[0];
					lon += p[1];
					weight += 1;
					accuracy = 1000;
				}
			}
			JSONArray aps = in.optJSONArray("wifi_towers");
			for (int i = 0; aps != null && i < aps.length(); i++) {
				JSONObject a = aps.getJSONObject(i);
				double[] p = r.data.places.towers.get("wifi:" + a.optString("mac_address").toLowerCase());
				if (p != null) {
					// a stronger signal (nearer 0 dBm) counts more
					double w = 1.0 / (1 + Math.abs(a.optInt("signal_strength")));
					lat += p[0] * w;
					lon += p[1] * w;
					weight += w;
					accuracy = accuracy == 0 ? 50 : accuracy;
				}
			}
			if (weight == 0) {
				return new CloudServer.Raw("{}");
			}
			JSONObject loc = Data.obj("latitude", lat / weight, "longitude", lon / weight, "accuracy", accuracy);
			String[] place = in.optBoolean("request_address") ? nearest(r.data, lat / weight, lon / weight) : null;
			if (place != null) {
				loc.put("address", Data.obj("country", place[2], "country_code", place[3], "region", place[4],
						"city", place[5], "street", place[6]));
			}
			return new CloudServer.Raw(Data.obj("location", loc).toString());
		});
		CloudServer.open("/maps/api/geocode/json", r -> {
			String[] ll = r.s("latlng").split(",");
			String[] place = ll.length == 2 ? nearest(r.data, Double.parseDouble(ll[0]), Double.parseDouble(ll[1])) : null;
			JSONArray results = new JSONArray();
			if (place != null) {
				JSONArray parts = new JSONArray();
				String[][] kinds = {{place[6], "route"}, {place[4], "sublocality"}, {place[5], "administrative_area_level_1"},
						{place[2], "country"}};
				for (String[] k : kinds) {
					parts.put(Data.obj("long_name", k[0], "short_name", k[0], "types", new JSONArray().put(k[1])));
				}
				results.put(Data.obj("address_components", parts));
			}
			return new CloudServer.Raw(Data.obj("results", results, "status", place == null ? "ZERO_RESULTS" : "OK").toString());
		});
	}

	private static String[] nearest(Data d, double lat, double lon) {
		String[] best = null;
		double bestKm = PLACE_RANGE_KM;
		for (String[] p : d.places.places) {
			double dLat = Math.toRadians(Double.parseDouble(p[0]) - lat);
			double dLon = Math.toRadians(Double.parseDouble(p[1]) - lon) * Math.cos(Math.toRadians(lat));
			double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
			if (km <= bestKm) {
				best = p;
				bestKm = km;
			}
		}
		return best;
	}
}
