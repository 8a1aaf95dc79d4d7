/*
 * Stand-in for the CRONOS data web server: answers getRegions.php, getParams.php,
 * getDateRange.php, getData.php and getStations.php from the tab-separated files of a data folder
 * (see stubs/data), for whatever host the request names, so the program reaches it as its proxy.
 * Usage: java cronosweb.DataServer PORT DATA_FOLDER
 */
package cronosweb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DataServer {
	private static final String[] DATA_TYPES = { "", "All", "Surface Water", "Ground Water", "Reservoir", "Weather" };
	private final File _data;
	private final HttpServer _server;

	public DataServer(int port, File data) throws IOException {
		_data = data;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		DataServer server = new DataServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("CRONOS data server stand-in on port " + server.getPort() + ", data " + args[1]);
	}

	private void handle(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (auth == null ? "" : "  Proxy-Authorization: " + auth));
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = ex.getRequestURI().getPath();
		String body;
		int status = 200;
		try {
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "getRegions.php": body = String.join("\n", read("regions.tsv")) + "\n"; break;
			case "getParams.php": body = params(q.get("tbmode")); break;
			case "getDateRange.php": body = dateRange(q.get("site"), table(q)); break;
			case "getData.php": body = data(q, table(q)); break;
			case "getStations.php": body = stations(q); break;
			default: status = 404; body = "Not found\n";
			}
		} catch (RuntimeException e) {
			status = 500;
			body = e + "\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String table(Map<String, String> q) {
		return String.valueOf(Integer.parseInt(q.get("tabletype")) % 10);
	}

	private List<String> read(String name) {
		try {
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(new File(_data, name).toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty())
					lines.add(line);
			return lines;
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	/** The lines of parameters.tsv for one table: param, stat, description. */
	private List<String[]> tableParams(String tbmode) {
		List<String[]> params = new ArrayList<String[]>();
		for (String line : read("parameters.tsv")) {
			String[] f = line.split("\t");
			if (f[0].equals(tbmode))
				params.add(Arrays.copyOfRange(f, 1, 4));
		}
		return params;
	}

	/** The station IDs that have a records file in one table. */
	private List<String> stationsWithData(String tbmode) {
		List<String> ids = new ArrayList<String>();
		String[] files = new File(_data, tbmode).list();
		for (String f : files == null ? new String[0] : files)
			if (f.endsWith(".tsv"))
				ids.add(f.substring(0, f.length() - 4));
		java.util.Collections.sort(ids);
		return ids;
	}

	private String params(String tbmode) {
		List<String> ids = stationsWithData(tbmode);
		if (ids.isEmpty())
			return "0\n";
		List<String[]> params = tableParams(tbmode);
		StringBuilder sb = new StringBuilder(ids.size() + "\nstation");
		for (String[] p : params)
			sb.append(' ').append(p[0]);
		for (String id : ids) {
			List<String> columns = Arrays.asList(read(tbmode + "/" + id + ".tsv").get(0).split("\t"));
			sb.append('\n').append(id);
			for (String[] p : params)
				sb.append('\t').append(columns.contains(sensor(p)) ? 1 : 0);
		}
		sb.append("\n#\n#\tDD\tparameter\tstatistic\tDescription\n");
		for (String[] p : params)
			sb.append("#\t").append(String.join("\t", p)).append('\n');
		return sb.toString();
	}

	private static String sensor(String[] param) {
		return param[1].equals("-") ? param[0] : param[0] + "_" + param[1];
	}

	private String dateRange(String site, String tbmode) {
		List<String> records = read(tbmode + "/" + site + ".tsv");
		if (records.size() < 2)
			return "";
		return stamp(records.get(1)) + "," + stamp(records.get(records.size() - 1));
	}

	/** "yyyy-MM-dd[ HHmm]" of a record as "yyyy-mm-dd hh:mm:ss". */
	private static String stamp(String record) {
		String dt = record.split("\t")[0];
		String hhmm = dt.length() > 10 ? dt.substring(11) : "0000";
		return dt.substring(0, 10) + " " + hhmm.substring(0, 2) + ":" + hhmm.substring(2, 4) + ":00";
	}

	private String data(Map<String, String> q, String tbmode) {
		String site = q.get("site");
		List<String> records = read(tbmode + "/" + site + ".tsv");
		if (records.isEmpty())
			return "No data\n";
		List<String> columns = Arrays.asList(records.get(0).split("\t"));
		List<String> wanted = q.containsKey("params") ? Arrays.asList(q.get("params").split("[+ ]")) : null;
		List<String[]> sent = new ArrayList<String[]>();
		for (String[] p : tableParams(tbmode))
			if (columns.contains(sensor(p)) && (wanted == null || wanted.contains(p[0]) || wanted.contains(sensor(p))))
				sent.add(p);
		String start = q.get("startDate"), end = q.get("endDate");
		String agency = station(site).getOrDefault("Agency", "");
		StringBuilder rows = new StringBuilder();
		for (String record : records.subList(1, records.size())) {
			String[] f = record.split("\t", -1);
			String day = f[0].substring(0, 10);
			if ((start != null && day.compareTo(start) < 0) || (end != null && day.compareTo(end) > 0))
				continue;
			rows.append(agency).append('\t').append(site).append('\t').append(f[0]);
			for (String[] p : sent) {
				int c = columns.indexOf(sensor(p));
				rows.append('\t').append(c < f.length ? f[c] : "");
			}
			rows.append('\n');
		}
		if (rows.length() == 0 || sent.isEmpty())
			return "No data\n";
		StringBuilder sb = new StringBuilder("# data of site " + site + ", table " + tbmode + "\n");
		sb.append("#\tDD\tparameter\tstatistic\tDescription\n");
		for (String[] p : sent)
			sb.append("#\t01\t").append(String.join("\t", p)).append('\n');
		sb.append("#\nagency\tsite_no\tdatetime");
		StringBuilder units = new StringBuilder("5s\t15s\t20d");
		for (String[] p : sent) {
			sb.append('\t').append(sensor(p));
			units.append("\t14n");
		}
		return sb.append('\n').append(units).append('\n').append(rows).toString();
	}

	/** One station's line of stations.tsv, by column name. */
	private Map<String, String> station(String id) {
		List<String> lines = read("stations.tsv");
		String[] names = lines.get(0).split("\t");
		int idColumn = Arrays.asList(names).indexOf("Station ID");
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split("\t", -1);
			if (f[idColumn].equals(id)) {
				Map<String, String> m = new HashMap<String, String>();
				for (int i = 0; i < names.length && i < f.length; i++)
					m.put(names[i], f[i]);
				return m;
			}
		}
		return new HashMap<String, String>();
	}

	private String stations(Map<String, String> q) {
		int mode = Integer.parseInt(q.get("tabletype"));
		List<String> withData = stationsWithData(String.valueOf(mode % 10));
		List<String> lines = read("stations.tsv");
		List<String> names = Arrays.asList(lines.get(0).split("\t"));
		StringBuilder sb = new StringBuilder(lines.get(0)).append('\n');
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split("\t", -1);
			boolean inRegion = q.containsKey("huc") ? f[names.indexOf("HUC")].startsWith(q.get("huc"))
					: f[names.indexOf("State")].equalsIgnoreCase(q.get("state"));
			if (inRegion && withData.contains(f[names.indexOf("Station ID")])
					&& (mode / 10 == 1 || DATA_TYPES[mode / 10].equalsIgnoreCase(f[names.indexOf("Type")])))
				sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
