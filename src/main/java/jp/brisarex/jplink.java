/*
 * Keeps a static registry of link connections keyed by name, a password table for units allowed to
 * connect, and a list of reflect targets that receive copies of commands and results. doAction
 * first tries to connect as a client to this host's address on port 10412. If that fails, it
 * starts a thread whose run method listens on that port and registers each accepted jpServ under
 * its toString text. moveConn later renames such an entry to its real unit name and appends it to
 * lstConn, which getConnList publishes as the comma-separated ConnList value. Commands travel as
 * text through UnitBaseCtrl.JpCommandRunning, and a "sendUnit.<unit>." prefix routes them to
 * another unit.
 */
package jp.brisarex;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * ユニット間の接続(JpLink)を管理する.
 * 
 * @see jp.brisarex.jpClient
 * @see jp.brisarex.jpServ
 */
public class jplink extends UnitBaseCtrl implements java.lang.Runnable {

	// 呼び出し元を記憶
	private Socket socConnection;
	// Socketに渡すユーザディレクトリ
	private static String UserDir;
	// Socketに渡すファイルセパレーター
	private static String FileSeparator;
	// Run-Threadのループ管理用
	private static boolean JpLoop = true;
	// jplinkのサーバーを違重起動が無い様にフラグ管理
	private static boolean blnJpServ = false;
	// サーバーに接続している場合にtrue
	private static boolean blnLocalServlink = false;
	// ユーザ名とFree接続を許可する場合にtrueにする
	private static boolean blnAnonymous = true;

	/*
	 * jp.brisarex.jplink
	 * サーバーの匿名接続を許可するかどうかを設定
	 * @param true サーバーの匿名接続を許可
	 */
	public static void setAnonymous(boolean blnTmpAnonymous) {
		// Only affects later chkAccessUnit calls; connections already accepted are not rechecked.
		blnAnonymous = blnTmpAnonymous;
	}

	/*
	 * jp.brisarex.jplink
	 * 匿名接続の有無を取得
	 */
	public static boolean getAnonymous() {
		return blnAnonymous;
	}

	// ローカルサーバーに接続済みの場合にtrue
	static boolean blnLocalServ = false;

	// jp link の待ち受けポート
	private static int intJpPort = 10412;
	// ユニット・リストの登録順を管理
	private static LinkedList lstUnit = new LinkedList();
	// ユニット・リストのPASSを管理(paswordのリスト)
	private static HashMap hashPass = new HashMap();
	// ユニット・Linkの利用状況を管理
	private static HashMap hashPassLock = new HashMap();
	// ユニット・リストの接続設定
	private static HashMap hashConnLink = new HashMap();
	// ユニット・リストの登録順を管理
	private static LinkedList lstConn = new LinkedList();
	// ユニットのリフレクトを設定するリスト.
	private static LinkedList lstReflect = new LinkedList();
	// ユニット・データベース
	private static UnitDetailBean myUdb;
	// IPアドレスを設定する用.
	static String strMyIp = "";

	/**
	 * A successful setGateOpen to this host's own address means another instance is already
	 * listening, so this one only marks blnLocalServ. Otherwise it starts the listener thread
	 * itself.
	 */
	@Override
	public void doAction() {

		// ユニット・データベースを設定
		myUdb = this.getUnitDetail();
		// 変数にリスナーを登録（通信待ち受け設定）
		myUdb.addUnitListener("sendUnit");
		// 変数にリスナーを登録（接続リスト設定）
		myUdb.addUnitListener("ConnList");
		// バージョン情報の設定
		myUdb.setString("version", "1.0.2");

		// ローカルのサーバーに接続する際に利用
		String strLocal = JpCommandRunning.getLocalUnitNM("localunit");

		// サーバーの接続アドレスを設定
		try {
			// getLocalHost can throw when the host name does not resolve; the fallback below still
			// lets the local connect attempt and server start go ahead.
			strMyIp = InetAddress.getLocalHost().getHostAddress();

		} catch (Exception e) {
			LogPrint.setLogPrint("jp.brisarex.jplink", "IPアドレスを取得できませんでした", "E");
			strMyIp = "localhost";
		}
		// ローカルのJpLinkサーバーが無い場合に起動
		if (!setGateOpen(strMyIp, intJpPort, strLocal, "anonymous")) {

			// A fresh instance is enough for the thread because every field that run reads or
			// writes is static and so shared with this unit.
			java.lang.Thread thread = new java.lang.Thread(new jplink());
			thread.start();

		} else {
			LogPrint.setLogPrint("jp.brisarex.jplink", "ローカルサーバに接続しました", "I");
			blnLocalServ = true;
		}

	}

