package example;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the connector video directory service, which can't be had here.
 * GET with name=A;B answers {"content": "<the JSON array of the videos whose connectorSourceCode is A or B>"},
 * or, where the data file has none of them, {"content": "{\"message\": ...}"}.
 * Arguments: the port (8089 by default) and the data file (stubs/example/videos.json by default).
 */
public class VideoDirectory {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String file = args.length > 1 ? args[1] : "stubs/example/videos.json";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/connectorvideodirectory/1.0", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String names = query == null ? "" : URLDecoder.decode(query.replaceFirst("^name=", ""), StandardCharsets.UTF_8);
			List<String> asked = Arrays.asList(names.split(";"));

			JSONArray found = new JSONArray();
			for (Object video : new JSONArray(Files.readString(Paths.get(file)))) {
				if (asked.contains(((JSONObject) video).optString("connectorSourceCode"))) {
					found.put(video);
				}
			}
			String content = found.isEmpty()
					? new JSONObject().put("message", "No videos found for " + names).toString()
					: found.toString();

			byte[] body = new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Video directory stand-in on http://127.0.0.1:" + port + "/connectorvideodirectory/1.0");
	}
}
