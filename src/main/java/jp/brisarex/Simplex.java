/*
 * Starts the program: main(String[]) passes a new Util to main(Object), which registers the common
 * unit, creates the navigate and jplink units through command strings, then reads a jar manifest
 * found next to the given object's class to pick the unit to launch. When the manifest names both
 * a unit and its class, that unit is recorded as the local unit, created and run; without a
 * manifest, navigate shows a message instead. jplink is then told to reply to navigate. Any
 * exception prints a stack trace and ends the process with status 1. setUnitd starts the
 * UnitManager thread, and common's constructor calls it.
 */
package jp.brisarex;

import java.io.InputStream;
import java.util.jar.Manifest;

/**
 * Simplex一番最核であるメインクラス
 */
public class Simplex {
	/**
	 * mainメソッド<br>
	 *
	 * @param args 起動時引数<br>
	 */
	public static void main(String[] args) {
		// Util is only the anchor whose class locates the manifest resource.
		Util util = new Util();
		main(util);
	}
	
	/**
	 * common とその配下の Unit を生成し、マニフェストに記載された Unit を起動する<br>
	 *
	 * @param util リソース取得の基準となるオブジェクト<br>
	 */
		public static void main(Object util) {
		try {

			// Jp-Unit gives the control class name and Jp-Unit-Name the unit name; both go to
			// common.setUnit(name, class).
			final String strTarget     = "Jp-Unit";
			String strJpUnit     = "";
			final String strTargetName = "Jp-Unit-Name";
			String strJpUnitName = "";

			//JUnit の Create
			common.setUnit("brisarex","jp.brisarex.common");

			//JUnit の Create
			JpCommandRunning.JpCommandRunning("jp.brisarex.setUnit('navigate','jp.brisarex.NaviGate','jp.brisarex');");
			JpCommandRunning.JpCommandRunning("jp.brisarex.navigate;");
			JpCommandRunning.JpCommandRunning("jp.brisarex.navigate.setString('JarUnitList','JarUnitList');");
			JpCommandRunning.JpCommandRunning("jp.brisarex.setUnit('jplink','jp.brisarex.jplink','jp.brisarex');");

			InputStream inputStream = null;
			try {
				// MANIFEST.MF をオープン (Deploy のされ方によってパスが違うので順に探す）
				inputStream = util.getClass().getResourceAsStream("../../META-INF/MANIFEST.MF");
				if (inputStream==null) {
					inputStream = util.getClass().getResourceAsStream("MANIFEST.MF");
				}
				if (inputStream==null) {
					inputStream = util.getClass().getResourceAsStream("manifest.mf");
				}
				if (inputStream!=null) {
						Manifest ma = new Manifest(inputStream);//<---- InputStream から マニフェストファイル を読み出す
						strJpUnit = JarManifest.getManifest(ma, strTarget);
						strJpUnitName = JarManifest.getManifest(ma, strTargetName);
						LogPrint.setLogPrint("JpUnit.common","strJpUnitName = "+strJpUnitName, "D");
						LogPrint.setLogPrint("JpUnit.common","strJpUnit = "+strJpUnit, "D");
						// Both attributes must be non-empty, otherwise no unit is launched, though
						// jplink is still set up below.
						if(!"".equals(strJpUnit) && !"".equals(strJpUnitName)){
							JpDetailBean.setlocalunit(strJpUnitName);
							UnitBaseCtrl normevio = common.setUnit(strJpUnitName, strJpUnit);
							normevio.doAction();
						}
				}else{
					JpCommandRunning.JpCommandRunning("jp.brisarex.navigate.show('マニフェストが取得できませんでした。管理用UnitなびGateを暫定起動します');");

				}
				// This runs whether or not the manifest was found.
				JpCommandRunning.JpCommandRunning("jp.brisarex.jplink;");
				JpCommandRunning.JpCommandRunning("jp.brisarex.jplink.setReply('ConnList','jp.brisarex.navigate','ConnList');");

			} catch (Exception e) {
				// The rethrow reaches the outer catch only after finally has closed the stream.
				throw(e);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e){
			e.printStackTrace();
            System.exit(1);
		}

	}

	/**
     * setUnitd関数<br>
     *   Unit を制御する UnitManager の Thread を起動する<br>
     */
	public static void setUnitd(){
		//<UnitManager>Thread生成
		UnitManager Umanager = new UnitManager();
		Thread UnitManage = new Thread(Umanager);
		UnitManage.start();
	}

}
