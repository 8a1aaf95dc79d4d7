package nc.denr.dwr.cronos;

import java.util.Base64;

/**
 * Base64 form of a string, used for the Basic proxy login.
 */
public class Base64Coder
{
	public static String encode(String s)
	{
		return Base64.getEncoder().encodeToString(s.getBytes());
	}
}
