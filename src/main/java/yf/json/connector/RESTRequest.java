/*
 * Sends form-encoded POST requests and header-bearing GET requests through one JAX-RS client that
 * every instance shares and that the first constructor call creates. Each method builds its
 * request from a Gson JsonObject, sends it, then returns a new object holding "responseCode" (the
 * HTTP status) and "responseBody" (the body parsed as JSON). Per-call values are kept in instance
 * fields and are overwritten on every call.
 */
package yf.json.connector;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public class RESTRequest {
	private static Client client = null;
	public static final Logger LOGGER = Logger.getLogger(RESTRequest.class.getName());

	private Form formData=null;
	private Response resp = null;
	private JsonObject result = null;
	private String body = null;
	private String fetchVal = null;
	private String value = null;
	private MultivaluedMap<String, Object> headerMap = null;
	private String headers = null;

	public RESTRequest() {
		// The logger is static, so switching it off here silences the info calls for every
		// instance, not just this one.
		LOGGER.setLevel(Level.OFF);
		if (client == null) {
			client = ClientBuilder.newClient();
		}
	}

	public JsonElement postRequest(JsonObject loginObj, JsonObject appObj) {
		formData = new Form();
		// Each entry of "data" needs a "key" and either a "fetchValue" or a literal "value"; for
		// example {"key":"user","fetchValue":"login"} with appObj {"login":"x"} sends user=x.
		for(JsonElement o : loginObj.getAsJsonArray("data")){
			if(o.getAsJsonObject().has("fetchValue")){
				fetchVal =  o.getAsJsonObject().get("fetchValue").getAsString();
				value   = appObj.get(fetchVal).getAsString();
				LOGGER.info("RRRRRRRRRRRRRRRRRRREST request handler::"+fetchVal);
				formData.param(o.getAsJsonObject().get("key").getAsString(), value);
			}else{
				formData.param(o.getAsJsonObject().get("key").getAsString(), o.getAsJsonObject().get("value").getAsString());						
			}
		}

		resp = client
				.target(loginObj.get("url").getAsString())
				.request()
				.post(Entity.form(formData));

		result = new JsonObject();
		result.addProperty("responseCode", resp.getStatus());   
		LOGGER.info("PPPPPPPPPPPPPPost request :: "+resp.getStatus());

		body = resp.readEntity(String.class);
		// The body is parsed as JSON, so the endpoint is expected to answer with JSON.
		result.add("responseBody", new JsonParser().parse(body));
		resp.close();

		return result;
	}

	public JsonElement getRequest(JsonObject accessObj) {
		headerMap = new MultivaluedHashMap<String, Object>();
		headers = "";

		// "headers" is a string such as "A=1; B=2", split on ";" and then on "=", with both sides
		// trimmed; every piece must contain "=".
		if (!accessObj.get("headers").isJsonNull()) {
			String[] headerSplit = accessObj.get("headers").getAsString().split(";");
			for (String h: headerSplit) {
				String[] split = h.split("=");
				headerMap.add(split[0].trim(), split[1].trim());
			}
		}

		String makeURL = accessObj.get("URL").getAsString();
		String param = "";

		// Params "a=1;b=2" become "/?a=1&b=2", which is appended to the URL.
		if (!accessObj.get("params").isJsonNull())
			param = "/?" + accessObj.get("params").getAsString().replace(";", "&");

		makeURL += param;
		System.out.println(makeURL);
		LOGGER.info("GGGGGGGGGGEEEEEEEEt RRRRRRRequest :: --> "+makeURL);
		LOGGER.info("=========================HEADERs==========================");
		LOGGER.info(headers);
		Response response = client
				.target(makeURL)
				.request()
				.headers(headerMap)
				.get();

		result = new JsonObject(); 
		result.addProperty("responseCode", response.getStatus());   
		LOGGER.info("GGGGGGGGGGGGet response STATUS :: "+response.getStatus());

		body = response.readEntity(String.class);
		result.add("responseBody", new JsonParser().parse(body));
		response.close();

		return result;
	}
}
