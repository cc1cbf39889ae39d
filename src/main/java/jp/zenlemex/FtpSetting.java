/*
 * The settings dialog of zenlemex: shows FtpPort, FtpDataPort and FtpRcvDir and saves them into
 * the unit's values. A port that is not a number puts the stored value back in its field.
 */
package jp.zenlemex;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.brisarex.UnitBaseCtrl;

/**
 * A non-modal dialog over the given frame. Its fields are filled from the stored values when it is
 * built, and each instance is disposed when it closes, so a fresh FtpSetting is needed every time
 * the settings are shown.
 */
public class FtpSetting extends JDialog implements ActionListener {

	JTextField txtFtpPort = new JTextField(12);
	JTextField txtFtpDataPort = new JTextField(12);
	JTextField txtFtpRcvDir = new JTextField(12);
	JButton btnSave = new JButton("保存");
	JButton btnCancel = new JButton("キャンセル");

	public FtpSetting(Frame frame) {
		super(frame, "FTP設定");
		// Three rows of two cells are filled left to right, so each label must be added just
		// before its own field.
		JPanel pnlInput = new JPanel(new GridLayout(3, 2));
		pnlInput.add(new JLabel("FtpPort"));
		pnlInput.add(txtFtpPort);
		pnlInput.add(new JLabel("FtpDataPort"));
		pnlInput.add(txtFtpDataPort);
		pnlInput.add(new JLabel("FtpRcvDir"));
		pnlInput.add(txtFtpRcvDir);
		JPanel pnlButton = new JPanel();
		pnlButton.add(btnSave);
		pnlButton.add(btnCancel);
		btnSave.addActionListener(this);
		btnCancel.addActionListener(this);
		getContentPane().add(pnlInput, BorderLayout.CENTER);
		getContentPane().add(pnlButton, BorderLayout.SOUTH);
		// Fields are filled before pack, so the dialog opens already showing the stored values.
		setValues();
		pack();
	}

	/**
	 * Both ports go through String.valueOf because they are read with getData, while FtpRcvDir is
	 * read as a string; actionPerformed also calls this to throw away a bad entry.
	 */
	private void setValues() {
		txtFtpPort.setText(String.valueOf(zenlemex.getData("FtpPort")));
		txtFtpDataPort.setText(String.valueOf(zenlemex.getData("FtpDataPort")));
		txtFtpRcvDir.setText(zenlemex.getString("FtpRcvDir"));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSave) {
			try {
				// Both ports are parsed before either is stored, so a bad second port leaves the
				// first one unchanged too; trim lets " 2121 " pass as 2121.
				int intFtpPort = Integer.parseInt(txtFtpPort.getText().trim());
				int intFtpDataPort = Integer.parseInt(txtFtpDataPort.getText().trim());
				zenlemex.setData("FtpPort", intFtpPort);
				zenlemex.setData("FtpDataPort", intFtpDataPort);
				// The directory is not trimmed and is stored by running a setString command for
				// jp.normevio.zenlemex, with the text placed between single quotes.
				UnitBaseCtrl.JpCommandRunning(
						"jp.normevio.zenlemex.setString('FtpRcvDir','" + txtFtpRcvDir.getText() + "');");
			} catch (NumberFormatException ex) {
				setValues();
				// Returning here skips setVisible and dispose, so the dialog stays open for
				// another try.
				return;
			}
		}
		// A successful Save and Cancel both end here.
		setVisible(false);
		dispose();
	}
}
