package yf.json.connector;

import com.hof.mi.thirdparty.interfaces.AbstractDataSet;
import com.hof.mi.thirdparty.interfaces.ColumnMetaData;
import com.hof.mi.thirdparty.interfaces.FilterData;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Does the host's part in the tests: sets the connection form, serves jpaths where the endpoint setting points,
 * and reads the data set back by column name.
 */
class HostSupport {

	// Writes a jpath for CID where the jpath endpoint setting points
	static void jpath(String cid, String names, String paths, String types, String subs) throws Exception {
		Path dir = Paths.get(URI.create(System.getProperty("yf.json.jpathEndpoint")));
		Files.createDirectories(dir);
		Files.writeString(dir.resolve(cid + ".yfjp"), "{\"col_name\":[" + names + "],\"col_path\":[" + paths
				+ "],\"col_type\":[" + types + "],\"sub_type\":[" + subs + "]}");
	}

	// A data source with the form's values set as attributes, as "name", "value", ...
	static JSource source(String... form) {
		JSource source = new JSource();
		for (int i = 0; i < form.length; i += 2) {
			source.setAttribute(form[i], form[i + 1]);
		}
		return source;
	}

	static AbstractDataSet dataSet(JSource source) {
		return source.getDataSets().get(0);
	}

	// The rows of the data set, each a map from column name to value
	static List<Map<String, Object>> rows(JSource source) {
		AbstractDataSet dataSet = dataSet(source);
		List<ColumnMetaData> columns = dataSet.getColumns();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object[] values : dataSet.execute(columns, new ArrayList<FilterData>())) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < columns.size(); i++) {
				row.put(columns.get(i).getColumnName(), values[i]);
			}
			rows.add(row);
		}
		return rows;
	}
}
