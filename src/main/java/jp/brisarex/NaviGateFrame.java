/*
 * Builds and runs the main Swing window, which shows a tree of units rooted at "jp", a two-column
 * table describing the selected unit, a log text area and a script input bar. The widgets, the
 * root node and the tree model are static, so static helpers such as setTxtArea, setRootNode and
 * the anonymous-state accessors work without an instance reference. The log-level check items and
 * the anonymous check item only exist once the constructor has run. Selecting a tree node turns
 * its path into a dotted unit path, and the table is then filled from that unit's detail bean and
 * its reflected method list. The menu items, the script field and the button all feed
 * actionPerformed, which dispatches on the event source and mostly either opens a dialog or passes
 * a script string to UnitBaseCtrl.JpCommandRunning.
 */
package jp.brisarex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

//インターフェース

/**
 * なびGateインターフェース<br>
 * Javaのインターフェースを使用<br>
 */

public class NaviGateFrame extends JFrame implements TreeSelectionListener,
		WindowListener, ActionListener {

	/**
	 * コンテントペイン<br>
	 */
	private static JPanel content;


	/**
	 * スクリプト入力テキスト<br>
	 * アクションイベントリスナ<br>
	 */
	private static JTextField txtJpScript;
	/**
	 * ボタン<br>
	 * アクションイベントリスナ<br>
	 */
	private static JButton btnRun;

	/**
	 * 自分のJpパス<br>
	 */
	private static String strMyJpPath;

	/**
	 * ログ出力領域<br>
	 */
	private static JTextArea txtArea;

	/**
	 * メソッドテーブル<br>
	 */
	private final JTable tblUnit = new JTable();

	/**
	 * Jp構造Tree
	 */
	private static JTree treeUnit;

	/**
	 * Jarファイル展開メニュー<br>
	 * アクションイベントリスナ<br>
	 */
	private static JMenuItem itmJarLoad;

	/**
	 * JpLinkのAnonymous接続チェック<br>
	 */
	private static JCheckBoxMenuItem chkAnonymous = null;

	/**
	 * 作られたJPを下層に読む<br>
	 */
	private static JMenuItem ChildRead;

	/**
	 * フォルダ内を一括で下層に読む<br>
	 */
	private static JMenuItem ChildFolder;

	/**
	 * Shared root of the unit tree, labelled "jp". getJpRoot creates it lazily, and the static
	 * treeModel initializer calls getJpRoot during class initialization, so the root is already
	 * non-null when any other static method runs.
	 */
	private static DefaultMutableTreeNode root;

	/**
	 * Appends one log line in the form "[type]message" when that level's check item is ticked. The
	 * type must be exactly "D", "I", "E", "F" or "W"; any other value, including null, is dropped
	 * without output. Until the frame is built, txtArea is null and nothing is logged.
	 */
	public static void setTxtArea(String strAppend, String strType) {

		if (txtArea != null) {
			// The constructor creates every level check item before txtArea, so once txtArea is
			// non-null each getCheckXxxState call below has an item to read.
			if ("D".equals(strType) && getCheckDebugState()) {
				txtArea.append("[" + strType + "]" + strAppend + "\n");
				// Moving the caret to the end of the text keeps the scroll pane showing the newest
				// line.
				txtArea.setCaretPosition(txtArea.getText().length());
			} else if ("I".equals(strType) && getCheckInfoState()) {
				txtArea.append("[" + strType + "]" + strAppend + "\n");
				txtArea.setCaretPosition(txtArea.getText().length());
			} else if ("E".equals(strType) && getCheckErrorState()) {
				txtArea.append("[" + strType + "]" + strAppend + "\n");
				txtArea.setCaretPosition(txtArea.getText().length());
			} else if ("F".equals(strType) && getCheckFatalState()) {
				txtArea.append("[" + strType + "]" + strAppend + "\n");
				txtArea.setCaretPosition(txtArea.getText().length());
			} else if ("W".equals(strType) && getCheckWarnState()) {
				txtArea.append("[" + strType + "]" + strAppend + "\n");
				txtArea.setCaretPosition(txtArea.getText().length());
			}
		}
	}

	/**
	 * Log-level toggle items, each null until the constructor creates it. The matching getter
	 * reads the item's state directly, so it needs the frame to have been constructed first.
	 */
	private static JCheckBoxMenuItem CheckDebug = null;

	/**
	 * Reports whether Debug lines are written. Debug starts off, while Info, Warn, Error and Fatal
	 * start on.
	 */
	public static boolean getCheckDebugState() {

		return CheckDebug.getState();
	}

	private static JCheckBoxMenuItem CheckInfo = null;

	public static boolean getCheckInfoState() {

		return CheckInfo.getState();
	}

	private static JCheckBoxMenuItem CheckError = null;

	public static boolean getCheckErrorState() {

		return CheckError.getState();
	}

	private static JCheckBoxMenuItem CheckFatal = null;

	public static boolean getCheckFatalState() {

		return CheckFatal.getState();
	}

	private static JCheckBoxMenuItem CheckWarn = null;

	public static boolean getCheckWarnState() {

		return CheckWarn.getState();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) {

		// 選択されたノードを取得する
		TreePath path = e.getNewLeadSelectionPath();

		// A null lead path arrives when the selection is cleared, so there is no unit to show.
		if (path == null) {
			return;
		}

		// Turns the TreePath text into a dotted unit path. Replacing the commas and removing the
		// spaces turns "[jp, brisarex, jplink]" into "[jp.brisarex.jplink]", and the substring then
		// drops the brackets to give "jp.brisarex.jplink". Spaces are removed everywhere, so a node
		// label that contains a space is joined up.
		String strTreePath = path.toString();
		strTreePath = strTreePath.replaceAll(",", ".");
		strTreePath = strTreePath.replaceAll(" ", "");
		// Requiring a length above 2 skips the bare "[]" text, which would otherwise leave an
		// empty path.
		if (strTreePath.length() > 2) {
			strTreePath = strTreePath.substring(1, strTreePath.length() - 1);
			setUnitView(strTreePath);
		}
	}

	/**
	 * 表示中のUnitパス
	 */
	private String strViewTreePath = "";

	/**
	 * Rebuilds the table for the path last passed to setUnitView. strViewTreePath starts empty, so
	 * a call before any selection looks up "".
	 */
	public void setUnitViewUpdate() {

		setUnitView(this.strViewTreePath);
	}

	/**
	 * Rebuilds the detail table for the unit at the dotted path. Rows appear in this order: the
	 * path, the version if present, the link entries when the path is the jplink unit, the
	 * listener entries from the detail bean, then the public methods found by reflection. The path
	 * is remembered even when no unit is found.
	 */
	public void setUnitView(String strTreePath) {

		this.strViewTreePath = strTreePath;
		// common.getUnit gives null for a path with no unit, and in that case the current table is
		// left as it was.
		UnitBaseCtrl Ubc = common.getUnit(strTreePath);

		if (Ubc != null) {
			// テーブルクリア
			DefaultTableModel model = new DefaultTableModel(columnNames, 0);
			model.setColumnCount(2);
			tblUnit.setModel(model);

			// テーブル設定
			Class clsUnit = Ubc.getClass();
			// NaviGate.getMethod supplies method signature strings for the unit's class, and each
			// one is filtered and trimmed below.
			Vector UnitMethod = NaviGate.getMethod(clsUnit);
			showProperty("Unitパス", strTreePath);
			UnitDetailBean Udb = Ubc.getUnitDetail();

			// バージョン表示
			String strVersion = null;
			// The version row appears only when the detail bean holds a "version" value.
			if (Udb.getString("version") != null) {
				strVersion = Udb.getString("version");
				showProperty("バージョン", strVersion);
			}

			// コネクション
			if ("jp.brisarex.jplink".equals(strTreePath)) {
				for (int i = 0; i < jplink.size(); i++) {
					showProperty("コネクション", jplink.get(i));
				}
			}

			// 処理付き変数
			for (int i = 0; i < Udb.getUnitListenerSize(); i++) {
				showProperty("処理付き変数", "" + Udb.getUnitListener(i));
			}

			// 公開メソッド
			for (int i = 0; i < UnitMethod.size(); i++) {
				String strMethod = (String) UnitMethod.get(i);
				// Keeps public signatures but leaves out any whose text mentions java.lang.Object,
				// UnitBaseCtrl, doAction or UnitInterfaceListener. Matching is by substring
				// anywhere in the signature, parameter types included.
				if (strMethod.indexOf("public") >= 0
						&& // 公開メソッド
						strMethod.indexOf("java.lang.Object") < 0
						&& // オブジェクトを除く
						strMethod.indexOf("UnitBaseCtrl") < 0
						&& // 制御クラスを除く
						strMethod.indexOf("doAction") < 0
						&& // doAction
						strMethod.indexOf("UnitInterfaceListener") < 0 // リスナを除く
				) {
					// Cuts the signature from "public" onward, then keeps only the text from the
					// last period before the opening parenthesis. For example, "public void
					// jp.a.Foo.run(int)" becomes ".run(int)" and is shown as the unit path plus
					// ".run(int)". If no period comes before the parenthesis, the whole "public
					// ..." text is kept.
					String strSet = strMethod.substring(strMethod
							.indexOf("public"), strMethod.length());
					int intParenthesis = strSet.indexOf("(");
					int intPeriod = strSet.lastIndexOf(".", intParenthesis);
					if (intPeriod > 0) {
						strSet = strSet.substring(intPeriod, strSet.length());
					}
					showProperty("公開メソッド", strTreePath + strSet);
				}
			}
		}
	}

	/**
	 * JPの住所設定<br>
	 * 
	 * @param tmpMyJpPath
	 *            JpUnit名前<br>
	 */
	public static void setMyJpPath(String tmpMyJpPath) {

		strMyJpPath = tmpMyJpPath;
	}

	/**
	 * 情報メッセージ<br>
	 * 
	 * @param strMsg
	 *            自由
	 */
	public void setShowInformationMsgDialog(String strMsg) {

		// showMessageDialog blocks until the user closes it, and the frame is repainted
		// afterwards.
		JOptionPane.showMessageDialog(this, new JLabel(strMsg), "Information",
				JOptionPane.INFORMATION_MESSAGE);
		repaint();
	}

	/**
	 * ワーニングメッセージ<br>
	 * 
	 * @param strMsg
	 *            自由
	 */
	public void setShowWarningMsgDialog(String strMsg) {

		JOptionPane.showMessageDialog(this, new JLabel(strMsg), "Warning",
				JOptionPane.WARNING_MESSAGE);
		repaint();
	}

	/**
	 * エラーメッセージ<br>
	 * 
	 * @param strMsg
	 *            自由
	 */
	public void setShowErrorMsgDialog(String strMsg) {

		JOptionPane.showMessageDialog(this, new JLabel(strMsg), "Error",
				JOptionPane.ERROR_MESSAGE);
		repaint();
	}

	/**
	 * Rootノードを取得<br>
	 * 
	 * @return Rootノード
	 */
	public static DefaultMutableTreeNode getJpRoot() {

		// Creates the root on first use and returns the same node on every later call.
		if (root == null) {
			root = new DefaultMutableTreeNode("jp");
		}
		return root;
	}

	/**
	 * Rootノードに子Node(複数)設定<br>
	 * 
	 * @param vecNode
	 */
	public static void setRootNode(Vector vecNode) {

		// Replaces all first-level children. It clears the root, adds one subtree per name (each
		// element must be a String), then reloads the model once so the JTree redraws the new
		// structure.
		root.removeAllChildren();
		for (int i = 0; i < vecNode.size(); i++) {
			String strUnit = (String) vecNode.get(i);
			setRootNode(strUnit);
		}
		// JPをツリーモデル化
		treeModel.reload(root); // モデル変更を通知
	}

	/**
	 * Rootノードに子Nodeを(単数)設定<br>
	 * 
	 * @param strNode
	 */
	public static void setRootNode(String strNode) {

		// 1階層目設定
		DefaultMutableTreeNode nodeSwing = new DefaultMutableTreeNode(strNode);
		// First-level names are looked up under "jp.", so the name "brisarex" becomes the unit path
		// "jp.brisarex".
		String strNodePath = "jp." + strNode;
		// This single-name form does not reload the model; only the Vector form does. A change
		// made through this form alone therefore appears only after the model is reloaded.
		root.add(nodeSwing);
		setUnitTreeNode(strNodePath, nodeSwing);
	}

	/**
	 * 引数から子要素をツリー構造に展開<br>
	 * 
	 * @param strKey
	 *            対象のKEY<br>
	 * @param objNode
	 *            親Node<br>
	 */
	public static void setUnitTreeNode(String strKey,
			DefaultMutableTreeNode objNode) {

		/* JPユニットのTreeに新しいJPを追加 */
		UnitBaseCtrl Ubc = common.getUnit(strKey);
		// Recursion stops when no unit exists at the key. Otherwise each child unit name from the
		// detail bean becomes a node and is expanded depth-first, with the key extended by
		// ".name"; for example, "jp.brisarex" plus "jplink" gives "jp.brisarex.jplink".
		if (Ubc != null) {
			JpDetailBean JpUnit = JpDetailBean.getInstance(Ubc);
			for (int i = 0; i < JpUnit.size(); i++) {
				String strUnitName = JpUnit.getUnitName(i);
				DefaultMutableTreeNode nodeSwing = new DefaultMutableTreeNode(
						strUnitName);
				objNode.add(nodeSwing);
				String strJpPath = strKey + "." + strUnitName;

				setUnitTreeNode(strJpPath, nodeSwing);
			}
		}
	}

	/**
	 * メソッド名と説明をテーブル画面に設定<br>
	 * 
	 * @param propName
	 *            プロパティ名<br>
	 * @param propValue
	 *            プロパティの値<br>
	 */

	protected void showProperty(String propName, String propValue) {

		// Appends one row by growing the row count by one and filling both cells of the new last
		// row, so rows appear in call order.
		DefaultTableModel model = (DefaultTableModel) tblUnit.getModel();

		int row = model.getRowCount();
		model.setRowCount(row + 1);
		tblUnit.setValueAt(propName, row, 0);
		tblUnit.setValueAt(propValue, row, 1);

	}

	/**
	 * Jpツリーモデル<br>
	 */

	private static DefaultTreeModel treeModel = new DefaultTreeModel(
			getJpRoot());

	// メニューバー
	private static JMenuBar mb;
	/**
	 * メニュー作成<br>
	 * 終了<br>
	 */
	private static JMenuItem close;
	/**
	 * バージョン<br>
	 */
	private static JMenuItem version;
	/**
	 * Jpフォルダ<br>
	 */
	private static JMenuItem folderRead;
	/**
	 * Jpコマンド<br>
	 */
	private static JMenuItem linkCommand;
	/**
	 * Jpリンクオープン<br>
	 */
	private static JMenuItem linkOpen;
	/**
	 * Jpリンク削除<br>
	 */
	private static JMenuItem linkRemove;
	/**
	 * 設定<br>
	 */
	private static JMenuItem linkSetting;
	
	/**
	 * JTable設定<br>
	 */

	private static Object[] columnNames = new Object[2];

	/**
	 * コンストラクタ<br>
	 */
	public NaviGateFrame() {

		// Sets up the window, the table model, the menus, the tree, the table, the log area and
		// the script bar. The static check items and chkAnonymous are created here, so the static
		// state getters and setters depend on this constructor having run.
		super("なびGate(仮駆動版)");
		setSize(640, 480);
		setLocationRelativeTo(null);
		// テーブル作成
		columnNames[0] = "項目種別";
		columnNames[1] = "情報";
		DefaultTableModel model = new DefaultTableModel(columnNames, 0);
		tblUnit.setModel(model);

		// ベース画面
		content = new JPanel();
		content.setLayout(new BorderLayout());

		// メニュー作成
		JPanel pnlNorth = new JPanel();
		pnlNorth.setLayout(new BorderLayout());

		mb = new JMenuBar();

		// 全般メニュー
		JMenu JNgMenu = new JMenu("全般");

		// 終了ボタン
		close = new JMenuItem("終了");
		// Ctrl+Q triggers the exit item.
		close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				java.awt.Event.CTRL_MASK));
		close.addActionListener(this);

		// バージョンメニュー
		version = new JMenuItem("ヴァージョン");
		version.addActionListener(this);

		// The ticked items decide which levels setTxtArea writes; Info, Warn, Error and Fatal
		// start on, and Debug starts off.
		CheckInfo = new JCheckBoxMenuItem("Infoをログ出力する");
		CheckInfo.setState(true);
		JNgMenu.add(CheckInfo);

		CheckDebug = new JCheckBoxMenuItem("Debugをログ出力する");
		CheckDebug.setState(false);
		JNgMenu.add(CheckDebug);

		CheckWarn = new JCheckBoxMenuItem("Warnをログ出力する");
		CheckWarn.setState(true);
		JNgMenu.add(CheckWarn);

		CheckError = new JCheckBoxMenuItem("Errorをログ出力する");
		CheckError.setState(true);
		JNgMenu.add(CheckError);

		CheckFatal = new JCheckBoxMenuItem("Fatalをログ出力する");
		CheckFatal.setState(true);
		JNgMenu.add(CheckFatal);

		JNgMenu.addSeparator();
		JNgMenu.add(version);
		JNgMenu.addSeparator();
		JNgMenu.add(close);
		mb.add(JNgMenu);

		/*----------------------------------------------------------------------------------*/
		/* コマンドメニュー作成 */
		/*----------------------------------------------------------------------------------*/
		JMenu JpCommandNgMenu = new JMenu("コマンド");

		// フォルダから一括して読み込む
		folderRead = new JMenuItem("フォルダ内のUnitをセットで読み込む");
		folderRead.addActionListener(this);
		JpCommandNgMenu.add(folderRead);

		itmJarLoad = new JMenuItem("JarのUnitを取り込む");
		itmJarLoad.addActionListener(this);
		JpCommandNgMenu.add(itmJarLoad);

		// ファイルを下層に読むメニュー
		this.ChildRead = new JMenuItem("JarのUnitを下層に取り込む");
		this.ChildRead.addActionListener(this);
		JpCommandNgMenu.add(this.ChildRead);

		// フォルダ内のUnitを下層に取り込むメニュー
		this.ChildFolder = new JMenuItem("フルだ内部のUnitを下層に取り込む");
		this.ChildFolder.addActionListener(this);
		JpCommandNgMenu.add(this.ChildFolder);
		JpCommandNgMenu.addSeparator();

		// Link機能
		linkOpen = new JMenuItem("JpLinkの作成");
		linkOpen.addActionListener(this);
		JpCommandNgMenu.add(linkOpen);

		linkCommand = new JMenuItem("Link先へコマンド送付");
		linkCommand.addActionListener(this);

		JpCommandNgMenu.add(linkCommand);

		linkRemove = new JMenuItem("JpLinkの開放");
		linkRemove.addActionListener(this);

		JpCommandNgMenu.add(linkRemove);
		JpCommandNgMenu.addSeparator();

		// Link設定
		linkSetting = new JMenuItem("JpLinkのアカウントの設定");
		linkSetting.addActionListener(this);
		JpCommandNgMenu.add(linkSetting);

		// Alt+A toggles anonymous linking. The item's starting state is read from jplink, and
		// ticking it sends a setAnonymous script instead of changing jplink directly.
		this.chkAnonymous = new JCheckBoxMenuItem("JpLinkのAnonymousでの接続を有効にする。");
		this.chkAnonymous.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				java.awt.Event.ALT_MASK));
		this.chkAnonymous.addActionListener(this);
		this.chkAnonymous.setSelected(jplink.getAnonymous());
		JpCommandNgMenu.add(this.chkAnonymous);
		mb.add(JpCommandNgMenu);

		pnlNorth.add("North", mb);

		/*----------------------------------------------------------------------------------*/
		/* 階層ツリー表示 */
		/*----------------------------------------------------------------------------------*/
		JPanel pnlWest = new JPanel();
		pnlWest.setLayout(new BorderLayout());
		// The tree shares the static treeModel, so a reload in setRootNode updates this view.
		// Selection events go to valueChanged.
		treeUnit = new JTree(this.treeModel);
		treeUnit.addTreeSelectionListener(this);
		treeUnit.setRootVisible(true);
		JScrollPane scrPane = new JScrollPane();
		scrPane.getViewport().setView(treeUnit);
		scrPane.setPreferredSize(new Dimension(200, 150));
		JLabel lblUnit = new JLabel("JpUnit");
		JPanel pnlWestSouth = new JPanel();
		pnlWestSouth.setLayout(new BorderLayout());
		pnlWestSouth.add("Center", lblUnit);
		pnlWestSouth.add("South", scrPane);
		pnlWest.add("North", pnlWestSouth);

		/*----------------------------------------------------------------------------------*/
		/* Unit詳細表示 */
		/*----------------------------------------------------------------------------------*/
		JPanel pnlWestTable = new JPanel();
		pnlWestTable.setLayout(new BorderLayout());
		pnlWestTable.setSize(10, 10);
		JLabel lblMethod = new JLabel("メソッド");
		pnlWestTable.add("North", lblMethod);
		JScrollPane paneTable = new JScrollPane(tblUnit);
		paneTable.setPreferredSize(new Dimension(300, 200));
		pnlWestTable.add("Center", paneTable);
		pnlWest.add("Center", pnlWestTable);
		content.add("North", pnlNorth);

		txtArea = new JTextArea(40, 40);
		txtArea.setLineWrap(true);
		txtArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(txtArea);

		/*----------------------------------------------------------------------------------*/
		/* 解説部位 */
		/*----------------------------------------------------------------------------------*/
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pnlWest,
				scrollPane);
		// Gives the left tree-and-table column 200 pixels, and the log area takes the rest.
		split.setDividerLocation(200);
		split.setOneTouchExpandable(true);
		content.add("Center", split);

		JPanel pnlSouth = new JPanel();
		pnlSouth.setLayout(new BorderLayout());
		txtJpScript = new JTextField();
		// Pressing Enter in the script field and clicking the button both reach the same branch of
		// actionPerformed.
		txtJpScript.addActionListener(this);
		JLabel lblJpScript = new JLabel("JpScript:");
		pnlSouth.add("West", lblJpScript);
		pnlSouth.add("Center", txtJpScript);
		btnRun = new JButton("実行");
		btnRun.addActionListener(this);
		pnlSouth.add("East", btnRun);
		content.add("South", pnlSouth);

		getContentPane().add("Center", content);
		// The frame listens for its own window events, so closing it goes through windowClosing
		// below.
		addWindowListener(this);
	}

	/**
	 * アカウント接続認証のチェック<br>
	 * 
	 * @return 認証値<br>
	 */
	public static boolean getAnonymousState() {

		// Reads the anonymous check item; this is only valid after the constructor has created it.
		return NaviGateFrame.chkAnonymous.getState();
	}

	/**
	 * アカウント接続状態の設定<br>
	 * 
	 * @param blnAnonymous
	 *            認証値<br>
	 */
	public static void setAnonymousState(boolean blnAnonymous) {

		// setState changes the tick without firing an action event, so this call does not send the
		// setAnonymous script.
		NaviGateFrame.chkAnonymous.setState(blnAnonymous);
	}

	/**
	 * ボタンアクションイベント<br>
	 */
	public void actionPerformed(java.awt.event.ActionEvent evt) {

		// Dispatch works by the identity of the event source, checked one branch after another; an
		// event whose source matches none of them is ignored.
		if ((NaviGateFrame.btnRun == evt.getSource())
				|| (NaviGateFrame.txtJpScript == evt.getSource())) {
			// The script text is logged at Info level and passed unchanged to the command runner;
			// an empty field is sent as an empty string.
			String jpWord = NaviGateFrame.txtJpScript.getText();

			/*----------------------------------------------------------------------------------*/
			/* JpScriptの送り込み */
			/*----------------------------------------------------------------------------------*/
			setTxtArea(
					new StringBuffer().append("JpScriptExec:").append(jpWord)
							.toString(), "I");
			UnitBaseCtrl.JpCommandRunning(jpWord);

		} else if (this.chkAnonymous == evt.getSource()) {
			// Builds a script such as "jp.brisarex.jplink.setAnonymous(true);" from the item's new
			// tick state.
			UnitBaseCtrl.JpCommandRunning(new StringBuffer().append(
					"jp.brisarex.jplink.setAnonymous(").append(
					getAnonymousState()).append(");").toString());
		} else if (this.close == evt.getSource()) {
			// プログラムの終了
			setVisible(false);
			// Hides the window, then hands shutdown to NaviGate.Close, the same path windowClosing
			// takes.
			NaviGate.Close();

		} else if (this.folderRead == evt.getSource()) {
			// フォルダから直接読み込み用
			dlgPulgin dialog = new dlgPulgin(this);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);

		} else if (this.ChildRead == evt.getSource()) {
			// JarのUnitを下層に読み込み用
			JpDetailBean JpUnit = JpDetailBean.getInstance();
			// Both child-load dialogs receive the current unit list from the shared detail bean
			// instance.
			Vector vecList = JpUnit.getVecJpList();
			dlgChildUnit dialog = new dlgChildUnit(this, vecList);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);

		} else if (this.ChildFolder == evt.getSource()) {
			// フォルダ内のUnitを下層に読み込み用
			JpDetailBean JpUnit = JpDetailBean.getInstance();
			Vector vecList = JpUnit.getVecJpList();
			dlgChildFolderUnit dialog = new dlgChildFolderUnit(this, vecList);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);

		} else if (this.itmJarLoad == evt.getSource()) {
			// JARファイルからUnitを展開
			try {
				// The chooser opens in the working directory, with a jar filter added to its
				// choices.
				JFileChooser chooser = new JFileChooser(System
						.getProperty("user.dir"));
				chooser.setDialogTitle("ファイル読み込み");
				chooser.addChoosableFileFilter(new JarFilter());
				int loadAccept = chooser.showOpenDialog(this);
				switch (loadAccept) {
				case JFileChooser.APPROVE_OPTION:
					LogPrint.setLogPrint(this, "ファイル展開要求承諾", "D");
					// The selected file's path string is passed to common.setJarFile. The tree is
					// then rebuilt by running the navigate unit's setTreeRepaint script.
					common.setJarFile(new StringBuffer().append(
							chooser.getSelectedFile()).toString());
					// JPユニットのTreeを更新
					UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
					break;
				case JFileChooser.CANCEL_OPTION:
					LogPrint.setLogPrint(this, "ファイル展開取消承諾", "D");
					break;
				case JFileChooser.ERROR_OPTION:
					LogPrint.setLogPrint(this, "ファイル展開拒否承諾", "D");
					break;
				default:
					// Any other return code is logged as an error and also printed to standard
					// output.
					LogPrint.setLogPrint(this, "想定外の返答が帰ってきました", "E");
					System.out.println(loadAccept);
					break;
				}
			} catch (Exception e) {
				// An exception from the chooser or from loading is logged at error level, and the
				// frame stays open.
				LogPrint
						.setLogPrint(
								this,
								"Unit展開時に致命的なエラーが発生しました。処理は中断しませんが、他のテキストツール等で速やかにデータを保存なされることを勧告します",
								"E");
			}
		} else if (this.linkCommand == evt.getSource()) {

			// Copies each jplink entry into a new Vector for the dialog; the link-remove branch
			// does the same.
			Vector vecLink = new Vector();
			for (int i = 0; i < jplink.size(); i++) {
				vecLink.add(jplink.get(i));
			}
			dlgLinkCommond dialog = new dlgLinkCommond(this, vecLink);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} else if (this.linkRemove == evt.getSource()) {

			Vector vecLink = new Vector();
			for (int i = 0; i < jplink.size(); i++) {
				vecLink.add(jplink.get(i));
			}
			dlgLinkRemove dialog = new dlgLinkRemove(this, vecLink);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} else if (this.linkSetting == evt.getSource()) {

			dlgAccess dialog = new dlgAccess(this);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} else if (this.linkOpen == evt.getSource()) {

			dlgLinkOpen dialog = new dlgLinkOpen(this);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} else if (NaviGateFrame.version == evt.getSource()) {

			String strJpversion = "Build on Jp tecnology ver ";
			// The version lines are read from NaviGate.getString under the keys "JpVersion" and
			// "version".
			strJpversion = strJpversion + NaviGate.getString("JpVersion");
			Object[] msg = { "なびGate", "Creator ：山田　太郎 ", "Since 2004.3.26",
					"version :" + NaviGate.getString("version"), strJpversion };
			// The dialog only displays the lines, and its return value is not used.
			JOptionPane.showConfirmDialog(this, msg, "バージョン",
					JOptionPane.DEFAULT_OPTION);
		}
	}

	// 継承メソッド
	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {

		// Closing the window follows the same path as the exit menu item: hide the window, then
		// call NaviGate.Close.
		setVisible(false);
		// プログラムの終了
		NaviGate.Close();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {

	}
}