	@Override
	// インターフェースでボタンが押されれブーリアンが入った時のリスナーの反応
	public void UnitInterfaceListener(String strKeyWord) {

		// ユニット・データベースを取得
		UnitDetailBean myUdb = getUnitDetail();

		// The sendUnit value is split by NaviGate at "." into a target unit name and the
		// remainder, and the remainder is re-prefixed with "jp." to form the command sent over
		// that unit's link.
		if ("sendUnit".equals(strKeyWord)) {
			// jshellコマンドを切り出して送る、送る相手も切り出して共に渡す
			String strSndCommand = myUdb.getString("sendUnit");
			// 送信先のユニット名を指定
			String strBefore = NaviGate.getBefore(strSndCommand, ".");
			String strAfter = NaviGate.getAfter(strSndCommand, ".");
			if (strBefore != null 
					&& strAfter != null) {
				// 対応するホストに転送するためのコマンド末行
				String strCommand = new StringBuffer("jp.")
										.append(strAfter)
										.toString();

				// False only when no link is registered under strBefore; true means the command
				// was handed to the link, not that the peer ran it.
				boolean blnSend = JpLinkCommandRunning(strBefore, strCommand);

				UnitBaseCtrl.JpCommandRunning(
						new StringBuffer("jp.brisarex.jplink.setboolean('sendUnit.SendResult',")
						.append(blnSend)
						.append(");").toString());

				// サーバー経由での送信を試みる為の処理
				if (!blnSend
						&& blnLocalServlink) {

					LogPrint.setLogPrint("jp.brisarex.jplink", "sendUnitをローカルサーバに依頼", "D");

					String strLocal = JpCommandRunning.getLocalUnitNM("localunit");

					// Fallback through the local server: the whole original command is wrapped in
					// a sendUnit addressed to the local unit. With local unit L and sendUnit
					// "B.foo()", this runs
					// "jp.brisarex.jplink.sendUnit.L.brisarex.jplink.sendUnit.B.foo()".
					String strRunCommand = 
						new StringBuffer("jp.brisarex.jplink.sendUnit.")
								.append(strLocal)
								.append(".brisarex.jplink.sendUnit.")
								.append(strSndCommand)
								.toString();
					UnitBaseCtrl.JpCommandRunning(strRunCommand);

				}
			}
		}
	}

	/*
	 * jp.brisarex.jplink
	 * JpLinkを経由した通信を行う.設定したコマンドは自動的にユニット名が変換され処理される.
	 * @param jpユニットの転送するためのコマンド送信
	 */
	public static boolean JpLinkCommandRunning(String strUnitName, String strCommand) {
		boolean blnRet = false;

		if (getConn(strUnitName) != null) {
			jpLinkParrent ConnLink = getConn(strUnitName);
			ConnLink.JpCommandRunning(strCommand);

			blnRet = true;
		}
		return blnRet;
	}

