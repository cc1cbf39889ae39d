/*
 * Shows a fixed-size window where the user picks or types an IRC server, port and nickname before
 * connecting. The constructor fills the fields from values stored in IrcCore. One actionPerformed
 * handler serves every control. Choosing a server reloads the port and nickname saved for that
 * server. Connect, or Enter in the nickname field, saves the values and passes the server name to
 * UnitBaseCtrl as command text. Exit, or closing the window, disposes it and calls
 * normevio.close().
 */
package jp.normevio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import jp.brisarex.UnitBaseCtrl;

//ログオン時の処理。
class ServLogin2 extends JFrame implements ActionListener, WindowListener {
    /**
     * Editable list of servers; both picking an entry and committing typed text fire
     * actionPerformed, which swaps in that server's saved port and nickname.
     */
    JComboBox ServerText;
    JTextField PortText = null;
    JTextField NickText;
    JButton btnLogon;
    JButton exit;

    public ServLogin2() {
        setIconImage(IrcCore.getTakeLogoImage());
        addWindowListener(this);
        setTitle("たけとんぼ[IRCサーバ接続設定]");
        setResizable(false);
        getContentPane().setLayout(new FlowLayout());
        setBounds(0, 0, 350, 170);

        JMenuBar menuBar = new JMenuBar();
        menuBar.setBorderPainted(false); // 枠を消します
        // The menu has an empty title, which keeps its two items out of sight; they are bound to
        // Ctrl+Alt+N and Ctrl+Alt+F (a menu item's accelerator works only while the item is
        // visible); actionPerformed tells them apart by their action commands.
        JMenu menu = new JMenu("");
        menuBar.add(menu);
        menuBar.setVisible(true);
        JMenuItem itmNG = new JMenuItem("NaviGate");
        itmNG.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        itmNG.addActionListener(this);
        itmNG.setActionCommand("NaviGate");
        menu.add(itmNG);
        JMenuItem itmFtp = new JMenuItem("ZenleMex");
        itmFtp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
        itmFtp.addActionListener(this);
        itmFtp.setActionCommand("ZenleMex");
        menu.add(itmFtp);
        setJMenuBar(menuBar);

        // ダイアログ用Jパネル作成
        JPanel DialogJPanel = new JPanel();
        // 入力欄用Jパネル作成
        JPanel InputJPanel = new JPanel(); // 3行
        // Three rows, filled below in order: server, port, nickname.
        InputJPanel.setLayout(new GridLayout(3, 1));
        // ボーダー レイアウトを使う
        DialogJPanel.setLayout(new BorderLayout());
        // 案内メッセージ
        JLabel mesg1 = new JLabel("接続情報を設定してください", SwingConstants.CENTER);
        // サーバ名 入力欄
        {
            JPanel ServerJPanel = new JPanel();
            JLabel ServerJLabel = new JLabel("サーバ名　　", SwingConstants.CENTER);
            String strServ = IrcCore.getValues("server");
            // The stored "server" value is turned by diap.getVecFromCsv into the vector the combo
            // box lists.
            Vector vecServ = diap.getVecFromCsv(strServ);
            ServerText = new JComboBox(vecServ);
            ServerText.setEditable(true);
            ServerText.addActionListener(this);
            ServerJPanel.setLayout(new BorderLayout());
            ServerJPanel.add(ServerJLabel, BorderLayout.WEST);
            ServerJPanel.add(ServerText, BorderLayout.CENTER);
            InputJPanel.add(ServerJPanel);
        }

        // ポート番号
        {
            JPanel PortJPanel = new JPanel();
            JLabel PortJLabel = new JLabel("ポート番号　", SwingConstants.CENTER);
            // With no stored port, String.valueOf turns the null into the text "null", so the next
            // check replaces it with 6666.
            PortText = new JTextField(String.valueOf(IrcCore.getValues("port")));
            if (IrcCore.getValues("port") == null)
                PortText.setText("6666");
            PortJPanel.setLayout(new BorderLayout());
            PortJPanel.add(PortJLabel, BorderLayout.WEST);
            PortJPanel.add(PortText, BorderLayout.CENTER);
            InputJPanel.add(PortJPanel);
        }
        // ニックネーム入力欄
        {
            JPanel NickJPanel = new JPanel();
            JLabel NickJLabel = new JLabel("ニックネーム", SwingConstants.CENTER);
            // IrcCoreのnicknameの内容を初期値として取り込む
            NickText = new JTextField(IrcCore.getValues("nickname"));
            // Pressing Enter here does the same as the Connect button.
            NickText.addActionListener(this);
            NickJPanel.setLayout(new BorderLayout());
            NickJPanel.add(NickJLabel, BorderLayout.WEST);
            NickJPanel.add(NickText, BorderLayout.CENTER);
            InputJPanel.add(NickJPanel);
        }
        // ダイアログ用Jパネル の下段にサブの入力欄Jパネルを追加
        DialogJPanel.add(InputJPanel, BorderLayout.SOUTH);
        // ボタン用Jパネル作成
        JPanel ButtonJPanel = new JPanel();
        // 各ボタンを作成
        btnLogon = new JButton("接続");
        btnLogon.addActionListener(this);
        exit = new JButton("終了");
        exit.addActionListener(this);
        // ボタン用Jパネルに、上のコンポーネントを追加
        ButtonJPanel.add(mesg1);
        ButtonJPanel.add(btnLogon);
        ButtonJPanel.add(exit);
        // ダイアログ用Jパネルに上のパネルを追加
        DialogJPanel.add(ButtonJPanel, BorderLayout.NORTH);
        // 最後にフレームに、ダイアログ用Jパネルを追加して終了
        // ダイアログに使う"ログオン設定"パネルは色々の
        // コンポーネントを複合しているので、これだけ取り出して、フレームに追加
        getContentPane().add(DialogJPanel);
    }

