// Stand-in for the app's content servers (http://apps.example/... and http://downloads.example/...),
// which can't be had. It answers by path, whatever host is asked, from a data folder:
//   <data>/dictionaries/<Name>.txt   dictionary word lists
//   <data>/themes/<Name>.zip         theme zips, <data>/themes/<Name>.png their thumbnails
// The dictionary and theme lists are computed from the files there. The app is pointed at it with
// the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
// Run: java stubs/stub/server/ContentServer.java [port] [data folder]
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ContentServer implements HttpHandler {

	static final String DICTIONARY_LIST = "/photo and video apps/get_dictionarylist.php";
	static final String THEME_LIST = "/photo and video apps/get_themelist.php";
	static final String DICTIONARY_FOLDER = "/photo and video apps/my photo keyboard/Dictionary/";
	static final String THEME_FOLDER = "/photo and video apps/my photo keyboard/Theme/";

	final File dataDir;

	ContentServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
		HttpServer server = start(port, dataDir);
		System.out.println("Content server on 127.0.0.1:" + server.getAddress().getPort() + " serving "
				+ dataDir.getAbsolutePath());
	}

	// Starts the server on 127.0.0.1 (port 0 picks a free port); stop it with server.stop(0).
	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ContentServer(dataDir));
		server.start();
		return server;
	}

	public static void stop(HttpServer server) {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		try {
			if (path.equals(DICTIONARY_LIST)) {
				send(exchange, 200, "application/json", dictionaryList(base).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(THEME_LIST)) {
				send(exchange, 200, "application/json", themeList(base).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(DICTIONARY_FOLDER)) {
				sendFile(exchange, new File(dataDir, "dictionaries"), path.substring(DICTIONARY_FOLDER.length()));
			} else if (path.startsWith(THEME_FOLDER)) {
				sendFile(exchange, new File(dataDir, "themes"), path.substring(THEME_FOLDER.length()));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	// {"dictionary":[{"ID":"1","d_name":"French","d_path":"http://.../Dictionary/French.txt"}, ...]}
	String dictionaryList(String base) {
		StringBuilder json = new StringBuilder("{\"dictionary\":[");
		String[] names = names(new File(dataDir, "dictionaries"), ".txt");
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				json.append(',');
			json.append("{\"ID\":\"").append(i + 1)
					.append("\",\"d_name\":\"").append(escape(names[i]))
					.append("\",\"d_path\":\"").append(escape(url(base, DICTIONARY_FOLDER, names[i] + ".txt")))
					.append("\"}");
		}
		return json.append("]}").toString();
	}

	// {"theme":[{"ID":"1","T_name":"Ocean","T_thumb_path":".../Theme/Ocean.png","T_path":".../Theme/Ocean.zip"}, ...]}
	String themeList(String base) {
		StringBuilder json = new StringBuilder("{\"theme\":[");
		String[] names = names(new File(dataDir, "themes"), ".zip");
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				json.append(',');
			json.append("{\"ID\":\"").append(i + 1)
					.append("\",\"T_name\":\"").append(escape(names[i]))
					.append("\",\"T_thumb_path\":\"").append(escape(url(base, THEME_FOLDER, names[i] + ".png")))
					.append("\",\"T_path\":\"").append(escape(url(base, THEME_FOLDER, names[i] + ".zip")))
					.append("\"}");
		}
		return json.append("]}").toString();
	}

	// The names (without the extension) of the files in a folder that end with the extension, sorted.
	static String[] names(File folder, String extension) {
		String[] files = folder.list();
		if (files == null)
			return new String[0];
		return Arrays.stream(files).filter(n -> n.endsWith(extension))
				.map(n -> n.substring(0, n.length() - extension.length())).sorted().toArray(String[]::new);
	}

	static String url(String base, String folder, String fileName) {
		return base + (folder + fileName).replace(" ", "%20");
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// Sends the named file of the folder; a name that is not a file directly in it is not found.
	static void sendFile(HttpExchange exchange, File folder, String name) throws IOException {
		File file = new File(folder, name);
		if (name.contains("/") || !file.isFile()) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".txt") ? "text/plain; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "application/zip";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
