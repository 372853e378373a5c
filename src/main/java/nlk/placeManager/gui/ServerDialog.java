/*
 * Collects a host name and two port numbers in a modal dialog, laid out as a three-row grid of
 * labels and fields. The setters fill the fields before it is shown. After showDialog returns, the
 * getters read them back.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Asks for a server's host name, port and web server port. showDialog shows it modal and
 * returns OK_SELECTED (1) when closed with OK.
 */
public class ServerDialog extends CoreDialog {
	protected JTextField _host = new JTextField(20);
	/**
	 * Both spinners start at 0 and are bounded from 0 to 65535, the range of a TCP port, so
	 * getPort and getWebServerPort stay within it.
	 */
	protected JSpinner _port = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
	protected JSpinner _webServerPort = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));

	public ServerDialog(CoreDialog parent, String title) {
		super(parent, title, true);
		I18N i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");
		JPanel fields = new JPanel(new GridLayout(3, 2, 8, 4));
		fields.setBorder(new EmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel(i18n.getString("hostLbl")));
		fields.add(_host);
		fields.add(new JLabel(i18n.getString("portLbl")));
		fields.add(_port);
		fields.add(new JLabel(i18n.getString("webPortLbl")));
		fields.add(_webServerPort);
		// OK closes through closeOK, which is what makes showDialog return OK_SELECTED.
		addOKCancel(fields, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeOK();
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	public int showDialog() {
		return showDlg();
	}

	public String getInetHostName() {
		// Trimmed, so spaces typed around the host name are dropped.
		return _host.getText().trim();
	}

	public void setInetHostName(String host) {
		_host.setText(host);
	}

	public int getPort() {
		return ((Number)_port.getValue()).intValue();
	}

	public void setPort(int port) {
		_port.setValue(Integer.valueOf(port));
	}

	public int getWebServerPort() {
		return ((Number)_webServerPort.getValue()).intValue();
	}

	public void setWebServerPort(int port) {
		_webServerPort.setValue(Integer.valueOf(port));
	}
}
