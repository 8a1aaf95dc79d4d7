/*
 * Settings tab for choosing a direct connection or a proxy, with host, port and an optional login
 * and password. fillPanel loads these from the Preferences node of the CronosControlPlugin
 * package, and any proxyHost or proxyPort system property replaces the stored value. savePanel
 * writes them back to that node and to system properties, which CronosConnection reads when it
 * sends proxy credentials. The proxy fields are enabled only while the proxy radio is selected,
 * and the login fields only while the authentication box is also checked.
 */
package nc.denr.dwr.cronos;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import rma.awt.EnabledJPanel;
import rma.awt.RMAInsets;
import rma.awt.RMAIntegerField;
import rma.awt.RMAJPasswordField;
import rma.awt.RmaJCheckBox;
import rma.awt.RmaJRadioButton;
import rma.awt.RmaJTextField;

public class ConnectionsPanel extends AbstractEditorPanel
{
	static final long serialVersionUID = 0L;

	/**
	 * Made mutually exclusive by the ButtonGroup at the end of buildControls; the selected one
	 * decides whether _proxyPanel is enabled.
	 */
	private RmaJRadioButton _directConnectRadio;
	private RmaJRadioButton _proxyConfigRadio;

	private RmaJTextField _proxyHostFld;
	private RMAIntegerField _proxyPortFld;
	private RmaJCheckBox _requiresAuthCheck;
	private RmaJTextField _loginFld;
	private RMAJPasswordField _passwordFld;
	/**
	 * _authPanel sits inside _proxyPanel and holds only the login and password fields.
	 */
	private EnabledJPanel _proxyPanel;
	private EnabledJPanel _authPanel;

	public ConnectionsPanel()
	{
		super();
		setLayout(new GridBagLayout());

		// buildControls must run first, because addListeners attaches to the components it
		// creates.
		buildControls();
		addListeners();
	}

	protected void buildControls()
	{
		_directConnectRadio = new RmaJRadioButton("Direct Connection to the Internet");
		_directConnectRadio.setMnemonic('D');

		// One GridBagConstraints is reused for every component, so each field is reassigned every
		// time. gridwidth is the exception: it carries over, is set to 2 and then 4 below, and is
		// reset to 1 for the login row.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		add(_directConnectRadio, gbc);

		_proxyConfigRadio = new RmaJRadioButton("Proxy Configuration");
		_proxyConfigRadio.setMnemonic('P');

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		add(_proxyConfigRadio, gbc);

		_proxyPanel = new EnabledJPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		// The left inset of 20 indents the proxy fields under the radio buttons; the
		// authentication panel is indented 40.
		gbc.insets = RMAInsets.insets(5, 20, 0, 5);
		add(_proxyPanel, gbc);

		JLabel label = new JLabel("Proxy Host:");
		label.setDisplayedMnemonic('H');

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		_proxyPanel.add(label, gbc);

		_proxyHostFld = new RmaJTextField(20);
		label.setLabelFor(_proxyHostFld);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.INSETS5505;
		_proxyPanel.add(_proxyHostFld, gbc);

		label = new JLabel("Port:");
		label.setDisplayedMnemonic('o');

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		_proxyPanel.add(label, gbc);

		_proxyPortFld = new RMAIntegerField();
		_proxyPortFld.setColumns(8);
		label.setLabelFor(_proxyPortFld);
		_proxyPortFld.setMinValue(0);

		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = .5;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.INSETS5505;
		_proxyPanel.add(_proxyPortFld, gbc);

		_requiresAuthCheck = new RmaJCheckBox("Requires Authentication");
		_requiresAuthCheck.setMnemonic('R');

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		_proxyPanel.add(_requiresAuthCheck, gbc);

		_authPanel = new EnabledJPanel(new GridBagLayout());

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.insets(5, 40, 0, 5);
		_proxyPanel.add(_authPanel, gbc);

		label = new JLabel("Proxy Login:");
		label.setDisplayedMnemonic('L');

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		_authPanel.add(label, gbc);

		_loginFld = new RmaJTextField(20);
		label.setLabelFor(_loginFld);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.INSETS5505;
		_authPanel.add(_loginFld, gbc);

		label = new JLabel("Password:");
		label.setDisplayedMnemonic('w');

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RMAInsets.INSETS5505;
		_authPanel.add(label, gbc);

		_passwordFld = new RMAJPasswordField(20);
		label.setLabelFor(_passwordFld);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RMAInsets.INSETS5505;
		_authPanel.add(_passwordFld, gbc);

		ButtonGroup bg = new ButtonGroup();
		bg.add(_directConnectRadio);
		bg.add(_proxyConfigRadio);

		// This click runs before addListeners, so it only selects the direct radio; enablement is
		// first applied when fillPanel clicks a radio.
		_directConnectRadio.doClick(0);

	}