	/*
	 * jp.brisarex.jplink
	 * ユニットを新しく保存する場合に使う
	 */
	public static void setNewAccessUnit(String strName, String strPass) {

		// When a local server exists, the registration is forwarded to it, so the password table
		// lives in the server process. Otherwise a new name gets lock "true" (one allowed login),
		// and a duplicate name keeps its first password.
		if (blnLocalServ) {
			// 自分で使うために
			String strCommand =
				new StringBuffer("jp.brisarex.jplink.sendUnit.")
						.append(JpDetailBean.getlocalunit())
						.append(".brisarex.jplink.setNewAccessUnit('")
						.append(strName)
						.append("','")
						.append(strPass)
						.append("');")
						.toString();
			UnitBaseCtrl.JpCommandRunning(strCommand);
		} else {
			if (hashPass.get(strName) == null) {
				lstUnit.add(strName);
				hashPass.put(strName, strPass);
				hashPassLock.put(strName, "true");
			}
		}
	}

	/*
	 * jp.brisarex.jplink
	 * ユニットを削除する(このユニット名と接続回数記録がある場合にはユニットを削除しない).
	 */
	public static void removeNewAccessUnit(String strName) {

		if (hashPass.get(strName) == null) {
			lstUnit.remove(strName);
			hashPass.remove(strName);
		}

	}

	/*
	 * jp.brisarex.jplink
	 * ユニット接続時にアクセス可否を判定（1回限りOKの場合にはロック状態にし、ロック状態の名前は消さずに保持しなければならない）
	 */
	public static boolean chkAccessUnit(String strName, String strPass) {
		// Anonymous login works only when it is enabled and the name has no entry in hashPass. A
		// registered name needs its password while the lock is "true", and success flips the lock
		// to "false". The name stays in hashPass, so both a second password login and an anonymous
		// login for that name then fail.
		boolean blnRet = false;

		// 登録されていないユニット名に限り匿名許可
		if (blnAnonymous && "anonymous".equals(strPass) && hashPass.get(strName) == null) {
			return true;
		} else if (hashPass.get(strName) != null) {
			// ロックがかかっている場合にのみ接続
			if ("true".equals(hashPassLock.get(strName))) {
				if (hashPass.get(strName).equals(strPass)) {
					blnRet = true;
					// 1回限りの接続だとロック状態にする.
					hashPassLock.put(strName, "false");
				}
			}
		}
		return blnRet;
	}

	/*
	 * jp.brisarex.jplink 
	 * 指定したJpの名前を接続するために使う
	 */
	public static boolean setGateOpen(
			String strServerName, int intPort, String strTmpUsr, String strTmpPass) {
		boolean blnRet = false;

		// The client is stored under its toString text as a provisional key; lstConn is not
		// updated until moveConn renames the entry.
		jpClient Client = new jpClient();

		if (Client.setGateOpen(strServerName, intPort, strTmpUsr, strTmpPass)) {
			setConn(Client.toString(), Client);

			blnRet = true;
		}
		return blnRet;
	}

	/*
	 * jp.brisarex.jplink
	 * 接続数を指定したい際に使う
	 */
	public static int size() {
		// Counts only renamed links in lstConn, not entries still under provisional keys in
		// hashConnLink.
		return lstConn.size();
	}

	/*
	 * jp.brisarex.jplink
	 * 接続情報の名前を取得したい時に使う
	 */
	public static String get(int iConn) {
		// iConn must be in 0..size()-1; LinkedList.get throws IndexOutOfBoundsException instead of
		// returning null for other indexes.
		if (lstConn.get(iConn) != null) {
			return (String) lstConn.get(iConn);
		} else {
			return null;
		}
	}

	/*
	 * jp.brisarex.jplink
	 * 接続リストにJpオブジェクトを格納
	 */
	private static synchronized void setConn(String strUnitName, jpLinkParrent ConnLink) {
		hashConnLink.put(strUnitName, ConnLink);
	}

	/*
	 * jp.brisarex.jplink
	 * 指定したJpLinkオブジェクトの取り出し
	 */
	private static jpLinkParrent getConn(String strUnitName) {
		if (hashConnLink.get(strUnitName) != null) {
			return (jpLinkParrent) hashConnLink.get(strUnitName);
		} else {
			return null;
		}
	}

