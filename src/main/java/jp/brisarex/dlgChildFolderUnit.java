/*
 * Shows a dialog that lets the user load a folder of units under a chosen parent unit: a combo box
 * lists the candidate parents, a text field takes the folder name, and two buttons confirm or
 * close. Confirming prefixes the selected name with "jp." and sends a setSubFolderUnit command to
 * the common unit. An empty folder name sends a warning to navigate and keeps the dialog open.
 */
package jp.brisarex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 親Unitを選択し、フォルダ内のUnit群を下層に読み込むダイアログを表示するクラス<br>
 */
class dlgChildFolderUnit extends JDialog
implements ActionListener{

	JTextField txtFolder;
	JButton ok;
	JButton exit;
	JButton cancel;
	/**
	 * Each dialog reads its own combo box.
	 */
	JComboBox MyNameList;


	/**
	 * Constructor 　引数付きコンストラクタ<br>
	 *
	 * @param me   親Frame<br>
	 * @param vecNameListData 親Unitの候補<br>
	 */
	  public dlgChildFolderUnit(JFrame me,Vector vecNameListData){

		//親クラスのダイアログ生成
		super(me);

		//タイトル設定
		setTitle("下層Unit群読込"); //タイトル

		//本体(親)にレイアウト
		getContentPane().setLayout(new FlowLayout());/*フローレイアウトにする*/

		//サイズ設定
		setBounds(0, 0, 400, 200);

		txtFolder = new JTextField();//フォルダ名入力
		txtFolder.addActionListener(this);

		//Dialog panelを生成
		JPanel DialogJPanel = new JPanel();
		// Four rows, top to bottom: message, parent combo box, folder field, buttons.
		DialogJPanel.setLayout(new GridLayout(4,1));//<------パネル１

		//ラベルタイトル
		JLabel lblMsg = new JLabel("親となるUnitを選択し、フォルダ名を入力してください",JLabel.CENTER);
		DialogJPanel.add(lblMsg);


		JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());//<----- 真ん中に配置

		MyNameList = new JComboBox(vecNameListData);
		JpPanel.add(MyNameList,BorderLayout.CENTER);
		DialogJPanel.add(JpPanel);


		//フォルダ名入力コンポーネント
		JPanel FileSelectPanel = new JPanel();
		FileSelectPanel.setLayout(new BorderLayout());//<----- 真ん中に配置
		FileSelectPanel.add(txtFolder,BorderLayout.CENTER);
		DialogJPanel.add(FileSelectPanel);

		//ボタン
		JPanel ButtonJPanel = new JPanel();
		ok = new JButton("下層設定");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);
		ButtonJPanel.add(ok);
		ButtonJPanel.add(exit);
		DialogJPanel.add(ButtonJPanel);

		getContentPane().add(DialogJPanel);//<---Layoutへ追加

	}

	//******actionListener*処理関数******/***************/
	/**
	 *
	 *
	 * @param evt 各押下イベント<br>
	 */
	public void actionPerformed(ActionEvent evt){

		//イベント取得
		if(ok==evt.getSource()) {

			String strFolderName = txtFolder.getText();

			if (!"".equals(strFolderName)){
				// Example: selected "brisarex" and folder "plugins" run
				// jp.brisarex.setSubFolderUnit('jp.brisarex','plugins'); items are therefore expected
				// without a leading "jp.".
				String strJp = "jp."+MyNameList.getSelectedItem();
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.setSubFolderUnit('"+strJp+"','"+strFolderName+"');");
			    // The dialog closes only after a command has been sent.
			    dispose();
			}else{
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('フォルダが未入力です','W');");
			}
	      }else if(exit==evt.getSource()) {
					// The close button hides the dialog and then releases it.
					setVisible(false);//隠す
					dispose();
	      }
		}

}
