/* Stand-in for the host library's hec.heclib.dss.DSSPathname: the six parts of a DSS pathname. */
package hec.heclib.dss;

public class DSSPathname {
	private final String[] _parts = { "", "", "", "", "", "" };

	private void set(int i, String part) {
		_parts[i] = part == null ? "" : part;
	}

	public void setAPart(String part) { set(0, part); }
	public void setBPart(String part) { set(1, part); }
	public void setCPart(String part) { set(2, part); }
	/**
	 * Unlike the library's DSSPathname, this stub has no setDPart, so dPart always stays empty.
	 */
	public void setEPart(String part) { set(4, part); }
	public void setFPart(String part) { set(5, part); }
	public String aPart() { return _parts[0]; }
	public String bPart() { return _parts[1]; }
	public String cPart() { return _parts[2]; }
	public String dPart() { return _parts[3]; }
	public String ePart() { return _parts[4]; }
	public String fPart() { return _parts[5]; }

	@Override
	public String toString() {
		return "/" + String.join("/", _parts) + "/";
	}
}
