package jp.zenlemex;

import static jp.brisarex.TestProgram.FTP_PORT;
import static jp.brisarex.TestProgram.RCV_DIR;
import static jp.brisarex.TestProgram.waitFor;
import static jp.brisarex.TestProgram.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.TestProgram;
import jp.brisarex.UnitBaseCtrl;

/** zenlemex loaded from its unit jar under normevio, as the README does it. */
class ZenlemexTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setSubUnit('jp.normevio','target/zenlemex.jar');");
        UnitBaseCtrl.JpCommandRunning("jp.normevio.zenlemex;");
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", FTP_PORT)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void uploadedFilesLandInTheReceiveFolderAndCanBeFetched() throws Exception {
        for (String name : new String[] {"up1.txt", "up2.txt"}) {
            URL url = new URL("ftp://user:pass@127.0.0.1:" + FTP_PORT + "/" + name + ";type=i");
            try (OutputStream out = url.openConnection().getOutputStream()) {
                out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals("content of up1.txt", Files.readString(new File(RCV_DIR, "up1.txt").toPath()));
        assertEquals("content of up2.txt", Files.readString(new File(RCV_DIR, "up2.txt").toPath()));
        URL url = new URL("ftp://user:pass@127.0.0.1:" + FTP_PORT + "/up2.txt;type=i");
        assertEquals("content of up2.txt", read(url.openConnection().getInputStream()));
    }

    /** Sends PASV and connects to the port of its 227 reply. */
    static Socket pasv(BufferedReader in, PrintWriter out) throws Exception {
        out.print("PASV\r\n");
        out.flush();
        String reply = in.readLine();
        assertTrue(reply.startsWith("227"));
        String[] num = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
        return new Socket("127.0.0.1", Integer.parseInt(num[4]) * 256 + Integer.parseInt(num[5]));
    }

    @Test
    void unknownCommandGets502AndAMissingFile550AndTheSessionGoesOnUploading() throws Exception {
        try (Socket s = new Socket("127.0.0.1", FTP_PORT)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            assertTrue(in.readLine().startsWith("220"));
            out.print("NOOP\r\n");
            out.flush();
            assertTrue(in.readLine().startsWith("502"));
            pasv(in, out).close();
            out.print("RETR missing.txt\r\n");
            out.flush();
            assertTrue(in.readLine().startsWith("550"));
            for (String name : new String[] {"after1.txt", "after2.txt"}) {
                try (Socket data = pasv(in, out)) {
                    out.print("STOR " + name + "\r\n");
                    out.flush();
                    assertTrue(in.readLine().startsWith("150"));
                    data.getOutputStream().write(name.getBytes(StandardCharsets.UTF_8));
                }
                assertTrue(in.readLine().startsWith("226"));
                assertEquals(name, Files.readString(new File(RCV_DIR, name).toPath()));
            }
            out.print("QUIT\r\n");
            out.flush();
            assertTrue(in.readLine().startsWith("221"));
        }
    }

    @Test
    void takeInFetchesFilesOneAfterTheOtherInActiveModeAndNotAMissingOne() throws Exception {
        File remoteHome = new File("target/test-remote");
        new File(remoteHome, RCV_DIR).mkdirs();
        Files.writeString(new File(remoteHome, RCV_DIR + "/remote1.txt").toPath(), "from afar 1");
        Files.writeString(new File(remoteHome, RCV_DIR + "/remote2.txt").toPath(), "from afar 2");
        try (ServerSocket remote = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        new TakeFtpd(remote.accept(), remoteHome.getPath(), File.separator).start();
                    }
                } catch (Exception e) {
                }
            }).start();
            for (String name : new String[] {"remote1.txt", "remote2.txt", "remote-missing.txt"}) {
                UnitBaseCtrl.JpCommandRunning("jp.normevio.zenlemex.setTakeIn('127.0.0.1'," + remote.getLocalPort()
                        + ",'user','pass','" + name + "','127.0.0.1');");
            }
        }
        assertEquals("from afar 1", Files.readString(new File(RCV_DIR, "remote1.txt").toPath()));
        assertEquals("from afar 2", Files.readString(new File(RCV_DIR, "remote2.txt").toPath()));
        assertTrue(!new File(RCV_DIR, "remote-missing.txt").exists());
    }

    @Test
    void settingsDialogSavesNewValuesAndRefusesABadPort() throws Exception {
        int dataPort = TestProgram.freePort();
        UnitBaseCtrl.JpCommandRunning("jp.normevio.zenlemex.FtpServerSetting.true;");
        FtpSetting dialog = (FtpSetting) waitFor(() -> window("FtpSetting"));
        SwingUtilities.invokeAndWait(() -> {
            dialog.txtFtpPort.setText("port");
            dialog.btnSave.doClick();
        });
        assertTrue(dialog.isVisible());
        assertEquals(String.valueOf(FTP_PORT), dialog.txtFtpPort.getText());

        SwingUtilities.invokeAndWait(() -> {
            dialog.txtFtpDataPort.setText(String.valueOf(dataPort));
            dialog.txtFtpRcvDir.setText("target/test-rcv-new");
            dialog.btnSave.doClick();
        });
        assertEquals(dataPort, zenlemex.getData("FtpDataPort"));
        assertEquals("target/test-rcv-new", zenlemex.getString("FtpRcvDir"));
        UnitBaseCtrl.JpCommandRunning("jp.normevio.zenlemex.setString('FtpRcvDir','" + RCV_DIR + "');");
    }
}
