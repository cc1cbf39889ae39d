/*
 * Opens NaviGate's frame once, then reaches each dialog the way a user does: open clicks a menu
 * item chosen by its text and waits for the dialog window, the test fills its fields, and click
 * presses a button. The effects are checked in stored values, the unit tree, account checks or a
 * socket the test holds itself.
 */
package jp.brisarex;

import static jp.brisarex.TestProgram.values;
import static jp.brisarex.TestProgram.waitFor;
import static jp.brisarex.TestProgram.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** NaviGate's menu items open their dialogs, and the dialogs do their work. */
class NaviGateTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.show();");
        // window matches titles and class names, so this finds the frame by its class name.
        waitFor(() -> window("NaviGateFrame"));
    }

    /**
     * Every item in every menu whose text matches is clicked on the event thread, skipping null
     * items. Then it waits for a showing window whose class name contains the dialog's full name,
     * such as "jp.brisarex.dlgPulgin".
     */
    static <T> T open(String menuText, Class<T> dialog) throws Exception {
        JMenuBar bar = TestProgram.find(NaviGate.frame, JMenuBar.class);
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && menuText.equals(menu.getItem(i).getText())) {
                    // Copied because the lambda needs an effectively final index.
                    int index = i;
                    SwingUtilities.invokeAndWait(() -> menu.getItem(index).doClick());
                }
            }
        }
        return dialog.cast(waitFor(() -> window(dialog.getName())));
    }

    static void click(javax.swing.JButton button) throws Exception {
        SwingUtilities.invokeAndWait(button::doClick);
        // Hiding the dialog means a later open cannot find this old one, because window returns
        // only showing windows.
        button.getTopLevelAncestor().setVisible(false);
    }

    @Test
    void folderDialogLoadsTheJarsOfAFolderTypedByNameAndWarnsOnAnEmptyField() throws Exception {
        dlgPulgin empty = open("フォルダ内のUnitをセットで読み込む", dlgPulgin.class);
        // OK with an empty folder field shows a warning and leaves the dialog open.
        SwingUtilities.invokeAndWait(empty.ok::doClick);
        waitFor(() -> window("Warning")).dispose();
        assertTrue(empty.isVisible());
        empty.dispose();

        // The folder must exist before its name is typed.
        TestProgram.unitFolder("target/test-plugins");
        dlgPulgin dialog = open("フォルダ内のUnitをセットで読み込む", dlgPulgin.class);
        dialog.txtFolder.setText("target/test-plugins");
        click(dialog.ok);
        String units = values("jp.brisarex").getString("JarUnitList");
        // Both jars are loaded under their unit names; the list is printed if the check fails.
        assertTrue(units.contains("zenlemex") && units.contains("ftp2"), units);
        assertTrue(values("jp.brisarex").getString("JarRootUnitList").contains("normevio"));
        assertTrue(waitFor(() -> {
            // Polled because the tree nodes appear after the units are loaded.
            String tree = String.valueOf(java.util.Collections.list(NaviGateFrame.getJpRoot().children()));
            return tree.contains("zenlemex") && tree.contains("ftp2");
        }));
        // Both units are killed so that later tests do not find them.
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setUnitKill('jp.zenlemex');");
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setUnitKill('jp.ftp2');");
    }

    @Test
    void accessDialogAddsAOneTimeAccount() throws Exception {
        dlgAccess dialog = open("JpLinkのアカウントの設定", dlgAccess.class);
        dialog.txtName.setText("dialogAccount");
        dialog.txtPass.setText("pw");
        click(dialog.ok);
        // The dialog's name and password are enough for the account check to pass.
        assertTrue(jplink.chkAccessUnit("dialogAccount", "pw"));
    }

    @Test
    void linkDialogsOpenSendToAndReleaseALink() throws Exception {
        // The test acts as the remote jplink server on a free port and answers the handshake;
        // running it async lets accept wait while the dialog connects, and the reader is kept for
        // later checks.
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<BufferedReader> peer = CompletableFuture.supplyAsync(() -> {
                try {
                    Socket s = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    assertEquals("JOIN", in.readLine());
                    out.println("NAME?");
                    assertEquals("NAME:remote", in.readLine());
                    out.println("PASS?");
                    assertEquals("PASS:pw", in.readLine());
                    out.println("JPSYSTEM:ENGAGE");
                    return in;
                } catch (Exception e) {
                    // A failed assertion here fails the future, so peer.get throws.
                    throw new IllegalStateException(e);
                }
            });
            dlgLinkOpen openDialog = open("JpLinkの作成", dlgLinkOpen.class);
            openDialog.txtServer.setText("127.0.0.1");
            openDialog.txtPort.setText(String.valueOf(server.getLocalPort()));
            openDialog.txtName.setText("remote");
            openDialog.txtPass.setText("pw");
            click(openDialog.ok);
            // Waits until the whole handshake has run.
            BufferedReader in = peer.get();
            waitFor(() -> TestProgram.connList().contains("remote"));

            dlgLinkCommond commandDialog = open("Link先へコマンド送付", dlgLinkCommond.class);
            commandDialog.LinkList.setSelectedItem("remote");
            commandDialog.txtCommand.setText("jp.brisarex.navigate.show();");
            click(commandDialog.ok);
            // The command arrives at the link exactly as typed.
            assertEquals("jp.brisarex.navigate.show();", in.readLine());

            dlgLinkRemove removeDialog = open("JpLinkの開放", dlgLinkRemove.class);
            removeDialog.LinkList.setSelectedItem("remote");
            click(removeDialog.ok);
            // Releasing the link closes the socket, so the reader sees end of stream.
            assertNull(in.readLine());
        }
    }
}
