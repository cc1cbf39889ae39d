/*
 * Drives the login window, ServLogin2, that the start shows: a ServerSocket on a free port plays
 * the IRC server, and the test checks the NICK and USER lines, the PONG, the per-server keys saved
 * in normevio.properties and the welcome text in NaviGate's log. It also starts a second program
 * and ends it with a command sent over the jplink link.
 */
package jp.normevio;

import static jp.brisarex.TestProgram.find;
import static jp.brisarex.TestProgram.waitFor;
import static jp.brisarex.TestProgram.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.TestProgram;

/** The login window that the start shows, against a small IRC server of the test's own. */
class NormevioTest {

    /**
     * One window shared by the tests, found by its title at start.
     */
    static ServLogin2 login;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        login = (ServLogin2) window("IRC");
    }

    /**
     * Reads the file anew on each call, so it shows what was saved last.
     */
    static Properties saved() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), "normevio.properties"))) {
            props.load(in);
        }
        return props;
    }

    @Test
    void connectSavesTheValuesRegistersAndLogsTheWelcome() throws Exception {
        assertEquals("localhost", login.ServerText.getItemAt(0));
        try (ServerSocket irc = new ServerSocket(0)) {
            // Server, port and nickname are set and logon is clicked in one step on the event
            // thread.
            SwingUtilities.invokeAndWait(() -> {
                login.ServerText.setSelectedItem("localhost");
                login.PortText.setText(String.valueOf(irc.getLocalPort()));
                login.NickText.setText("tester");
                login.btnLogon.doClick();
            });
            try (Socket client = irc.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                // Registration sends NICK first, then USER.
                assertEquals("NICK tester", in.readLine());
                assertTrue(in.readLine().startsWith("USER tester "));
                // Welcome and PING go out together; the client must answer with PONG and the same
                // token.
                out.print(":irc.test 001 tester :Welcome to the test network\r\nPING :irc.test\r\n");
                out.flush();
                assertEquals("PONG :irc.test", in.readLine());
            }
            // Port and nickname are saved under keys that end in the server's name.
            assertEquals(String.valueOf(irc.getLocalPort()), saved().getProperty("port.localhost"));
            assertEquals("tester", saved().getProperty("nickname.localhost"));
            // The welcome line shows up in the text area of the NaviGate frame.
            JTextArea log = find(waitFor(() -> window("NaviGateFrame")), JTextArea.class);
            waitFor(() -> log.getText().contains("Welcome to the test network"));
        }
    }

    @Test
    void serverChoiceBringsBackItsValuesAndABadPortKeepsTheWindow() throws Exception {
        IrcCore.setValues("port", "6668");
        IrcCore.setValues("port.127.0.0.1", "7000");
        IrcCore.setValues("nickname.127.0.0.1", "saved");
        SwingUtilities.invokeAndWait(() -> {
            login.setVisible(true);
            login.ServerText.setSelectedItem("127.0.0.1");
        });
        assertEquals("7000", login.PortText.getText());
        assertEquals("saved", login.NickText.getText());

        SwingUtilities.invokeAndWait(() -> {
            login.PortText.setText("port");
            login.btnLogon.doClick();
        });
        assertTrue(login.isVisible());
        // After a non-numeric port the field holds the value of the plain "port" key, not the
        // server's 7000.
        assertEquals("6668", login.PortText.getText());
    }

    @Test
    void exitEndsTheProgram() throws Exception {
        // A separate home, so the second program has settings of its own.
        File home = new File("target/test-exit-home");
        home.mkdirs();
        // Uses the same java binary and classpath as the test; its output goes to a log file.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                "jp.brisarex.Simplex").redirectErrorStream(true).redirectOutput(new File("target/test-exit.log")).start();
        // the second program joins this one's jplink server as its local unit, normevio
        waitFor(() -> TestProgram.connList().contains("normevio"));
        // close is sent to the second program through its link, and it must exit within twenty
        // seconds.
        jp.brisarex.UnitBaseCtrl.JpCommandRunning("jp.brisarex.jplink.sendUnit.normevio.normevio.close();");
        assertTrue(program.waitFor(20, java.util.concurrent.TimeUnit.SECONDS));
    }
}
