/*
 * Starts an HTTP server on a free loopback port and sets it as the JVM's http proxy, so plain-http
 * requests reach it; /getcheatadv returns ad JSON pointing at this server, other paths serve the
 * folder's files.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

/** Stand-in for the ad service http://api.adserver.example (not rebuilt): answers /getcheatadv, serves a folder's files. */
public class AdServer {

	public static HttpServer start(File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			File file = new File(dir, uri.getPath());
			byte[] body = new byte[0];
			int status = 404;
			if (uri.getPath().equals("/getcheatadv")) {
				body = answer(uri.getQuery(), "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes();
				status = 200;
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				status = 200;
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (range != null) {
					body = Arrays.copyOfRange(body, Integer.parseInt(range.replaceAll("\\D", "")), body.length);
					status = 206;
				}
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	// the ad for app id and screen type, its files on this server; id 0 has none
	static String answer(String query, String base) {
		String[] idType = query.replaceAll("[a-z]+=", "").split("&");
		if (idType[0].equals("0")) {
			return "{\"status\":1}";
		}
		return String.format("{\"status\":0,\"indexadv\":{\"picsrc\":{\"prefix\":\"%1$s\",\"picsrc\":\"splash%3$s.png\"},"
				+ "\"downloadurl\":\"%1$s/app%2$s.apk\",\"packagename\":\"com.example.app%2$s\"},"
				+ "\"recommendgame\":{\"picsrc\":{\"prefix\":\"%1$s\",\"picsrc\":\"game%2$s.png\"},\"recommend\":\"Game for app %2$s\","
				+ "\"name\":\"Game %2$s\",\"logopic\":{\"prefix\":\"%1$s\",\"picsrc\":\"logo%2$s.png\"},"
				+ "\"androidurl\":\"%1$s/game%2$s.apk\",\"packagename\":\"com.example.game%2$s\"}}", base, idType[0], idType[1]);
	}
}
