package jp.brisarex;

import static jp.brisarex.TestProgram.values;
import static jp.brisarex.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A plain TCP peer speaking the join handshake with the program's jplink server. */
class JpLinkTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    static class Peer implements AutoCloseable {
        /**
         * The port is fixed, so the program's jplink server must listen on 10412.
         */
        final Socket socket = new Socket("127.0.0.1", 10412);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        /**
         * Autoflush makes each println go out at once.
         */
        final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);

        Peer() throws Exception {
            // After ten seconds a missing reply makes readLine throw instead of hanging the test.
            socket.setSoTimeout(10000);
        }

        String join(String name, String pass) throws Exception {
            out.println("JOIN");
            assertEquals("NAME?", in.readLine());
            out.println("NAME:" + name);
            assertEquals("PASS?", in.readLine());
            out.println("PASS:" + pass);
            // "JPSYSTEM:ENGAGE" on success and "JOINERR" on refusal, as the tests expect.
            return in.readLine();
        }

        public void close() throws Exception {
            socket.close();
        }
    }

    @Test
    void anonymousPeerJoinsRunsCommandsReceivesCommandsAndIsRemoved() throws Exception {
        try (Peer peer = new Peer()) {
            assertEquals("JPSYSTEM:ENGAGE", peer.join("peer1", "anonymous"));
            // Polled because the link is registered in ConnList after the handshake answer has
            // been sent.
            waitFor(() -> String.valueOf(values("jp.brisarex.navigate").getString("ConnList")).contains("peer1"));

            // A line sent by the peer runs as a command in the program.
            peer.out.println("jp.brisarex.navigate.Memo.fromPeer;");
            waitFor(() -> "fromPeer;".equals(values("jp.brisarex.navigate").getString("Memo")));

            // The peer receives the rest of the command after its name, prefixed with "jp.".
            UnitBaseCtrl.JpCommandRunning("jp.brisarex.jplink.sendUnit.peer1.brisarex.navigate.show();");
            assertEquals("jp.brisarex.navigate.show();", peer.in.readLine());

            jplink.removeConn("peer1");
            // The removed link is closed, so the peer reads end of stream.
            assertNull(peer.in.readLine());
            assertTrue(!TestProgram.connList().contains("peer1"));
        }
    }

    @Test
    void accountJoinsOnceWithItsPasswordOnly() throws Exception {
        jplink.setNewAccessUnit("acct", "secret");
        // All four peers are connected at once, so the refusals cannot be caused by a link that
        // closed in the meantime.
        try (Peer wrong = new Peer(); Peer anonymous = new Peer(); Peer first = new Peer(); Peer again = new Peer()) {
            assertEquals("JOINERR", wrong.join("acct", "guess"));
            assertEquals("JOINERR", anonymous.join("acct", "anonymous"));
            assertEquals("JPSYSTEM:ENGAGE", first.join("acct", "secret"));
            // Even with the right password the account joins only once.
            assertEquals("JOINERR", again.join("acct", "secret"));
        }
        // The try has closed the peers; wait until the account's link is gone.
        waitFor(() -> !TestProgram.connList().contains("acct"));
    }
}
