/* Stand-in for the host's hec.server.DSSFileManager: only declared as a field type here. */
package hec.server;

public class DSSFileManager {
}
