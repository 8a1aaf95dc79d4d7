/* Stand-in for the host library's hec.heclib.util.stringContainer: a string handed back by reference. */
package hec.heclib.util;

public class stringContainer {
	public String string = "";
}
