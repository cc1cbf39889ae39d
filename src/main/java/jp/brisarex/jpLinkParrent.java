package jp.brisarex;

/**
 * JpLink の接続一本を表す親クラス.
 * 
 * @see jp.brisarex.jpClient
 * @see jp.brisarex.jpServ
 */
abstract class jpLinkParrent {

	//　接続先にコマンドを1行送る
	public abstract String JpCommandRunning(String strCommand);

	//　切断
	public abstract boolean Close();
}
