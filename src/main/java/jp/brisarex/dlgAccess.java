package jp.brisarex;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

//　一度だけ接続を許すUnitの名前とパスワードを登録するダイアログ
class dlgAccess extends JDialog implements ActionListener{
	JTextField txtName;
	JPasswordField txtPass;
	JButton ok;		//登録ボタン
	JButton exit;	//閉じるボタン

	public dlgAccess(JFrame me){
		super(me);
		setTitle("Link接続許可");
		getContentPane().setLayout(new FlowLayout()) ;
		setBounds(0,0,400,200);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(3,2));
		txtName = new JTextField(15);
		txtPass = new JPasswordField();
		DialogJPanel.add(new JLabel("接続名"));
		DialogJPanel.add(txtName);
		DialogJPanel.add(new JLabel("パスワード"));
		DialogJPanel.add(txtPass);

		ok   = new JButton("登録");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);
		DialogJPanel.add(ok);
		DialogJPanel.add(exit);

		getContentPane().add(DialogJPanel);
	}

	//ボタンイベント
	public void actionPerformed(ActionEvent evt){
		if(ok == evt.getSource()){
			String strName = txtName.getText();
			if(!"".equals(strName)){
				jplink.setNewAccessUnit(strName, new String(txtPass.getPassword()));
				dispose();
			}else{
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('接続名を入力してください','W');");
			}
		}else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}
}
