/*
 * One FTP session of the zenlemex server (RFC 959 replies). Files sent with STOR are saved into
 * FtpRcvDir under the user directory, and RETR reads from there. The data connection is opened
 * passively on FtpDataPort (PASV) or actively to the address given by PORT.
 */
package jp.zenlemex;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs one control connection on its own thread: run reads command lines until QUIT or end of
 * stream, answers each through reply, and opens a data connection through openData only for STOR
 * and RETR; the PASV or PORT state it uses is kept in fields between commands.
 */
public class TakeFtpd extends Thread {

	/**
	 * Shared by every session and created on first use by getFrame.
	 */
	private static Frame frame = null;

	private final Socket socConnection;
	private final String UserDir;
	private final String FileSeparator;
	/**
	 * Set at the start of run; reply must not be called before that.
	 */
	private PrintWriter out;
	// PASVで待ち受けるデータ用ソケット
	private ServerSocket pasvSocket = null;
	// PORTで指定された接続先
	private InetSocketAddress portAddress = null;

	public TakeFtpd(Socket socConnection, String UserDir, String FileSeparator) {
		this.socConnection = socConnection;
		this.UserDir = UserDir;
		this.FileSeparator = FileSeparator;
	}

	/**
	 * 設定ダイアログの親フレーム
	 */
	public static synchronized Frame getFrame() {
		// Synchronized, so two sessions asking at once still get the same single Frame.
		if (frame == null) {
			frame = new Frame("zenlemex");
		}
		return frame;
	}

	private void reply(String strLine) {
		// Each reply ends in CRLF and is flushed at once, because the client waits for it before
		// sending more.
		out.print(strLine + "\r\n");
		out.flush();
		zenlemex.setLogPrint(this, "> " + strLine);
	}

	/**
	 * ユーザディレクトリ下のFtpRcvDir（無ければ作る）
	 */
	static File getRcvDir(String UserDir, String FileSeparator) {
		// The path is UserDir, the separator, then FtpRcvDir; mkdirs runs on every call and leaves
		// an existing directory as it is. zenlemexClient uses this too.
		File dir = new File(UserDir + FileSeparator + zenlemex.getString("FtpRcvDir"));
		dir.mkdirs();
		return dir;
	}

	/**
	 * PASV・PORTで送る「h1,h2,h3,h4,p1,p2」
	 */
	static String getHostPort(String strIp, int intPort) {
		return strIp.replace('.', ',') + "," + (intPort / 256) + "," + (intPort % 256);
	}

	private Socket openData() throws Exception {
		// A PASV listener serves exactly one connection: after accept it is closed and cleared, so
		// the next transfer needs a new PASV, or the PORT address is used.
		if (pasvSocket != null) {
			try {
				return pasvSocket.accept();
			} finally {
				pasvSocket.close();
				pasvSocket = null;
			}
		}
		Socket data = new Socket();
		data.connect(portAddress);
		return data;
	}

	@Override
	public void run() {
		try (Socket soc = socConnection) {
			// Commands are decoded as UTF-8, so file names may hold non-ASCII characters.
			BufferedReader in = new BufferedReader(new InputStreamReader(soc.getInputStream(), "UTF-8"));
			out = new PrintWriter(soc.getOutputStream());
			reply("220 zenlemex FTP server ready");
			String strLine;
			while ((strLine = in.readLine()) != null) {
				zenlemex.setLogPrint(this, "< " + strLine);
				// The line is split at its first space and the command uppercased, so "stor
				// a.txt" gives "STOR" and the trimmed argument "a.txt".
				int intSp = strLine.indexOf(' ');
				String strCmd = (intSp < 0 ? strLine : strLine.substring(0, intSp)).toUpperCase();
				String strArg = intSp < 0 ? "" : strLine.substring(intSp + 1).trim();
				if (strCmd.equals("USER")) {
					reply("331 User name okay, need password");
				} else if (strCmd.equals("PASS")) {
					reply("230 User logged in");
				} else if (strCmd.equals("SYST")) {
					reply("215 UNIX Type: L8");
				} else if (strCmd.equals("TYPE")) {
					reply("200 Type set to " + strArg);
				} else if (strCmd.equals("PWD")) {
					reply("257 \"/\" is current directory");
				} else if (strCmd.equals("PASV")) {
					// A second PASV closes the earlier listener first, since the new one binds the
					// same FtpDataPort; reuse of the address allows binding again right away.
					if (pasvSocket != null) {
						pasvSocket.close();
					}
					pasvSocket = new ServerSocket();
					pasvSocket.setReuseAddress(true);
					// The listener binds to the local address of the control connection, the same
					// address that is advertised in the 227 reply; getLocalPort reports the port
					// actually bound.
					pasvSocket.bind(new InetSocketAddress(soc.getLocalAddress(), zenlemex.getData("FtpDataPort")));
					int intPort = pasvSocket.getLocalPort();
					reply("227 Entering Passive Mode (" + getHostPort(soc.getLocalAddress().getHostAddress(), intPort) + ")");
				} else if (strCmd.equals("PORT")) {
					String[] strNum = strArg.split(",");
					portAddress = new InetSocketAddress(strNum[0] + "." + strNum[1] + "." + strNum[2] + "." + strNum[3],
							Integer.parseInt(strNum[4].trim()) * 256 + Integer.parseInt(strNum[5].trim()));
					reply("200 PORT command successful");
				} else if (strCmd.equals("STOR")) {
					// getName keeps only the last path element, so the file always lands directly
					// in the receive directory; 150 goes out before the data connection is opened.
					File file = new File(getRcvDir(UserDir, FileSeparator), new File(strArg).getName());
					reply("150 Opening data connection for " + file.getName());
					// The socket and file are closed before 226 is sent, so the client has reached
					// end of data when it reads that reply.
					try (Socket data = openData(); OutputStream fos = new FileOutputStream(file)) {
						data.getInputStream().transferTo(fos);
					}
					zenlemex.setLogPrint(this, "Received " + file);
					reply("226 Transfer complete");
				} else if (strCmd.equals("RETR")) {
					File file = new File(getRcvDir(UserDir, FileSeparator), new File(strArg).getName());
					if (!file.isFile()) {
						// Skipping to the next command leaves a pending PASV listener open for the
						// next transfer.
						reply("550 " + strArg + ": No such file");
						continue;
					}
					reply("150 Opening data connection for " + file.getName());
					try (Socket data = openData(); InputStream fis = new FileInputStream(file)) {
						fis.transferTo(data.getOutputStream());
					}
					reply("226 Transfer complete");
				} else if (strCmd.equals("QUIT")) {
					reply("221 Goodbye");
					// Leaving the loop lets the try close the control socket.
					break;
				} else {
					reply("502 Command not implemented");
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed transfer, ends the whole session.
			zenlemex.setLogPrint(this, "FTP session error " + e);
		} finally {
			// Closes a PASV listener left by a session that ended before using it; errors while
			// closing are ignored.
			try {
				if (pasvSocket != null) {
					pasvSocket.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
