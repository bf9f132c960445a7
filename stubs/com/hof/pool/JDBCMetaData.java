package com.hof.pool;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the reporting host's API (the host is not rebuilt here): the connection form that a data source declares.
 */
public class JDBCMetaData {

	private Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

	// Declares a field of the form; choices, where given, are the values it offers
	protected void addParameter(String name, String... choices) {
		parameters.put(name, Arrays.asList(choices));
	}

	public Map<String, List<String>> getParameters() {
		return parameters;
	}
}
