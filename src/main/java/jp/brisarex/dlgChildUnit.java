/*
 * Lets the user choose a parent unit from a combo box and a jar file path, then sends a JP command
 * through UnitBaseCtrl.JpCommandRunning that registers the file as a sub-unit of that parent. The
 * constructor builds a four-row grid: the message label, the parent combo, the jar-select button
 * beside the path field, and the button row. actionPerformed dispatches on the event source: the
 * select button fills the path field from a file chooser, the OK button validates the path and
 * sends the command, and the close button disposes the dialog.
 */
package jp.brisarex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class dlgChildUnit extends JDialog implements ActionListener{
	JTextField txtFile;
	JButton ok;		//下層設定ボタン
	JButton exit;	//閉じるボタン
	JButton select;	//Jar選択ボタン
	JButton cancel;

	JComboBox MyNameList;

	public dlgChildUnit(JFrame me,Vector vecNameListData){
		//　新規画面表示
		super(me);
		//　タイトル
		setTitle("下層Unit読込");

		//　スクリーン上の配置とサイズ
		getContentPane().setLayout(new FlowLayout()) ;
		setBounds(0,0,400,200);

		//　ファイル名入力欄
		txtFile    = new JTextField();
		// Pressing Enter in the field reaches actionPerformed, but the field matches no branch
		// there, so nothing happens.
		txtFile.addActionListener(this);

		//　配置パネル
		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4,1));

		//	メッセージラベル
		JLabel lblMsg = new JLabel( "親となるUnitを選択し、ファイル名を入力してください", JLabel.CENTER );
		DialogJPanel.add(lblMsg);

		JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());

		// The combo shows the vector's items as given, and the selected item becomes the package
		// suffix after "jp." when the command is built.
		MyNameList = new JComboBox(vecNameListData);
		JpPanel.add(MyNameList,BorderLayout.CENTER);

		DialogJPanel.add(JpPanel);

		JPanel FileSelectPanel = new JPanel();
		FileSelectPanel.setLayout(new BorderLayout());

		select = new JButton("Jar選択");
		select.addActionListener(this);
		FileSelectPanel.add(select, BorderLayout.WEST);
		FileSelectPanel.add(txtFile, BorderLayout.CENTER);

		DialogJPanel.add(FileSelectPanel);

		JPanel ButtonJPanel = new JPanel();
		ok   = new JButton("下層設定");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);
		ButtonJPanel.add(ok);
		ButtonJPanel.add(exit);

		DialogJPanel.add(ButtonJPanel);


		getContentPane().add(DialogJPanel);
	}

	//ボタンイベント
	public void actionPerformed(ActionEvent evt){
	// 設定値取得
		if(ok == evt.getSource()){
			//既存子Unitの選択
			//Unit名＋jar+・・・ファイル名
			String strFileName = txtFile.getText();
			// An empty path sends a warning message command instead, and the dialog stays open so
			// the user can pick a file.
			if(!"".equals(strFileName)){
				// JPECのコール
				String strJp =  new StringBuffer("jp.").append(MyNameList.getSelectedItem()).toString();
				// Example: with "abc" selected and "/x/y.jar" typed, the command sent is
				// jp.brisarex.setSubUnit('jp.abc','/x/y.jar'); and the dialog is then closed.
				UnitBaseCtrl.JpCommandRunning(new StringBuffer("jp.brisarex.setSubUnit('").append(strJp).append("','").append(strFileName).append("');").toString());
				dispose();
			}else{
				// JPECのコール
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('ファイルが未選択です','W');");
			}
		}else if(select == evt.getSource()){

			// ファイル関連
			//アプリケーションのディレクトリと同じディレクトリを表示するように指定します。
			JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));

			//ダイアログのタイトルを指定します。
			chooser.setDialogTitle("Unit選択");

			//入力ファイル絞込み
			chooser.addChoosableFileFilter(new JarFilter());

			//「保存」ダイアログを表示します。
			int openAccept = chooser.showSaveDialog(this);

			//ファイルが選択された場合（承認ボタンが押された場合）
			if(openAccept == JFileChooser.APPROVE_OPTION){
				//選択ファイルの経路オブジェクトを取得します。
				File fileSendFile = chooser.getSelectedFile();
				String strSetFile = fileSendFile.toString();
				txtFile.setText(strSetFile);
			}


		}else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}
}
