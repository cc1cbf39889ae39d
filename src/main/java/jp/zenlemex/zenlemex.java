/*
 * Runs a daemon unit that accepts FTP-style connections. doAction stores defaults for FtpPort,
 * FtpDataPort and FtpRcvDir, registers reply targets with the host and then requests the host's
 * values for them. A "FtpPort" event starts this instance's accept loop at most once while
 * blnFtpServ is true. The loop gives each accepted socket to a new TakeFtpd along with the user
 * directory and file separator. The static accessors read and write the shared unit bean once
 * doAction has set it.
 */
package jp.zenlemex;

import java.awt.Frame;
import java.net.ServerSocket;
import java.net.Socket;

import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitDetailBean;

/**
 * FTPサーバをポートに連携させる場合にこのユニットを使う.
 */
public class zenlemex extends UnitBaseCtrl implements java.lang.Runnable {

	// 呼び出し元を記憶
	private Socket socConnection;
	// Socketに渡すユーザディレクトリ
	private static String UserDir;
	// Socketに渡すファイルセパレーター
	private static String FileSeparator;
	// Run-Threadのループ管理用
	private static boolean FtpLoop = true;
	// FTPの事実上のBean
	private static UnitDetailBean myUdb;
	// FTPのサーバーを違重起動が無い様にフラグ管理
	private static boolean blnFtpServ = false;

	/**
	 * setReply is issued before the matching getString requests, so each reply destination is
	 * registered before its value is asked for.
	 */
	@Override
	public void doAction() {
		// ユニット・データベースを設定
		this.myUdb = this.getUnitDetail();

		// デーモンの設定 ダイアログを閉じるとデーモンなのでユニットが稼動したままになる. 
		this.myUdb.setDaemon(true);

		// 変数にリスナーを登録（設定ダイアログ表示）
		this.myUdb.addUnitListener("FtpServerSetting");
		// 変数にリスナーを登録（通信待ち受け設定）
		this.myUdb.addUnitListener("FtpPort");

		// 初期データ設定します、ユニットからデータ転送がある場合には上書きされる.
		// 初期値		ftpポート、ftpデータポート、ファイルの保存先
		this.myUdb.setString("FtpPort", "21");
		this.myUdb.setString("FtpDataPort", "20");
		this.myUdb.setString("FtpRcvDir", "./");
		// バージョン情報の設定
		this.myUdb.setString("version", "1.3.1");
		// ホストに返信先を登録
		UnitBaseCtrl.JpCommandRunning(
				"jp.normevio.setReply('FtpPort','jp.normevio.zenlemex','FtpPort');");
		UnitBaseCtrl.JpCommandRunning(
				"jp.normevio.setReply('FtpDataPort','jp.normevio.zenlemex','FtpDataPort');");
		UnitBaseCtrl.JpCommandRunning(
				"jp.normevio.setReply('FtpRcvDir','jp.normevio.zenlemex','FtpRcvDir');");

		// ホストから転送コマンド
		UnitBaseCtrl.JpCommandRunning("jp.normevio.getString('FtpPort');");
		UnitBaseCtrl.JpCommandRunning("jp.normevio.getString('FtpDataPort');");
		UnitBaseCtrl.JpCommandRunning("jp.normevio.getString('FtpRcvDir');");
	}

	/*
	 * デバッグレベルでログを出力する.
	 */
	public static void setLogPrint(Object objTarget, Object objOut) {
		LogPrint.setLogPrint(objTarget, objOut, "D");
	}

