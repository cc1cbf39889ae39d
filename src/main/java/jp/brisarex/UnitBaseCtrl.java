/*
 * Base of every unit: holds the unit's detail bean and the name it was created under. A unit does
 * its work in doAction and answers the keys registered with addUnitListener in
 * UnitInterfaceListener. JpCommandRunning lets classes outside jp.brisarex run a command line.
 */
package jp.brisarex;

/**
 * Unitの基底制御クラス
 */
public abstract class UnitBaseCtrl {

	/** Unitの値 */
	private UnitDetailBean unitDetail = new UnitDetailBean();

	/** Unitの名前 */
	private String strUnitName = null;

	public UnitDetailBean getUnitDetail() {
		return unitDetail;
	}

	public void setUnitDetail(UnitDetailBean Udb) {
		unitDetail = Udb;
	}

	public void setUnitName(String strName) {
		strUnitName = strName;
	}

	public String getUnitName() {
		return strUnitName;
	}

	/**
	 * Unit本体の実行
	 */
	public abstract void doAction();

	/**
	 * 処理付き変数が設定された時のリスナー
	 *
	 * @param strKeyWord 設定されたキー
	 */
	public abstract void UnitInterfaceListener(String strKeyWord);

	/**
	 * JpCommandを実行する
	 *
	 * @param strJpCommand コマンド文字列
	 */
	public static String JpCommandRunning(String strJpCommand) {
		return jp.brisarex.JpCommandRunning.JpCommandRunning(strJpCommand);
	}
}
