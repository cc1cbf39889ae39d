/*
 * Writes one log line "[level]caller:message" to the console and to NaviGate's log area, where the
 * level's check item decides whether it is shown. Levels are D, I, W, E and F.
 */
package jp.brisarex;

import javax.swing.SwingUtilities;

/**
 * ログ出力
 */
public class LogPrint {

	/**
	 * @param objCaller 呼び出し元（文字列かオブジェクト）
	 * @param objMessage 出力内容
	 * @param strLevel D,I,W,E,F
	 */
	public static void setLogPrint(Object objCaller, Object objMessage, final String strLevel) {
		String strCaller = objCaller instanceof String ? (String) objCaller
				: objCaller == null ? "" : objCaller.getClass().getName();
		final String strLine = strCaller + ":" + objMessage;
		System.out.println("[" + strLevel + "]" + strLine);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				NaviGateFrame.setTxtArea(strLine, strLevel);
			}
		});
	}
}
