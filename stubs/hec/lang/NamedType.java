/* Stand-in for the host library's hec.lang.NamedType: an empty class. */
package hec.lang;

public class NamedType {
}
