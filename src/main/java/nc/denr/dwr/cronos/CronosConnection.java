/*
 * Adds a Basic Proxy-Authorization header to a URL connection, but only when the proxySet system
 * property is true and the stored requiresAuth preference is set, Base64Coder-encoding the
 * login:password that ConnectionsPanel saved.
 */
package nc.denr.dwr.cronos;

import java.net.URLConnection;
import java.util.prefs.Preferences;

public class CronosConnection
{
	public static void sendProxyLoginInfo(URLConnection connection)
	{
		Preferences prefs = Preferences.userNodeForPackage(CronosControlPlugin.class);
		boolean usesProxy = "true".equalsIgnoreCase(System.getProperty("proxySet", "false"));

		if (!usesProxy)
			return;

		boolean requiresAuth = prefs.getBoolean("requiresAuth", false);
		if (requiresAuth)
		{
			String login = prefs.get("proxyLogin", "");
			byte[] passBytes = prefs.getByteArray("proxyPass", new byte[1]);
			String password = new String(passBytes);

			String authInfo = login + ":" + password;
			String encodedPassword=Base64Coder.encode(authInfo);
			
			connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword);
		}
	}
}
