/*
 * File helpers behind common.mkdir and common.cp; Simplex also uses an instance as the anchor
 * whose class finds the manifest resource.
 */
package jp.brisarex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * ファイル操作
 */
public class Util {

	public static void mkdir(String strDir) {
		if (!new File(strDir).mkdirs()) {
			LogPrint.setLogPrint("jp.brisarex.Util", "フォルダを作成できませんでした:" + strDir, "W");
		}
	}

	public static void cp(String strFileA, String strFileB) {
		try {
			Files.copy(new File(strFileA).toPath(), new File(strFileB).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			LogPrint.setLogPrint("jp.brisarex.Util", "コピーできませんでした:" + e, "E");
		}
	}
}
