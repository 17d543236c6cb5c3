package cn.garrilix.motu.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

public class MutilLocationUtils {
	/**
	 * Tries GSM first. Failing that, a CDMA cell's base-station values are converted to degrees, with
	 * accuracy and address unset. Other cell types give null.
	 */
	public static MyLocation getLocation(Context context,String language) {
		MyLocation location = null;
		location = GsmLocationUtils.getLocation(context, language);
		if(location == null)
		{
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			CellLocation cellLocation = mTelephonyManager.getCellLocation();
			if (cellLocation == null) {
				return null;
			} else if (cellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
				int latitude = cdmaCellLocation.getBaseStationLatitude();
				int longitude = cdmaCellLocation.getBaseStationLongitude();
				MyLocation gl = new MyLocation();
				gl.latitude = latitude / 14400.0;
				gl.longitude = longitude / 14400.0;
				location = gl;
			}
			else
			{
				location = null;
			}

		}
		return location;
	}

}
