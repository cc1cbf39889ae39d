/*
 * Reads main attributes of a manifest. getManifest(jarPath, key) reads the jar's manifest and keeps
 * it, so that getManifest(key) answers from the jar last read. A missing attribute gives "".
 */
package jp.brisarex;

import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * マニフェストの読み出し
 */
public class JarManifest {

	/** 最後に読んだJarのマニフェスト */
	private static Manifest LastManifest = null;

	public static String getManifest(Manifest ma, String strKey) {
		String strValue = ma == null ? null : ma.getMainAttributes().getValue(strKey);
		return strValue == null ? "" : strValue.trim();
	}

	public static String getManifest(String strJarPath, String strKey) {
		LastManifest = null;
		try (JarFile jar = new JarFile(strJarPath)) {
			LastManifest = jar.getManifest();
		} catch (Exception e) {
			LogPrint.setLogPrint("jp.brisarex.JarManifest", "マニフェストが読めませんでした:" + e, "E");
		}
		return getManifest(LastManifest, strKey);
	}

	public static String getManifest(String strKey) {
		return getManifest(LastManifest, strKey);
	}
}