	/*
	 * jp.brisarex.jplink 
	 * パラメーターを受け取り、リフレクトルを設定します。
	 * @param strReflect
	 */
	public static void setReflect(String strReflect) {
		// Removing before adding keeps each name at most once and moves a re-registered name to
		// the end of the list.
		LogPrint.setLogPrint("jp.brisarex.jplink", new StringBuffer("Reflec:").append(strReflect).toString(), "D");
		// 既に登録された物を消し込む.(最後に接続した再接続優先)
		lstReflect.remove(strReflect);
		lstReflect.add(strReflect);
	}

	/*
	 * このユニットで受け取ったコマンドをリフレクトします
	 * @param strJpCommand 実行したいコマンド文字列
	 */
	public static boolean JpCommandReflectRunning(String strJpCommand) {
		boolean blnRet = false;

		// The command is re-sent to every reflect target through sendUnit, with NaviGate's text
		// after the first-split "." appended to the target name; the result is true only when at
		// least one target exists.
		for (int i = 0; i < lstReflect.size(); i++) {

			String strReflect = (String) lstReflect.get(i);
			LogPrint.setLogPrint("jp.brisarex.jplink", new StringBuffer("ReflecRun:").append(strReflect).toString(), "D");
			String strAfter = NaviGate.getAfter(strJpCommand, ".");

			String strSendCommand =
				new StringBuffer("jp.brisarex.jplink.sendUnit.")
						.append(strReflect)
						.append(".")
						.append(strAfter)
						.toString();

			UnitBaseCtrl.JpCommandRunning(strSendCommand);
			blnRet = true;
		}

		return blnRet;
	}

	/*
	 * jp.brisarex.jplink
	 * 送信結果を記録するために使う.
	 */
	public static void setConnResult(String strConn, boolean blnResult) {
		// このユニットに受け取らせる
		UnitBaseCtrl.JpCommandRunning(
				new StringBuffer("jp.brisarex.jplink.setString('JpLinkResult','")
						.append(strConn).append(":").append(blnResult).append("');")
						.toString());
		// 各リフレクトユニットにもコマンドを送る
		for (int i = 0; i < lstReflect.size(); i++) {
			// Each reflect target receives the same "name:result" JpLinkResult value that was just
			// set locally.
			String strReflect = (String) lstReflect.get(i);
			LogPrint.setLogPrint("jp.brisarex.jplink", new StringBuffer("ReflecResult:").append(strReflect).toString(), "D");
			UnitBaseCtrl.JpCommandRunning(
					new StringBuffer("jp.brisarex.jplink.sendUnit.")
							.append(strReflect)
							.append(".brisarex.jplink.setString('JpLinkResult','")
							.append(strConn).append(":").append(blnResult).append("');")
							.toString());
		}
	}

	/*
	 * jp.brisarex.jplink 
	 * 接続先のクラス名を交換します
	 * @param strOldUnitName 変更前のクラス名
	 * @param strNewUnitName 変更後のクラス名
	 */
	public static synchronized void moveConn(String strOldUnitName, String strNewUnitName) {
		// Moves a link from its provisional key to the real unit name and appends it to lstConn,
		// so the list order follows the order in which renames happened. If the new name equals
		// the local unit name, the link leads to this host's own server: the server is asked to
		// reflect to us, and blnLocalServlink enables the fallback in UnitInterfaceListener.
		if (getConn(strOldUnitName) != null) {
			jpLinkParrent ConnLink = getConn(strOldUnitName);
			hashConnLink.put(strNewUnitName, ConnLink);
			hashConnLink.remove(strOldUnitName);
			lstConn.remove(strOldUnitName);
			lstConn.add(strNewUnitName);

			getConnList();

			// 接続したのがサーバーだったら自分に登録 MyUnitと同じなら接続完了
			String strLocal = JpCommandRunning.getLocalUnitNM("localunit");
			if (strLocal.equals(strNewUnitName)) {

				String strCommand =
					new StringBuffer("jp.brisarex.jplink.sendUnit.")
							.append(strLocal)
							.append(".brisarex.jplink.setReflect('")
							.append(strLocal)
							.append("');")
							.toString();
				UnitBaseCtrl.JpCommandRunning(strCommand);
				LogPrint.setLogPrint("jp.brisarex.jplink", "ローカルサーバへの接続完了", "D");
				blnLocalServlink = true;
			}
		}
	}

