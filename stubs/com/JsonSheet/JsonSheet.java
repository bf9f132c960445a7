package com.JsonSheet;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Replacement for the JsonSheet library, which no registry serves: own code, worked out from its caller JSource.autoRun.
 * It flattens a JSON text into a sheet. Row 0 holds one key per leaf value's path: "/" and the object keys joined by "/".
 * An array of objects adds no segment but gives one row per element, with the values outside it repeated on each;
 * an element of an array of plain values adds its index as the last segment. Each other row holds, in row 0's order,
 * a JsonPrimitive per value, or null where that row has none.
 */
public class JsonSheet {

	private String json;

	public JsonSheet(String json) {
		this.json = json;
	}

	public List<Object[]> jsonToSheet() {
		List<Map<String, JsonPrimitive>> rows = flatten(JsonParser.parseString(json), "");
		Set<String> keys = new LinkedHashSet<String>();
		for (Map<String, JsonPrimitive> row : rows) {
			keys.addAll(row.keySet());
		}
		List<Object[]> sheet = new ArrayList<Object[]>();
		sheet.add(keys.toArray());
		for (Map<String, JsonPrimitive> row : rows) {
			Object[] values = new Object[keys.size()];
			int i = 0;
			for (String key : keys) {
				values[i++] = row.get(key);
			}
			sheet.add(values);
		}
		return sheet;
	}

	// The rows under one element, each a map from a leaf's path to its value
	private List<Map<String, JsonPrimitive>> flatten(JsonElement element, String path) {
		List<Map<String, JsonPrimitive>> rows = new ArrayList<Map<String, JsonPrimitive>>();
		if (element.isJsonObject()) {
			rows.add(new LinkedHashMap<String, JsonPrimitive>());
			for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
				rows = join(rows, flatten(member.getValue(), path + "/" + member.getKey()));
			}
		} else if (element.isJsonArray()) {
			Map<String, JsonPrimitive> plain = new LinkedHashMap<String, JsonPrimitive>();
			int index = 0;
			for (JsonElement item : element.getAsJsonArray()) {
				if (item.isJsonObject() || item.isJsonArray()) {
					rows.addAll(flatten(item, path));
				} else {
					plain.put(path + "/" + index, item.isJsonNull() ? null : item.getAsJsonPrimitive());
				}
				index++;
			}
			if (!plain.isEmpty() || rows.isEmpty()) {
				rows.add(plain);
			}
		} else {
			Map<String, JsonPrimitive> leaf = new LinkedHashMap<String, JsonPrimitive>();
			leaf.put(path, element.isJsonNull() ? null : element.getAsJsonPrimitive());
			rows.add(leaf);
		}
		return rows;
	}

	// Each row of the first list joined with each row of the second
	private List<Map<String, JsonPrimitive>> join(List<Map<String, JsonPrimitive>> first, List<Map<String, JsonPrimitive>> second) {
		List<Map<String, JsonPrimitive>> rows = new ArrayList<Map<String, JsonPrimitive>>();
		for (Map<String, JsonPrimitive> a : first) {
			for (Map<String, JsonPrimitive> b : second) {
				Map<String, JsonPrimitive> row = new LinkedHashMap<String, JsonPrimitive>(a);
				row.putAll(b);
				rows.add(row);
			}
		}
		return rows;
	}
}
