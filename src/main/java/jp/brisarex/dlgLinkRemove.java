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

//　Linkを開放するダイアログ
class dlgLinkRemove extends JDialog implements ActionListener{
	JComboBox LinkList;
	JButton ok;		//開放ボタン
	JButton exit;	//閉じるボタン

	public dlgLinkRemove(JFrame me,Vector vecLinkData){
		super(me);
		setTitle("Link開放");
		getContentPane().setLayout(new FlowLayout()) ;
		setBounds(0,0,400,200);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(3,1));
		DialogJPanel.add(new JLabel( "開放するLinkを選択してください", JLabel.CENTER ));
		LinkList = new JComboBox(vecLinkData);
		DialogJPanel.add(LinkList);

		JPanel ButtonJPanel = new JPanel();
		ok   = new JButton("開放");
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
			if(strLink != null){
				jplink.removeConn(strLink);
				dispose();
			}else{
				UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.setMassage('Linkが未選択です','W');");
			}
		}else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}
}
