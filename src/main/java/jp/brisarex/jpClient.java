/*
 * Client side of a line-based text socket link. setGateOpen stores the credentials, opens the
 * socket (openConnection creates the in and out streams), starts a reader thread running run, and
 * then sends JOIN. run answers the server's NAME? and PASS? prompts with the stored user name and
 * password until it receives JPSYSTEM:ENGAGE or JOINERR. After engagement, each received line is
 * executed as a JP command. jplink tracks the connection under toString() before engagement and
 * under the user name afterwards.
 */
package jp.brisarex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

//　サブクラスの定義
class jpClient extends jpLinkParrent implements Runnable{

	/**
	 * The socket stays null when opening the connection fails.
	 */
	Socket sk = null;

	PrintWriter out;
	BufferedReader in;

	//　接続開始
	//接続
	public synchronized boolean setGateOpen(String strServerName, int intPort,String strTmpUsr,String strTmpPass){
		boolean blnRet = false;
		try{

			// The credentials are stored before the reader thread starts, because run reads them
			// when answering the handshake prompts.
			strUSER = strTmpUsr;
			strPASS = strTmpPass;
			sk = openConnection(strServerName, intPort);
			LogPrint.setLogPrint("jp.brisarex.jplink" ,"コネクションを確立しました","D");

			// The reader thread starts after openConnection has set in and out, and before JOIN is
			// sent, so the server's prompts are read.
			Thread thread = new Thread(this);
			thread.start();

			sendCommand("JOIN");

			blnRet = true;

		}catch(Exception e){
			LogPrint.setLogPrint("jp.brisarex.jplink" ,"コネクションを確立できませんでした","E");
			sk = null;
		}
		return(blnRet);
	}



	String strUSER = "";
	String strPASS = "";
	public String getUnitName(){
		return(strUSER);
	}

	//　切断
	public boolean Close(){
		boolean blnConn = false;
		// If the socket is null, setCloseConnection throws, and this method returns false.
		try{
			//切断
			setCloseConnection();
			blnConn = true;
		}catch(Exception e){
			blnConn = false;
		}
		return(blnConn);
	}

	//　小コマンドの実行(JPコマンド）
	public String JpCommandRunning(String strCommand){
			// The command is sent without waiting for a reply, and the empty string is always
			// returned.
			sendCommand(strCommand);
		return("");
	}

	/**
	 * Runnableインターフェースの実装です。
	 */
	public void run(){
		boolean blnLoop = true;
		boolean blnEngage = false;

		while(blnLoop){
			try{
				//メッセージ取得
				LogPrint.setLogPrint("jp.brisarex.jplink" ,"Client Waiting ...","D");

				// This call blocks. Closing the socket makes it throw, and the catch below ends
				// the loop.
				String strGetMsg = in.readLine();

				//ストリーム終端は切断として扱う
				if(strGetMsg == null){
					LogPrint.setLogPrint("jp.brisarex.jplink" ,"コネクションが切断されました","D");
					blnLoop = false;
					// The key being removed depends on engagement: the user name after
					// JPSYSTEM:ENGAGE, and toString() before it.
					jplink.removeConn(blnEngage ? getUnitName() : toString());
					continue;
				}

				if(blnEngage){
					LogPrint.setLogPrint("jp.brisarex.jplink" ,new StringBuffer("JpCommand:").append(strGetMsg).toString(),"D");
					UnitBaseCtrl.JpCommandRunning(strGetMsg);

				}else{
					//接続確立前のみハンドシェイク処理
					if("NAME?".equals(strGetMsg)){
						sendCommand(new StringBuffer("NAME:").append(strUSER).toString());
						LogPrint.setLogPrint("jp.brisarex.jplink" ,new StringBuffer("NAME:").append(strUSER).toString(),"D");
					}else if("PASS?".equals(strGetMsg)){
						sendCommand(new StringBuffer("PASS:").append(strPASS).toString());
						LogPrint.setLogPrint("jp.brisarex.jplink" ,"PASS:****","D");
					}else if("JOINERR".equals(strGetMsg)){
						// JOINERR ends the thread and reports a failed connection under the user
						// name.
						LogPrint.setLogPrint("jp.brisarex.jplink" ,"接続できませんでした","E");
						blnLoop = false;
						jplink.removeConn(toString());
						jplink.setConnResult(getUnitName(),false);
					}else if("JPSYSTEM:ENGAGE".equals(strGetMsg)){
						blnEngage = true;
						LogPrint.setLogPrint("jp.brisarex.jplink" ,new StringBuffer("接続名[").append(getUnitName()).append("]として接続に成功しました。").toString(),"I");
						// The connection entry is renamed from toString() to the user name, so
						// later removals use that key.
						jplink.moveConn(toString(),getUnitName());
						jplink.setConnResult(getUnitName(),true);

					}

				}

			}catch(Exception e){
				LogPrint.setLogPrint("jp.brisarex.jplink" ,"コネクションが切断されました","D");
				blnLoop = false;
				jplink.removeConn(blnEngage ? getUnitName() : toString());

			}
		}
	}


	public Socket openConnection(String host, int port)
	    throws IOException, UnknownHostException {
	    Socket socket = new Socket(host, port);
	    out = new PrintWriter(socket.getOutputStream());
	    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    return socket;
	}


	public void setCloseConnection(){
		try{
			sk.close();
			LogPrint.setLogPrint("jp.brisarex.jplink" ,"接続を切断しました。おつかれさまでした。","D");
		} catch(IOException e) {
			e.printStackTrace();
	  	}
	}


	/**
	 * The method is synchronized so that callers and the reader thread's handshake replies never
	 * interleave on the writer, and each line is flushed at once.
	 */
	public synchronized void sendCommand(String strCommand){
		out.println(strCommand);
		out.flush();
	}

}
