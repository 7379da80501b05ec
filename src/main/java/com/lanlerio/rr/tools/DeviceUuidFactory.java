/*
 * Derives a device identifier once per process and caches it in the static uuid. The two raw
 * inputs, p1 and p2, are saved in the device_uid preferences, so later runs rebuild the same
 * name-based UUID without querying hardware. On first run, p1 comes from the SIM serial or else
 * the Wi-Fi MAC, and p2 from the Android ID or else the telephony device ID. Random UUIDs are used
 * when both are unusable. getDeviceInfo separately reports mac and device_id as JSON.
 */
package com.lanlerio.rr.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taotao.logger.Logger;

import java.util.UUID;

import org.json.JSONObject;

/*
 * id生成工具类
 * 生成的id会保存到SharedPreferences中，之后直接读取
 */
public class DeviceUuidFactory {
	protected static volatile UUID uuid;

	public static String getDeviceUUID(Context context) {
		if (uuid == null) {
			final SharedPreferences prefs = context.getSharedPreferences(
					"device_uid", Context.MODE_PRIVATE);
			final String p1 = prefs.getString("p1", null);
			final String p2 = prefs.getString("p2", null);
			if (p1 != null && p2 != null) {
				// nameUUIDFromBytes is deterministic: the same concatenated p1+p2 always yields
				// the same UUID.
				uuid = UUID.nameUUIDFromBytes((p1 + p2).getBytes());
			} else {
				final TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String androidId = "";
				// Concatenating with "" turns a null result into the text "null", which is why the
				// checks below compare against "null".
				String tmSimSerial = "" + tm.getSimSerialNumber();
				androidId = ""
						+ Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
				Logger.v("tmSimSerial = " + tmSimSerial);
				Logger.v("androidId = " + androidId);

				String str1 = tmSimSerial, str2 = androidId;

				// 没有SIM卡序列号时取wifi的mac
				if (tmSimSerial.equals("null") || tmSimSerial.trim().equals("")) {
					WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					String wifiMac = wm.getConnectionInfo().getMacAddress();
					wifiMac = ""+wifiMac;
					str1 = wifiMac;
					Logger.v("****1111**** wifiMac = "+wifiMac);
				}

				// androidId无效时取设备号
				if (androidId.equals("null") || androidId.trim().equals("")
						|| androidId.equals("9774d56d682e549c")) {

					str2 = tm.getDeviceId();
					str2 = "" + str2;
					Logger.v("****2222**** DeviceId = " + str2);
				}

				// 两个值都无效时，随机生成
				if ((str1.equals("null") || str1.trim().equals(""))
						&& (str2.equals("null") || str2.trim().equals(""))) {
					str1 = UUID.randomUUID().toString();
					str2 = UUID.randomUUID().toString();
					Logger.v("****3333**** str1 = " + str1 + " / str2 = "	+ str2);
				}
				Logger.v(" str1 = " + str1 + " / str2 = " + str2);
				uuid = UUID.nameUUIDFromBytes((str1 + str2)	.getBytes());
				Logger.d("device UUID = " + uuid.toString());
				// Write the value out to the prefs file,此方法作为备份

				prefs.edit().putString("p1", str1).putString("p2", str2)
						.commit();
			}
		}
		Logger.d("device UUID = " + uuid.toString());

		return uuid.toString();
	}

	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Fallback chain for device_id: telephony device ID, then Wi-Fi MAC, then Android ID.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
