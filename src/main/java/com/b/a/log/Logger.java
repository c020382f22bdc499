/*
 * Prints messages by category to standard output, gated by a bit mask. When bit 8 is set, diagnose
 * output and the checks that unlock the debug panel go through DebugPanel.
 */
package com.b.a.log;

public final class Logger {

	// Bit mask of the enabled log categories.
	private static int level = 14;
	
	
	public static void logInfo(String message) {
		if (isEnabled(1)) {
			String type = "Info-> ";
			System.out.println(type + message);
		}

	}

	
	public static void logError(String message) {
		if (isEnabled(4)) {
			String type = "Error-> ";
			System.out.println(type + message);
		}
		
	}
	
	public static void logSocket(String message) {
		if (isEnabled(16)) {
			String type = "socket-> ";
			System.out.println(type+  message);
			// Socket messages also go through logDiagnose, which adds them to the debug log only
			// if bit 8 is enabled as well.
			logDiagnose(type+  message);
		}
	}
	
	public static void logDiagnose(String message) {
		
		if (isEnabled(8)) {
			
			DebugPanel.appendLog(message);
			
			String type = "Diagnose-> ";
			
			System.out.println(type + message);
		}
	}
	
	/**
	 * A category is on only if all its bits are in level. With 14, the bits set are 2, 4 and 8, so
	 * info (1) and socket (16) messages are dropped.
	 */
	private static boolean isEnabled(int type) {
		return (level & type) == type;
	}

	public static boolean verifyCode(int code) {
		if (!Logger.isEnabled(8)) {
			return false;
		} else {
			if (DebugPanel.checkCode(code)) {
				DebugPanel.getInstance().show();
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean verifyRegion(int x, int y) {
		if (!Logger.isEnabled(8)) {
			return false;
		} else {
			
			
			if (DebugPanel.checkRegion(x, y)) {
				DebugPanel.getInstance().show();
				return true;
			} else {
				return false;
			}
		}
	}

	public static void setupRegions(int width, int height) {
		if (Logger.isEnabled(8)) {
			DebugPanel panel = DebugPanel.getInstance();
			DebugPanel.initRegions(width, height);
		}
	}
	
	
	 
}
