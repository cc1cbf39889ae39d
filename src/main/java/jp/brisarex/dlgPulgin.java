package jp.brisarex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//　フォルダ内のUnit(Jar)を読み込むダイアログ
class dlgPulgin extends JDialog implements ActionListener{
	JTextField txtFolder;
	JButton ok;		//読込ボタン
	JButton exit;	//閉じるボタン

	public dlgPulgin(JFrame me){
		super(me);
		setTitle("フォルダから読込");
		getContentPane().setLayout(new FlowLayout()) ;
		setBounds(0,0,400,200);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(3,1));
		DialogJPanel.add(new JLabel( "Unit(Jar)の入ったフォルダを入力してください", JLabel.CENTER ));

		JPanel FolderPanel = new JPanel();
		FolderPanel.setLayout(new BorderLayout());
		txtFolder = new JTextField(20);
		FolderPanel.add(txtFolder, BorderLayout.CENTER);
		DialogJPanel.add(FolderPanel);

		JPanel ButtonJPanel = new JPanel();
		ok   = new JButton("読込");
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
		if(ok == evt.getSource()){
			String strFolder = txtFolder.getText();
			if(!"".equals(strFolder)){
				UnitBaseCtrl.JpCommandRunning(new StringBuffer("jp.brisarex.setString('JarSet','").append(strFolder).append("');").toString());
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
				dispose();
			}else{
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('フォルダが未選択です','W');");
			}
		}else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}
}
