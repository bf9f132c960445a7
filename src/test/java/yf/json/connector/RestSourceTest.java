package yf.json.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The REST API source and RESTRequest.postRequest against a server on 127.0.0.1
class RestSourceTest {

	HttpServer server;
	String base;
	String seenKey;
	String seenQuery;
	String seenForm;

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", exchange -> {
			seenKey = exchange.getRequestHeaders().getFirst("X-Key");
			seenQuery = exchange.getRequestURI().getQuery();
			answer(exchange, 200, "{\"data\":[{\"name\":\"n1\",\"qty\":\"7\"},{\"name\":\"n2\",\"qty\":\"8\"}]}");
		});
		server.createContext("/down", exchange -> answer(exchange, 503, "{}"));
		server.createContext("/login", exchange -> {
			seenForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer(exchange, 201, "{\"token\":\"t-1\"}");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private JSource source(String endUrl) {
		return HostSupport.source("CID", "REST", "Fmode", "REST API", "Headers", "X-Key=abc;X-Other=1",
				"Params", "region=north;limit=2", "EndURL", endUrl);
	}

	@Test
	void restSourceSendsHeadersAndParamsAndLoadsRows() throws Exception {
		HostSupport.jpath("REST", "\"name\",\"qty\"", "\"$['data'][*]['name']\",\"$['data'][*]['qty']\"",
				"\"TEXT\",\"INTEGER\"", "\"\",\"\"");
		JSource source = source(base + "/api");
		assertNull(source.testConnection().get("ERROR"));

		assertEquals("abc", seenKey);
		assertEquals("region=north&limit=2", seenQuery);
		List<Map<String, Object>> rows = HostSupport.rows(source);
		assertEquals(2, rows.size());
		assertEquals("n2", rows.get(1).get("name"));
		assertEquals(8L, rows.get(1).get("qty"));
	}

	@Test
	void serviceNotAnsweringOkGivesError() {
		assertEquals("REST Error : REST Service Not Working", source(base + "/down").testConnection().get("ERROR"));
		server.stop(0);
		assertEquals("REST Error : REST Service Not Working", source(base + "/api").testConnection().get("ERROR"));
	}

	@Test
	void postRequestSendsFormWithFetchedValue() {
		JsonObject login = JsonParser.parseString("{\"url\":\"" + base + "/login\",\"data\":["
				+ "{\"key\":\"user\",\"value\":\"u1\"},{\"key\":\"password\",\"fetchValue\":\"secret\"}]}").getAsJsonObject();
		JsonObject app = JsonParser.parseString("{\"secret\":\"p w\"}").getAsJsonObject();

		JsonObject result = new RESTRequest().postRequest(login, app).getAsJsonObject();

		assertEquals("user=u1&password=p+w", seenForm);
		assertEquals(201, result.get("responseCode").getAsInt());
		assertEquals("t-1", result.getAsJsonObject("responseBody").get("token").getAsString());
	}
}