	/*
	 * jp.brisarex.jplink
	 * Linkを開放します
	 */
	public static synchronized void removeConn(String strUnitName) {
		// Closes the link first, then drops it from the map, the name list and the reflect list,
		// and republishes ConnList.
		if (hashConnLink.get(strUnitName) != null) {
			jpLinkParrent ConnLink = (jpLinkParrent) hashConnLink.get(strUnitName);
			// 別スレッドで稼動しているので接続を絶つ.
			ConnLink.Close();
			// リストから削除(接続リストは一方向なので片方向のみの削除で良い）
			hashConnLink.remove(strUnitName);
			lstConn.remove(strUnitName);
			// リフレクトリストからも削除
			lstReflect.remove(strUnitName);

			LogPrint.setLogPrint("jp.brisarex.jplink", new StringBuffer("Link").append(strUnitName).append("を開放しました").toString(), "I");

			getConnList();
		}

	}

	/*
	 * jp.brisarex.jplink
	 * 現在の接続リストを取得する
	 */
	public static void getConnList() {

		// Joins the names with commas, e.g. ["A","B"] gives "A,B"; with no links ConnList is set
		// to an empty string.
		String strConnList = "";
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				strConnList = new StringBuffer(strConnList).append(",").toString();
			}
			strConnList = new StringBuffer(strConnList).append(get(i)).toString();
		}
		UnitBaseCtrl.JpCommandRunning(
				new StringBuffer("jp.brisarex.jplink.setString('ConnList','")
						.append(strConnList)
						.append("');").toString());
	}

	//======================================
	//  Thread
	//======================================
	/*
     * jp.brisarex.jplink
     *JpLink自体にサーバー接続をさせるメソッド.
     */
    @Override
    public void run() {
    	// Starts the accepting side of the link. It exits at once if a listener already started,
    	// and treats port 0 as 10412.
    	LogPrint.setLogPrint("jp.brisarex.jplink","コネクションキープ", "D");
		// ユーザーディレクトリ取得
		this.UserDir = System.getProperty("user.dir");
		// ファイルセパレータを取得
		this.FileSeparator = System.getProperty("file.separator");

		ServerSocket s;
		try {
			// 二重起動の確認
			if (this.blnJpServ) {
				// blnJpServ is set only after the ServerSocket opens, so a failed bind leaves it
				// false and a later start may try again.
				return;
			}
			// 待ち受け用ポートを指定
			if (this.intJpPort == 0) {
				this.intJpPort = 10412;
			}
			// サーバーソケットの初期化
			s = new ServerSocket(this.intJpPort);

			// 二重起動防止装置
			this.blnJpServ = true;
			// LOOPして常時待ち受ける
			while (this.JpLoop) {
				// Socketの受取り
				Socket socConnection = s.accept();
				if (socConnection != null) {
					// socketの処理.
					jpServ Serv = new jpServ(socConnection);
					// Registering before the thread starts means the provisional key already
					// exists when moveConn looks it up during the handshake; otherwise the rename
					// would find nothing.
					setConn(Serv.toString(), Serv);
					// 登録してからハンドシェイクを始める
					new Thread(Serv).start();
				}
			}

		} catch (Exception e) {
			// Covers both a bind failure and an accept failure; either one ends the listener
			// thread.
			LogPrint.setLogPrint("jp.brisarex.jplink", new StringBuffer("JpLinkサーバーを起動できませんでした:").append(e).toString(), "E");
		}
    }
}
