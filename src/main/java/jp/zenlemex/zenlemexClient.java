/*
 * The FTP client of zenlemex: fetches one file from an FTP server into FtpRcvDir under the user
 * directory. The data connection is active: this side listens and sends PORT with its own address.
 */
package jp.zenlemex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * setTakeIn runs a whole session in one call: it logs in, sends PORT with a local listener, asks
 * for the file with RETR and stores the incoming data. getReply and send share the in and out
 * fields, which setTakeIn sets first.
 */
public class zenlemexClient {

	private BufferedReader in;
	private PrintWriter out;

	/**
	 * 応答を一つ読む（複数行応答は最終行まで）
	 */
	private String getReply() throws Exception {
		// A reply whose fourth character is '-' spans several lines and ends at the line that
		// starts with the same code and a space: "230-Hi" then "230 OK" returns "230 OK". A null
		// first line means end of stream.
		String strLine = in.readLine();
		zenlemex.setLogPrint(this, "< " + strLine);
		if (strLine != null && strLine.length() > 3 && strLine.charAt(3) == '-') {
			String strEnd = strLine.substring(0, 3) + " ";
			while (!(strLine = in.readLine()).startsWith(strEnd)) {
				zenlemex.setLogPrint(this, "< " + strLine);
			}
		}
		return strLine;
	}

	private String send(String strCommand) throws Exception {
		out.print(strCommand + "\r\n");
		out.flush();
		return getReply();
	}

	public void setTakeIn(String strServerName, int intPort, String strUserName, String strUserPassword,
			String strFileName, String strMyIp) {
		// Port 0 picks a free port; the listener exists before PORT is sent, so the server can
		// connect to it.
		try (Socket soc = new Socket(strServerName, intPort); ServerSocket data = new ServerSocket(0)) {
			in = new BufferedReader(new InputStreamReader(soc.getInputStream(), "UTF-8"));
			out = new PrintWriter(soc.getOutputStream());
			// The greeting is read first, so each later reply pairs with its own command.
			getReply();
			send("USER " + strUserName);
			send("PASS " + strUserPassword);
			send("TYPE I");
			send("PORT " + TakeFtpd.getHostPort(strMyIp, data.getLocalPort()));
			// Of all the replies, only the one to RETR is checked.
			String strRet = send("RETR " + strFileName);
			// A reply starting with 1 means the transfer is starting; anything else, or end of
			// stream, logs it and returns, which closes both sockets.
			if (strRet == null || !strRet.startsWith("1")) {
				zenlemex.setLogPrint(this, "Ftp TakeIn failed: " + strRet);
				return;
			}
			File dir = TakeFtpd.getRcvDir(System.getProperty("user.dir"), System.getProperty("file.separator"));
			// Only the last path element of the requested name is kept as the local file name.
			File file = new File(dir, new File(strFileName).getName());
			// accept waits for the server to connect; the file is closed before the completion
			// reply is read.
			try (Socket dataSoc = data.accept(); OutputStream fos = new FileOutputStream(file)) {
				dataSoc.getInputStream().transferTo(fos);
			}
			// The completion reply is read before QUIT, so QUIT gets its own reply.
			getReply();
			send("QUIT");
			zenlemex.setLogPrint(this, "Ftp TakeIn " + file);
		} catch (Exception e) {
			zenlemex.setLogPrint(this, "Ftp TakeIn error " + e);
		}
	}
}
