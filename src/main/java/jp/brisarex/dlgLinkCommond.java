package jp.brisarex;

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

//　Link先にコマンドを送るダイアログ
class dlgLinkCommond extends JDialog implements ActionListener{
	JComboBox LinkList;
	JTextField txtCommand;
	JButton ok;		//送信ボタン
	JButton exit;	//閉じるボタン

	public dlgLinkCommond(JFrame me,Vector vecLinkData){
		super(me);
		setTitle("Linkコマンド送信");
		getContentPane().setLayout(new FlowLayout()) ;
		setBounds(0,0,400,200);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4,1));
		DialogJPanel.add(new JLabel( "Linkを選択し、コマンドを入力してください", JLabel.CENTER ));
		LinkList = new JComboBox(vecLinkData);
		DialogJPanel.add(LinkList);
		txtCommand = new JTextField(30);
		DialogJPanel.add(txtCommand);

		JPanel ButtonJPanel = new JPanel();
		ok   = new JButton("送信");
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
			String strLink = (String)LinkList.getSelectedItem();
			if(strLink == null || "".equals(txtCommand.getText())){
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('Linkとコマンドを指定してください','W');");
			}else if(!jplink.JpLinkCommandRunning(strLink, txtCommand.getText())){
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('送信できませんでした','W');");
			}
		}else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}
}