	@Override
	// インターフェースでボタンが押されれブーリアンが入った時のリスナーの反応
	public void UnitInterfaceListener(String strKeyWord) {
		if (strKeyWord.equals("FtpServerSetting")) {

			// FTPsetting ダイアログを出現
			Frame frame = TakeFtpd.getFrame();
			// setLocationRelativeTo(null) centres the dialog on the screen rather than on the
			// owner frame.
			FtpSetting FileDialog = new FtpSetting(frame);
			FileDialog.setLocationRelativeTo(null);
			FileDialog.setVisible(true);

		} else if (strKeyWord.equals("FtpPort")) {
			// FTPのSocket待受が未起動なら開始する.
			if (!blnFtpServ) {
				// The flag is set before the thread starts, so repeated FtpPort events do not open
				// a second listener; run clears it if the socket cannot be opened, so a later
				// FtpPort change can retry.
				blnFtpServ = true;
				java.lang.Thread thread = new java.lang.Thread(this);
				thread.start();
			}
		}
	}

	//======================================
	//  Ftp Client
	//======================================
	public void setTakeIn(
			String strServerName, 
			int intPort, 
			String strUserName,
			String strUserPassword, 
			String strFileName, 
			String strMyIp) {

		// FTPを受け取るためのメソッド
		zenlemexClient ftp = new zenlemexClient();

		ftp.setTakeIn(
				strServerName, 
				intPort, 
				strUserName,
				strUserPassword, 
				strFileName, 
				strMyIp);

	}

	/**
	 * Returns 0 for a missing key, non-numeric text, or a bean not yet set by doAction, because
	 * every exception is swallowed; run treats 0 as port 21.
	 */
	public static int getData(String strKey) {
		int intRet = 0;
		try {
			String strRet = myUdb.getString(strKey);
			intRet = Integer.valueOf(strRet);
		} catch (Exception e) {
		}
		return intRet;
	}

	public static void setData(String strKey, int intCode) {
		myUdb.setString(strKey, String.valueOf(intCode));
	}

	/**
	 * Returns null instead of throwing when the bean is unset or the lookup fails.
	 */
	public static String getString(String strKey) {
		String strRet = null;
		try {
			strRet = myUdb.getString(strKey);
		} catch (Exception e) {
		}
		return strRet;
	}

    //======================================
    //  Thread
    //======================================
    /*
     * FTPサーバとして接続を待ち受けるループ
     */
    @Override
	public void run() {

		setLogPrint(this, "Ftp Server is Start");

		// ユーザーディレクトリ取得
		this.UserDir = System.getProperty("user.dir");
		// ファイルセパレータを取得
		this.FileSeparator = System.getProperty("file.separator");
		setLogPrint(this, new StringBuffer("user.dir is ").append(this.UserDir).toString());
		setLogPrint(this, new StringBuffer("FileSeparator").append(this.FileSeparator).toString());

		ServerSocket s;

		try {
			// FTP受け取り用ポートを指定
			int intFtpPort = getData("FtpPort");
			// 0 here means unset or unparsable, per getData, and falls back to the standard FTP
			// port.
			if (intFtpPort == 0) {
				intFtpPort = 21;
			}
			// サーバーソケットの初期化
			s = new ServerSocket(intFtpPort);

			// 二重起動防止装置
			this.blnFtpServ = true;
			// LOOPして常時待ち受ける
			while(FtpLoop) {
				setLogPrint(this, new StringBuffer("Ftp Server Waiting... FtpPort[").append(intFtpPort).append("]").toString());
				// Socketに接続された後実行（FTPイベントを受け取った際にここで処理される）
				Socket socConnection = s.accept();
				// socketのファイルを受け取る.
				setLogPrint(this, "Ftp Server Socket Accept");
				// Each connection gets its own TakeFtpd, started at once, so the loop goes
				// straight back to accept.
				TakeFtpd ftpd = new TakeFtpd(socConnection, this.UserDir, this.FileSeparator);
				ftpd.start();
				setLogPrint(this, "Ftp Server Socket Accept  end ...\n");
			}
			// Reached only if FtpLoop becomes false.
			setLogPrint(this, "Ftp Server is End");
		} catch (Exception e) {
			// 待ち受けられなければ次のポート設定で再び起動できる様にする
			this.blnFtpServ = false;
			// エラーが生じた場合には生じたエラーを表示します
			setLogPrint(this, new StringBuffer("FTP Server Error\n ").append(e)
					.toString());
		}
	}

}
