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

//　JpLinkを開くダイアログ
class dlgLinkOpen extends JDialog implements ActionListener{
	JTextField txtServer;
	JTextField txtPort;
	JTextField txtName;
	JPasswordField txtPass;
	JButton ok;		//接続ボタン
	JButton exit;	//閉じるボタン

	public dlgLinkOpen(JFrame me){
		super(me);
		setTitle("Link接続");
		getContentPane().setLayout(new FlowLayout()) ;
		setBounds(0,0,400,200);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(5,2));
		txtServer = new JTextField("localhost", 15);
		txtPort = new JTextField("10412");
		txtName = new JTextField();
		txtPass = new JPasswordField("anonymous");
		DialogJPanel.add(new JLabel("サーバー"));
		DialogJPanel.add(txtServer);
		DialogJPanel.add(new JLabel("ポート"));
		DialogJPanel.add(txtPort);
		DialogJPanel.add(new JLabel("接続名"));
		DialogJPanel.add(txtName);
		DialogJPanel.add(new JLabel("パスワード"));
		DialogJPanel.add(txtPass);

		ok   = new JButton("接続");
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
			try{
				int intPort = Integer.parseInt(txtPort.getText().trim());
				if(jplink.setGateOpen(txtServer.getText(), intPort, txtName.getText(), new String(txtPass.getPassword()))){
					dispose();
				}else{
					UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('接続できませんでした','W');");
				}
			}catch(NumberFormatException e){
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('ポートは数字で入力してください','W');");
			}
		}else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}
}