	protected void addListeners()
	{
		_directConnectRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				connectionRadioAction();
			}
		});
		_proxyConfigRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				connectionRadioAction();
			}
		});
		_requiresAuthCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				requiresAuthAction();
			}
		});
	}

	protected void requiresAuthAction()
	{
		// The login fields are enabled only when a proxy is chosen and authentication is required.
		_authPanel.setEnabled(_proxyConfigRadio.isSelected() && _requiresAuthCheck.isSelected());
	}

	protected void connectionRadioAction()
	{
		// With the proxy radio selected, the auth panel's state is re-derived from the checkbox;
		// with direct selected, only the outer proxy panel is disabled and _authPanel's own flag
		// is left as it was.
		_proxyPanel.setEnabled(_proxyConfigRadio.isSelected());
		if (_proxyConfigRadio.isSelected())
			requiresAuthAction();
	}

	@Override
	public String getTabname()
	{
		return "Connection Settings";
	}

	@Override
	public void fillPanel(NamedType dobj)
	{
		// Stored preferences load first. doClick fires the radio listeners so enablement follows
		// the stored choice. setSelected on the checkbox fires no action listener, so the login
		// fields follow it through requiresAuthAction.
		Preferences prefs = Preferences.userNodeForPackage(CronosControlPlugin.class);
		boolean hasProxy = prefs.getBoolean("proxySet", false);
		if (hasProxy)
			_proxyConfigRadio.doClick(0);
		else
			_directConnectRadio.doClick(0);

		_proxyHostFld.setText(prefs.get("proxyHost", ""));
		_proxyPortFld.setValue(prefs.getInt("proxyPort", 0));
		boolean requiresAuth = prefs.getBoolean("requiresAuth", false);
		_requiresAuthCheck.setSelected(requiresAuth);
		requiresAuthAction();
		_loginFld.setText(prefs.get("proxyLogin", ""));

		// The password is kept as raw bytes in the platform default charset and decoded the same
		// way; a missing key gives an empty password.
		byte[] passBytes = prefs.getByteArray("proxyPass", new byte[0]);
		String pass = new String(passBytes);

		_passwordFld.setText(pass);

		// System properties set earlier in this JVM, for example by savePanel, take precedence
		// over the stored host and port.
		String host = System.getProperty("proxyHost", null);
		String port = System.getProperty("proxyPort", null);

		if (host != null)
			_proxyHostFld.setText(host);
		if (port != null)
			_proxyPortFld.setText(port);
	}

	@Override
	public boolean savePanel(NamedType dobj)
	{
		boolean hasProxy = _proxyConfigRadio.isSelected();
		// CronosConnection checks this proxySet property before it sends any credentials.
		System.setProperty("proxySet", String.valueOf(hasProxy));
		Preferences prefs = Preferences.userNodeForPackage(CronosControlPlugin.class);
		prefs.putBoolean("proxySet", hasProxy);

		// Both branches store host and port, so the values are kept even when a direct connection
		// is chosen.
		if (hasProxy)
		{
			System.setProperty("proxyHost", _proxyHostFld.getText());
			System.setProperty("proxyPort", _proxyPortFld.getText());

			prefs.put("proxyHost", _proxyHostFld.getText());
			// Preferences keep the port as an int, while the system property gets the field's raw
			// text.
			prefs.putInt("proxyPort", _proxyPortFld.getValue());
		}
		else
		{
			System.setProperty("proxyHost", _proxyHostFld.getText());
			System.setProperty("proxyPort", _proxyPortFld.getText());

			prefs.put("proxyHost", _proxyHostFld.getText());
			prefs.putInt("proxyPort", _proxyPortFld.getValue());
		}

		boolean requiresAuth = _requiresAuthCheck.isSelected();
		prefs.putBoolean("requiresAuth", requiresAuth);

		// If authentication is unchecked, the login and password saved earlier stay stored, and
		// CronosConnection ignores them because requiresAuth is false.
		if (requiresAuth)
		{
			prefs.put("proxyLogin", _loginFld.getText());
			prefs.putByteArray("proxyPass", _passwordFld.getText().getBytes());
		}
		// Always reports success; no field is validated.
		return true;
	}
}
