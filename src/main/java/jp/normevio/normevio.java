/*
 * The unit that the manifest starts. doAction publishes the FTP values that zenlemex asks its host
 * for, registers the NetConnection listener and shows the login window. Setting NetConnection to a
 * server name connects to that IRC server with the port and nickname saved in IrcCore, registers,
 * logs each line from the server, answers PING and shows navigate. close() ends the program.
 */
package jp.normevio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.SwingUtilities;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitDetailBean;

public class normevio extends UnitBaseCtrl {

    private UnitDetailBean myUdb;

    @Override
    public void doAction() {
        myUdb = getUnitDetail();
        myUdb.setDaemon(true);
        myUdb.setString("FtpPort", IrcCore.getValues("FtpPort"));
        myUdb.setString("FtpDataPort", IrcCore.getValues("FtpDataPort"));
        myUdb.setString("FtpRcvDir", IrcCore.getValues("FtpRcvDir"));
        myUdb.addUnitListener("NetConnection");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ServLogin2 login = new ServLogin2();
                login.setLocationRelativeTo(null);
                login.setVisible(true);
            }
        });
    }

    @Override
    public void UnitInterfaceListener(String strKeyWord) {
        if ("NetConnection".equals(strKeyWord)) {
            final String strServer = myUdb.getString("NetConnection");
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    setConnection(strServer);
                }
            });
            thread.start();
            UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.show();");
        }
    }

    /**
     * IRCサーバに接続し、切れるまで受信行をログに出す
     */
    private void setConnection(String strServer) {
        String strNick = IrcCore.getValues("nickname");
        try (Socket socket = new Socket(strServer, Integer.parseInt(IrcCore.getValues("port")))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("NICK " + strNick + "\r\n");
            out.print("USER " + strNick + " 0 * :" + strNick + "\r\n");
            out.flush();
            String strLine;
            while ((strLine = in.readLine()) != null) {
                LogPrint.setLogPrint(this, strLine, "I");
                if (strLine.startsWith("PING")) {
                    out.print("PONG" + strLine.substring(4) + "\r\n");
                    out.flush();
                }
            }
            LogPrint.setLogPrint(this, "IRC connection closed: " + strServer, "I");
        } catch (Exception e) {
            LogPrint.setLogPrint(this, "IRC connection error: " + e, "E");
        }
    }

    /**
     * プログラムを終了する
     */
    public static void close() {
        UnitBaseCtrl.JpCommandRunning(
                "jp.brisarex.setString('SystemExit','" + JpDetailBean.getlocalunit() + "');");
    }
}