    public void actionPerformed(ActionEvent evt) {
        // Menu items are matched by action command first; they match none of the source checks
        // below, so nothing else runs for them.
        String action = evt.getActionCommand();
        if (action.equals("NaviGate")) {
            UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.show();");
        } else if (action.equals("ZenleMex")) {
            System.out.println("ZenleMex Open");
        }

        if (btnLogon == evt.getSource() | NickText == evt.getSource()) {
            try {
                // サーバ名　ポート番号　設定保存
                String strServer = (String) ServerText.getSelectedItem();
                String strPort = PortText.getText();
                // A non-numeric port throws here, before anything is saved, so the catch below
                // runs and the window stays open.
                int intPort = Integer.valueOf(strPort).intValue();
                String strNick = NickText.getText();
                // Each value is saved twice: as the global default read when the window is next
                // built, and under a key holding the server name. For server "srv" and port 6667,
                // "port.srv" becomes "6667", which the server-selection branch reads back later.
                IrcCore.setValues("port", String.valueOf(intPort));
                IrcCore.setValues("nickname", strNick);
                IrcCore.setValues("port." + strServer, String.valueOf(intPort));
                IrcCore.setValues("nickname." + strServer, strNick);
                // The window is hidden before the connect command runs; the server name goes into
                // the command text between single quotes.
                setVisible(false);
                UnitBaseCtrl.JpCommandRunning(
                        "jp.normevio.setString('NetConnection','" + strServer + "');");

            } catch (Exception e) {
                // Puts the stored port, or 6666 when none is stored, back in the field in place of
                // the unparsable text.
                PortText.setText(String.valueOf(IrcCore.getValues("port")));
                if (IrcCore.getValues("port") == null)
                    PortText.setText("6666");
            }
        } else if (ServerText == evt.getSource()) {
            // サーバ名選択時に、ポート番号とニックネームを切り替える
            String strServer = (String) ServerText.getSelectedItem();
            // These per-server keys are written only by the Connect branch. A missing entry, or
            // the text "null", leaves the field as it is, so unsaved servers keep whatever was
            // shown.
            String strPort = IrcCore.getValues("port." + strServer);
            if (strPort != null && !"null".equals(strPort)) {
                PortText.setText(strPort);
            }
            String strNickName = IrcCore.getValues("nickname." + strServer);
            if (strNickName != null && !"null".equals(strNickName)) {
                NickText.setText(strNickName);
            }

        } else if (exit == evt.getSource()) {
            // Same shutdown as windowClosing: hide, release the frame, then call
            // normevio.close().
            setVisible(false);
            dispose();
            normevio.close();
        }
    }

    // WindowListener interfaceの実装
    public void windowClosing(WindowEvent e) {
        // Closing from the title bar runs the same steps as the Exit button.
        setVisible(false);
        dispose();
        normevio.close();
    }

    /**
     * The other window events need no handling.
     */
    public void windowOpened(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
