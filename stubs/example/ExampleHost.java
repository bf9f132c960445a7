package example;

import com.hof.mi.thirdparty.interfaces.AbstractDataSet;
import com.hof.mi.thirdparty.interfaces.ColumnMetaData;
import com.hof.mi.thirdparty.interfaces.FilterData;
import com.hof.mi.thirdparty.interfaces.ScheduleDefinition;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import yf.json.connector.JSource;
import yf.json.connector.Video;
import yf.json.connector.VideoTutorials;

/*
 * The example host: a stand-in that does the reporting host's part, and no more (the host is not rebuilt here).
 * Given a properties file of connection-form values, it sets them as the data source's attributes, tests the
 * connection, runs the scheduled refresh once and prints each data set's columns and rows.
 * Given source names instead, it lists their tutorial videos.
 */
public class ExampleHost {

	public static void main(String[] args) throws Exception {
		if (!args[0].endsWith(".properties")) {
			listVideos(String.join(";", args));
			return;
		}
		Properties form = new Properties();
		try (Reader in = new FileReader(args[0])) {
			form.load(in);
		}

		JSource source = new JSource();
		System.out.println(source.getDataSourceName());
		for (String name : source.getDataSourceMetaData().getParameters().keySet()) {
			if (form.getProperty(name) != null) {
				source.setAttribute(name, form.getProperty(name));
			}
		}
		Map<String, Object> result = source.testConnection();
		if (result.get("ERROR") != null) {
			System.out.println("ERROR: " + result.get("ERROR"));
			return;
		}

		ScheduleDefinition schedule = source.getScheduleDefinition();
		System.out.println("Scheduled refresh, every " + schedule.getFrequencyUnit() + " " + schedule.getFrequencyTypeCode());
		source.autoRun();

		for (AbstractDataSet dataSet : source.getDataSets()) {
			System.out.println("Data set: " + dataSet.getDataSetName());
			List<ColumnMetaData> columns = dataSet.getColumns();
			for (ColumnMetaData column : columns) {
				System.out.println("  column " + column.getColumnName() + " : " + column.getColumnType());
			}
			for (Object[] row : dataSet.execute(columns, new ArrayList<FilterData>())) {
				System.out.println("  row " + Arrays.toString(row));
			}
		}
	}

	private static void listVideos(String names) {
		VideoTutorials tutorials = new VideoTutorials(names);
		if (tutorials.getErrorMessage() != null) {
			System.out.println("ERROR: " + tutorials.getErrorMessage());
			return;
		}
		for (Video video : tutorials.getVideos()) {
			System.out.println(video.getVideoOrder() + " " + video.getVideoName() + " " + video.getEmbeddingString(560, 315));
		}
	}
}
