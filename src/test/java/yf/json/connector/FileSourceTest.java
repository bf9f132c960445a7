package yf.json.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hof.mi.thirdparty.interfaces.ColumnMetaData;
import com.hof.mi.thirdparty.interfaces.DataType;
import com.hof.mi.thirdparty.interfaces.ScheduleDefinition;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSourceTest {

	@TempDir
	Path dir;

	private JSource load(String cid, String json) throws Exception {
		Path file = dir.resolve(cid + ".json");
		Files.writeString(file, json);
		JSource source = HostSupport.source("CID", cid, "Fmode", "File", "JsonPath", file.toUri().toString());
		assertNull(source.testConnection().get("ERROR"));
		return source;
	}

	@Test
	void sampleLoadsThroughTestConnection() throws Exception {
		Path jpaths = Paths.get(URI.create(System.getProperty("yf.json.jpathEndpoint")));
		Files.createDirectories(jpaths);
		Files.copy(Paths.get("stubs/example/SAMPLE.yfjp"), jpaths.resolve("SAMPLE.yfjp"), StandardCopyOption.REPLACE_EXISTING);
		JSource source = HostSupport.source("CID", "SAMPLE", "Fmode", "File",
				"JsonPath", Paths.get("stubs/example/records.json").toUri().toString());
		assertNull(source.testConnection().get("ERROR"));

		List<Map<String, Object>> rows = HostSupport.rows(source);
		assertEquals(3, rows.size());
		assertEquals("North gate", rows.get(0).get("name"));
		assertEquals(1234L, rows.get(0).get("visitors"));
		assertEquals("POINT(144.9631 -37.8136)", rows.get(0).get("coords"));
		assertEquals("JSON DATA", HostSupport.dataSet(source).getDataSetName());
	}

	@Test
	void connectionFormDeclaresEachAttributeRead() {
		JSource source = new JSource();
		assertEquals("JSON DATA SOURCE", source.getDataSourceName());
		Map<String, List<String>> form = source.getDataSourceMetaData().getParameters();
		assertEquals(List.of("CID", "Fmode", "JsonPath", "Smode", "Amode", "Fserver", "Fpath", "Fuser", "Fpass", "Dpath",
				"Fthres", "Headers", "Params", "EndURL"), List.copyOf(form.keySet()));
		assertEquals(List.of("File", "FTP", "sFTP", "REST API"), form.get("Fmode"));
		assertEquals(List.of("Password", "Private_Key"), form.get("Amode"));
	}

	@Test
	void scheduledRefreshRereadsTheFile() throws Exception {
		HostSupport.jpath("REREAD", "\"name\"", "\"$[*]['name']\"", "\"TEXT\"", "\"\"");
		JSource source = load("REREAD", "[{\"name\":\"old\"}]");
		ScheduleDefinition schedule = source.getScheduleDefinition();
		assertEquals(ScheduleDefinition.FrequencyTypeCode.MINUTES, schedule.getFrequencyTypeCode());
		assertEquals(5, schedule.getFrequencyUnit());

		Files.writeString(dir.resolve("REREAD.json"), "[{\"name\":\"new\"},{\"name\":\"newer\"}]");
		source.autoRun();
		List<Map<String, Object>> rows = HostSupport.rows(source);
		assertEquals(List.of("new", "newer"), List.of(rows.get(0).get("name"), rows.get(1).get("name")));
	}

	@Test
	void executeConvertsEachType() throws Exception {
		HostSupport.jpath("TYPES", "\"i\",\"n\",\"d\",\"md\",\"s\",\"ms\",\"b\",\"p\",\"t\"",
				"\"$[*]['i']\",\"$[*]['n']\",\"$[*]['d']\",\"$[*]['md']\",\"$[*]['s']\",\"$[*]['ms']\",\"$[*]['b']\",\"$[*]['p']\",\"$[*]['t']\"",
				"\"INTEGER\",\"NUMERIC\",\"DATE\",\"DATE\",\"DATE\",\"DATE\",\"BOOLEAN\",\"TEXT\",\"TEXT\"",
				"\"\",\"\",\"dd/MM/yyyy\",\"MMM d, yyyy\",\"X\",\"x\",\"\",\"POINT1\",\"\"");
		JSource source = load("TYPES", "[{\"i\":\"1,234.7\",\"n\":\"$1,234.50\",\"d\":\"14/03/2026\",\"md\":\"Mar 14, 2026\",\"s\":86400,"
				+ "\"ms\":172800000,\"b\":\"TRUE\",\"p\":[1.5,-2.25],\"t\":7},"
				+ "{\"i\":\"many\",\"n\":\"none\",\"d\":\"soon\",\"s\":\"later\",\"ms\":null,\"b\":false,\"t\":\"x\"},"
				+ "{\"i\":12345678,\"n\":12345678.5}]");

		List<Map<String, Object>> rows = HostSupport.rows(source);
		Map<String, Object> good = rows.get(0);
		assertEquals(1234L, good.get("i"));
		assertEquals(1234.5, good.get("n"));
		assertEquals(Date.valueOf("2026-03-14"), good.get("d"));
		assertEquals(Date.valueOf("2026-03-14"), good.get("md"));
		assertEquals(86400000L, ((Date) good.get("s")).getTime());
		assertEquals(172800000L, ((Date) good.get("ms")).getTime());
		assertEquals(true, good.get("b"));
		assertEquals("POINT(1.5 -2.25)", good.get("p"));
		assertEquals("7.0", good.get("t"));

		Map<String, Object> bad = rows.get(1);
		assertNull(bad.get("i"));
		assertNull(bad.get("n"));
		assertNull(bad.get("d"));
		assertNull(bad.get("s"));
		assertNull(bad.get("ms"));
		assertEquals(false, bad.get("b"));

		// numbers of 10^7 and more keep their digits
		assertEquals(12345678L, rows.get(2).get("i"));
		assertEquals(12345678.5, rows.get(2).get("n"));
	}

	@Test
	void coordinatePairBecomesOneTextColumn() throws Exception {
		HostSupport.jpath("COORDS", "\"name\",\"coords\"", "\"$['data'][*]['name']\",\"$['data'][*]['coords']\"",
				"\"TEXT\",\"NUMERIC\"", "\"\",\"POINT1\"");
		JSource source = load("COORDS", "{\"data\":[{\"name\":\"a\",\"coords\":[1,2]}]}");

		List<ColumnMetaData> columns = HostSupport.dataSet(source).getColumns();
		assertEquals(2, columns.size());
		assertTrue(columns.contains(new ColumnMetaData("coords", DataType.TEXT)));
		assertTrue(columns.contains(new ColumnMetaData("name", DataType.TEXT)));
	}

	@Test
	void nestedArraysPlainArraysAndMissingValuesFlatten() throws Exception {
		HostSupport.jpath("NEST", "\"store\",\"id\",\"sku\",\"tags\",\"note\"",
				"\"$['store']\",\"$['orders'][*]['id']\",\"$['orders'][*]['items'][*]['sku']\",\"$['orders'][*]['tags']\",\"$['orders'][*]['note']\"",
				"\"TEXT\",\"INTEGER\",\"TEXT\",\"TEXT\",\"TEXT\"", "\"\",\"\",\"\",\"\",\"\"");
		JSource source = load("NEST", "{\"store\":\"s1\",\"orders\":["
				+ "{\"id\":1,\"note\":\"gift\",\"tags\":[\"x\",\"y\"],\"items\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]},"
				+ "{\"id\":2,\"tags\":[\"z\"],\"items\":[{\"sku\":\"c\"}]}]}");

		List<Map<String, Object>> rows = HostSupport.rows(source);
		assertEquals(3, rows.size());
		assertEquals(List.of(1L, 1L, 2L), List.of(rows.get(0).get("id"), rows.get(1).get("id"), rows.get(2).get("id")));
		assertEquals(List.of("a", "b", "c"), List.of(rows.get(0).get("sku"), rows.get(1).get("sku"), rows.get(2).get("sku")));
		assertEquals("s1", rows.get(2).get("store"));
		assertEquals("x", rows.get(0).get("tags"));
		assertEquals("y", rows.get(0).get("tags1"));
		assertEquals("gift", rows.get(1).get("note"));
		assertNull(rows.get(2).get("note"));
		assertNull(rows.get(2).get("tags1"));
	}

	@Test
	void connectionErrors() throws Exception {
		JSource noJpath = HostSupport.source("CID", "NO-SUCH-JPATH", "Fmode", "File",
				"JsonPath", Paths.get("stubs/example/records.json").toUri().toString());
		assertEquals("Generate Jpath First", noJpath.testConnection().get("ERROR"));

		HostSupport.jpath("ERR", "\"name\"", "\"$[*]['name']\"", "\"TEXT\"", "\"\"");
		assertEquals("File Error : URL NOT WORKING",
				HostSupport.source("CID", "ERR", "Fmode", "File", "JsonPath", "").testConnection().get("ERROR"));
		assertEquals("File Error : URL NOT WORKING", HostSupport.source("CID", "ERR", "Fmode", "File",
				"JsonPath", dir.resolve("missing.json").toUri().toString()).testConnection().get("ERROR"));
		assertFalse(new Validator().isValidJpath("{\"col_name\":[],\"col_path\":[]}"));
	}
}
