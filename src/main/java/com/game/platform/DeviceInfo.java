/*
 * Holds build-time device settings and derives device data from them. applyScreenSize() maps the
 * configured screen-size string to a numeric screen code. getPropertiesXml() builds and caches one
 * XML element describing the handset from system properties, heap size, screen size and version.
 * The identifier lookups try a series of vendor system properties in turn. All state is static and
 * set by the static initializer, so no instance is needed.
 */
package com.game.platform;

import com.b.a.log.Logger;

public final class DeviceInfo {

	public static boolean enabled;
	public static String modelPrefix;
	public static String screenSize;
	/**
	 * Set by applyScreenSize(); 6, the 240x320 entry, is also the fallback.
	 */
	public static byte screenCode;
	public static String version;

	/**
	 * Cache for getPropertiesXml(); once built it is not rebuilt, so later changes to screenSize
	 * or version do not show.
	 */
	private static String propertiesXml;

	public static String channel;

	static {
		modelPrefix = "NECN820-";
		screenSize = "240x320";
		version = "3.1.4";
		propertiesXml = null;
		screenCode = 6;
		channel = "01";
	}

	public static boolean isDebug() {
		return false;
	}

	/**
	 * Width and height are only checked to be positive and passed to Logger.setupRegions; the code
	 * comes from the screenSize string. Non-positive sizes log an error and leave screenCode
	 * unchanged.
	 */
	public static void applyScreenSize(int width, int height) {
		if (width > 0 && height > 0) {
			Logger.setupRegions(width, height);
			// A null or blank string, like any size not listed below, falls back to 6.
			if (screenSize == null || screenSize.trim().equals("")) {
				screenCode = 6;
				return;
			}

			if (screenSize.equals("128x128")) {
				screenCode = 0;
				return;
			}

			if (screenSize.equals("176x208")) {
				screenCode = 3;
				return;
			}

			if (screenSize.equals("176x220")) {
				screenCode = 4;
				return;
			}

			if (screenSize.equals("208x208")) {
				screenCode = 5;
				return;
			}

			if (screenSize.equals("240x320")) {
				screenCode = 6;
				return;
			}

			if (screenSize.equals("240x400")) {
				screenCode = 7;
				return;
			}

			if (screenSize.equals("320x240")) {
				screenCode = 8;
				return;
			}

			if (screenSize.equals("320x377")) {
				screenCode = 9;
				return;
			}

			if (screenSize.equals("320x480")) {
				screenCode = 10;
				return;
			}

			if (screenSize.equals("352x416")) {
				screenCode = 11;
				return;
			}

			if (screenSize.equals("360x640")) {
				screenCode = 12;
				return;
			}

			if (screenSize.equals("480x800")) {
				screenCode = 13;
				return;
			}

			if (screenSize.equals("480x854")) {
				screenCode = 14;
				return;
			}

			if (screenSize.equals("128x160")) {
				screenCode = 1;
				return;
			}

			if (screenSize.equals("162x216")) {
				screenCode = 2;
				return;
			}

			screenCode = 6;
			return;
		}

		Logger.logError(new StringBuffer("设备分辨率初始化失败 width=").append(width)
				.append(" height=").append(height).toString());
	}

	/**
	 * Tries each property name in order until one gives a value other than null or the text
	 * "null"; an exception ends the search and returns what was found so far.
	 */
	private static String readImei() {
		String imei = null;
		try {
			if ((imei = System.getProperty("IMEI")) == null
					|| imei.equals("null")) {
				imei = System.getProperty("com.nokia.mid.imei");
			}

			if (imei == null || imei.equals("null")) {
				imei = System.getProperty("com.sonyericsson.imei");
			}

			if (imei == null || imei.equals("null")) {
				imei = System.getProperty("phone.IMEI");
			}

			if (imei == null || imei.equals("null")) {
				imei = System.getProperty("com.siemens.IMEI");
			}
		} catch (Exception ignored) {
		}

		return imei;
	}

	/**
	 * Same search as readImei, over IMSI property names.
	 */
	private static String readImsi() {
		String imsi = null;
		try {
			if ((imsi = System.getProperty("com.nokia.mid.imsi")) == null
					|| imsi.equals("null")) {
				imsi = System.getProperty("com.sonyericsson.imsi");
			}

			if (imsi == null || imsi.equals("null")) {
				imsi = System.getProperty("phone.IMSI");
			}

			if (imsi == null || imsi.equals("null")) {
				imsi = System.getProperty("com.siemens.IMSI");
			}
		} catch (Exception ignored) {
		}

		return imsi;
	}

	public static String getPropertiesXml() {
		if (propertiesXml == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
			buffer.append("<MoblieProperty ");

			try {
				String platform;
				if ((platform = System.getProperty("microedition.platform")) != null
						&& !platform.equals("null")) {
					buffer.append(new StringBuffer("mn=\"").append(platform)
							.append("\"").toString());
				}

				if (screenSize != null) {
					buffer.append(new StringBuffer(" ss=\"").append(screenSize)
							.append("\"").toString());
				}

				// Heap is reported in KB, e.g. 2,097,152 bytes gives ms="2048".
				long memoryKb = Runtime.getRuntime().totalMemory() / 1024L;
				buffer.append(new StringBuffer(" ms=\"").append(memoryKb)
						.append("\"").toString());
				String imei;
				// Identifiers that are missing or read "null" are left out of the element.
				if ((imei = readImei()) != null && !imei.equals("null")) {
					buffer.append(new StringBuffer(" ie=\"").append(imei)
							.append("\"").toString());
				}

				String imsi;
				if ((imsi = readImsi()) != null && !imsi.equals("null")) {
					buffer.append(new StringBuffer(" is=\"").append(imsi)
							.append("\"").toString());
				}

				if (version != null) {
					buffer.append(new StringBuffer(" ver=\"").append(version)
							.append("\"").toString());
				}

				buffer.append("/>");
			} catch (Exception ignored) {
			}

			propertiesXml = buffer.toString();
		}

		return propertiesXml;
	}
}
