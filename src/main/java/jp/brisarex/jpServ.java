package jp.brisarex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * JpLink のサーバー側の接続. jpClient のハンドシェイクに応え、以後受け取った行をコマンドとして実行する.
 */
class jpServ extends jpLinkParrent implements Runnable{

	Socket sk = null;

	PrintWriter out;
	BufferedReader in;

	// 接続名（接続確立前は toString()）
	String strUSER = null;

	//　接続を受け取る（スレッドは jplink が登録してから起動する）
	public jpServ(Socket socConnection){
		sk = socConnection;
		try{
			out = new PrintWriter(sk.getOutputStream());
			in = new BufferedReader(new InputStreamReader(sk.getInputStream()));
		}catch(Exception e){
			LogPrint.setLogPrint("jp.brisarex.jplink" ,"コネクションを確立できませんでした","E");
		}
	}

	public String getUnitName(){
		return(strUSER == null ? toString() : strUSER);
	}

	//　切断
	public boolean Close(){
		try{
			sk.close();
			return(true);
		}catch(Exception e){
			return(false);
		}
	}

	//　小コマンドの実行(JPコマンド）
	public String JpCommandRunning(String strCommand){
		sendCommand(strCommand);
		return("");
	}

	public void run(){
		String strName = "";
		try{
			String strGetMsg;
			while((strGetMsg = in.readLine()) != null){
				if(strUSER != null){
					LogPrint.setLogPrint("jp.brisarex.jplink" ,new StringBuffer("JpCommand:").append(strGetMsg).toString(),"D");
					UnitBaseCtrl.JpCommandRunning(strGetMsg);
				}else if("JOIN".equals(strGetMsg)){
					sendCommand("NAME?");
				}else if(strGetMsg.startsWith("NAME:")){
					strName = strGetMsg.substring(5);
					sendCommand("PASS?");
				}else if(strGetMsg.startsWith("PASS:")){
					if(!jplink.chkAccessUnit(strName, strGetMsg.substring(5))){
						LogPrint.setLogPrint("jp.brisarex.jplink" ,new StringBuffer("接続を拒否しました:").append(strName).toString(),"I");
						sendCommand("JOINERR");
						break;
					}
					sendCommand("JPSYSTEM:ENGAGE");
					strUSER = strName;
					jplink.moveConn(toString(), strUSER);
					jplink.setConnResult(strUSER, true);
				}
			}
		}catch(Exception e){
			LogPrint.setLogPrint("jp.brisarex.jplink" ,"コネクションが切断されました","D");
		}
		jplink.removeConn(getUnitName());
	}

	public synchronized void sendCommand(String strCommand){
		out.println(strCommand);
		out.flush();
	}
}
