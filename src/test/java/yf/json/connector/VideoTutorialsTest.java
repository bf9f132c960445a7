package yf.json.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// VideoTutorials against a video directory on 127.0.0.1
class VideoTutorialsTest {

	HttpServer server;
	String content;
	String seenName;

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/videos", exchange -> {
			seenName = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			byte[] body = new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("yf.json.videoEndpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/videos");
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void listsVideosOfTheNamedSources() {
		content = "[{\"link\":\"abc\",\"connectorSourceCode\":\"A\",\"videoName\":\"First\",\"videoOrder\":2},"
				+ "{\"link\":\"def\",\"connectorSourceCode\":\"B\",\"videoName\":\"Second\"}]";
		VideoTutorials tutorials = new VideoTutorials("A;B");

		assertEquals("name=A;B", seenName);
		assertNull(tutorials.getErrorMessage());
		assertEquals(2, tutorials.getVideos().size());
		Video first = tutorials.getVideos().get(0);
		assertEquals("First", first.getVideoName());
		assertEquals(2, first.getVideoOrder());
		assertEquals(0, tutorials.getVideos().get(1).getVideoOrder());
		assertEquals("<iframe width=\"560\" height=\"315\" src=\"https://www.youtube.com/embed/abc\" frameborder=\"0\" allowfullscreen></iframe>",
				first.getEmbeddingString(560, 315));
	}

	@Test
	void directoryMessageOrNoDirectoryGivesError() {
		content = "{\"message\":\"No videos for C\"}";
		assertEquals("No videos for C", new VideoTutorials("C").getErrorMessage());
		content = "{\"error\":\"unknown source\"}";
		assertNotNull(new VideoTutorials("C").getErrorMessage());
		content = "[{\"link\":\"abc\",\"videoOrder\":\"first\"}]";
		assertNotNull(new VideoTutorials("C").getErrorMessage());

		server.stop(0);
		assertNotNull(new VideoTutorials("C").getErrorMessage());
	}
}
