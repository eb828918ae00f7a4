/*
 * Static readers of device facts: the ANDROID_ID secure setting, total memory text from
 * /proc/meminfo, and screen size and density from the context's DisplayMetrics. Nothing is cached,
 * so each call reads afresh.
 */
package com.valdelia.doballtv;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	// The id this device is known by on the server
	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static class HardwareInfo {

		// Total memory, from the first line of /proc/meminfo ("MemTotal: N kB")
		public static String getMemory() {
			try {
				BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
				String line = reader.readLine();
				reader.close();
				// Stripping every non-digit keeps only N, so "MemTotal: 2048000 kB" gives "2048000
				// kB"; an empty file gives "" rather than null.
				return line == null ? "" : line.replaceAll("[^0-9]", "") + " kB";
			} catch (IOException e) {
				return "";
			}
		}
	}

	public static class ScreenInfo {

		public static String getResolutionPX(Context ctx) {
			DisplayMetrics m = ctx.getResources().getDisplayMetrics();
			return m.widthPixels + "x" + m.heightPixels;
		}

		public static String getResolutionDP(Context ctx) {
			DisplayMetrics m = ctx.getResources().getDisplayMetrics();
			// Dividing pixels by density gives dp, each rounded to the nearest whole: 1920x1080 px
			// at density 2.0 gives "960x540".
			return Math.round(m.widthPixels / m.density) + "x" + Math.round(m.heightPixels / m.density);
		}

		public static String getDensity(Context ctx) {
			return String.valueOf(ctx.getResources().getDisplayMetrics().densityDpi);
		}
	}
}
