/*
 * Exposes JSON fetched from a URL, an FTP or sFTP directory, or a REST endpoint as one dataset
 * with typed columns. testConnection checks the attributes, downloads a column-definition
 * document, stores the settings as blobs and starts autoRun, which the static autoLock flag limits
 * to one run at a time. autoRun flattens the JSON with JFlat, maps header paths to the defined
 * columns, and saves the rows (JDATA) and the column names, types and sub-types (KEYSET, KEYDATA,
 * KEYSUBDATA) as toString text. getColumns and execute parse those blobs back into column metadata
 * and a typed value grid, while FTP and sFTP runs keep FLIST and TIMESTAMP so later runs fetch
 * only new or newer files and append their rows.
 */
package yf.json.connector;

import com.github.opendevl.JFlat;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hof.mi.thirdparty.interfaces.AbstractDataSet;
import com.hof.mi.thirdparty.interfaces.AbstractDataSource;
import com.hof.mi.thirdparty.interfaces.ColumnMetaData;
import com.hof.mi.thirdparty.interfaces.DataType;
import com.hof.mi.thirdparty.interfaces.FilterData;
import com.hof.mi.thirdparty.interfaces.FilterMetaData;
import com.hof.mi.thirdparty.interfaces.ScheduleDefinition;
import com.hof.pool.JDBCMetaData;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Each instance has its own fileList, but autoLock and the FTP limit are static, so a setting made
 * through one instance changes the limit seen by every other instance in the JVM.
 */
public class JSource extends AbstractDataSource {
	
	// 1 enables debug output
	static int debugMode = 0;
	
	/**
	 * Names of remote files already handled. The FTP and sFTP runs rebuild it from the FLIST blob,
	 * add the name of every entry in the download directory and save it back. A name in it is
	 * skipped on later runs unless the remote file is newer than TIMESTAMP, and in Delete mode
	 * every name in it is removed from the server.
	 */
	Set<String> fileList = new HashSet<String>();
	
	/**
	 * Run flag shared by all instances in the JVM: 1 while an autoRun is in progress, 0 otherwise.
	 * It is set under the class lock at the start of autoRun and cleared at the end, and
	 * testConnection only starts autoRun when it reads 0.
	 */
	static volatile int autoLock = 0;
	/**
	 * Cap on files downloaded in one incremental FTP or sFTP run, one where TIMESTAMP already
	 * exists. testConnection sets it from the Fthres attribute and then to 5 before the run it
	 * triggers; autoRun reloads it from the Fthres blob after its download loop, so the 5 bounds
	 * only that run's downloads.
	 */
	static int ftpThres = 50;
	/**
	 * Text form of the limit, saved as the Fthres blob; it changes only when the Fthres attribute
	 * parses as an integer.
	 */
	static String Fthres = "50";
	
  /**
  * Gets the name of the data source.
  * @return String name of the data source.
  */
	public String getDataSourceName() {
		return "JSON DATA SOURCE";
	}

  /**
  * Yellowfin will execute the data source over the periods defined in the 
  * ScheduleDefinition object.
  * @return ScheduleDefinition object.
  */
	public ScheduleDefinition getScheduleDefinition() {
		// Both branches ask for a run every 5 minutes, so the value of autoLock does not change
		// the schedule.
		if (autoLock != 0) {
			return new ScheduleDefinition(ScheduleDefinition.FrequencyTypeCode.MINUTES, null, 5);
		} else {
			return new ScheduleDefinition(ScheduleDefinition.FrequencyTypeCode.MINUTES, null, 5);
		}
	}
	
	
	
	
		
	 /**
  	* Gets a list of the datasets that this data source offers.
	* @return List of AbstractDataSet objects.
	*/
	@Override
	public List<AbstractDataSet> getDataSets() {
		// Only one dataset is offered, and it is built anew on each call.
		List<AbstractDataSet> p=new ArrayList<AbstractDataSet>();
		p.add(jsonDataSet());
			
		return p;
	}
	
	
	
	
	
	/**
	 * Returns an anonymous dataset that holds no data of its own: its columns and rows come from
	 * the KEYSET, KEYDATA, KEYSUBDATA and JDATA blobs, so they reflect the last autoRun that saved
	 * them.
	 */
	private AbstractDataSet jsonDataSet(){
		AbstractDataSet simpleDataSet = new AbstractDataSet() {

			@Override
			public ArrayList<FilterMetaData> getFilters() {
				return null;
			}

			public String getDataSetName() {
				return "JSON DATA";
			}

			//  Builds the column meta-data from the stored keys and their types
			@Override
			public ArrayList<ColumnMetaData> getColumns() {
				
				if(debugMode==1){
					System.out.println("__\n\n ADDING COLUMN META-DATA \n\n__");
				}
				
				ArrayList<ColumnMetaData> cm = new ArrayList<ColumnMetaData>();
				// KEYSET holds Set.toString text such as "[name, city]"; splitting on commas gives
				// "[name" and " city]", whose brackets and spaces are removed in the loop below.
				List<String> keyList = new ArrayList<String>(Arrays.asList(new String(loadBlob("KEYSET")).split(",")));
				
				String KEYDATA = new String(loadBlob("KEYDATA"));
				HashMap<String, String> kd = new HashMap<String, String>();
				// KEYDATA holds HashMap.toString text of column name to type. For "{name=TEXT,
				// age=INTEGER}" this split gives ["", "name", "TEXT", " age", "INTEGER"]: the
				// opening brace leaves an empty first piece, hence j starts at 1 and reads pairs
				// (1,2) and (3,4); the closing brace leaves only a trailing empty piece, which
				// split drops. Names and types must contain no braces, = or commas, or the pairs
				// shift.
				Pattern p = Pattern.compile("[\\{\\}\\=\\,]++");
				String[] split = p.split(KEYDATA);
				for (int j = 1; j + 2 <= split.length; j+=2) {
					kd.put(split[j].trim(), split[j+1].trim());
					if(debugMode==1){
						System.out.println(split[j].trim()+">>>>>>>>>>>>"+split[j+1].trim());
					}
				}
				
				String KEYSUBDATA = new String(loadBlob("KEYSUBDATA"));
				HashMap<String, String> dd = new HashMap<String, String>();
				// KEYSUBDATA values can be date patterns containing commas, so this pattern splits
				// on ", " only when the text after it looks like the next "key=". For "{d=EEE, dd
				// MMM, n=NONE}" it gives ["", "d", "EEE, dd MMM", "n", "NONE"], keeping the
				// pattern whole; the same (1,2), (3,4) pairing then maps each column to its
				// sub-type.
				Pattern q = Pattern.compile("^\\{|\\}$|=|, (?=[^,=]+=)");
				String[] _split = q.split(KEYSUBDATA);
				for (int j = 1; j + 2 <= _split.length; j+=2) {
					dd.put(_split[j].trim(), _split[j+1].trim());
					if(debugMode==1){
						System.out.println(_split[j].trim()+"<<<<<<<<<<"+_split[j+1].trim());
					}
				}
				

				// Each stored key becomes one column. Keys whose sub-type is POINT1, POINT2, LAT
				// or LONG are halves of a coordinate pair and lose one trailing digit, so "loc"
				// and "loc1" both become a TEXT column "loc" that execute fills from both values;
				// "loc12" would become "loc1".
				for (String j : keyList) {
					String key = j.replace("[", "").replace("]", "").trim();
					if(dd.get(key)!=null){
						if(dd.get(key).equals("POINT1") || dd.get(key).equals("POINT2") || dd.get(key).equals("LAT") || dd.get(key).equals("LONG")){
							System.out.println(dd.get(key));
							String cdKey = key.replaceAll("\\d$","");
							if(debugMode==1){
								System.out.println("Keys Replacing");
								System.out.println(key+">>>>>>>>>"+cdKey);
							}
							// The contains test is what stops the second half of a pair from
							// adding "loc" again; it depends on ColumnMetaData equality matching
							// two entries with the same name and type.
							if(!cm.contains(new ColumnMetaData(cdKey,DataType.valueOf("TEXT")))){
								if(debugMode==1){
									System.out.println("column added");
									System.out.println(key+">>>>>>>>>"+cdKey);
								}
								cm.add(new ColumnMetaData(cdKey,DataType.valueOf("TEXT")));
							}
						}else{
							if(debugMode==1){
								System.out.println("Keys dupe checking failed");
								System.out.println(key+">>>>>>>>>"+key);
							}
							// Keys with a sub-type that is not a coordinate part keep their name
							// and take the type saved in KEYDATA; that text must be a DataType
							// name such as TEXT, INTEGER or NUMERIC.
							cm.add(new ColumnMetaData(key,DataType.valueOf(kd.get(key))));
						}
					}else{
						System.out.println(key);
						// Keys with no sub-type entry are added the same way, with their type
						// taken from KEYDATA.
						cm.add(new ColumnMetaData(key,DataType.valueOf(kd.get(key))));
					}
					
					
				}
				
				if(debugMode==1){
					for(ColumnMetaData o : cm){
						System.out.println(o.getColumnName()+">>>>"+o.getColumnType());
					}
				}
				return cm;
			}

			
			//  Column Type Based Value Filling Below
			public Object[][] execute(List<ColumnMetaData> columns, List<FilterData> filters) {
				// FilterA is accepted as an Integer or as numeric text; a missing or unparsable
				// value leaves p at 0.
				FilterData filter = findFilter("FilterA",filters);
				int p = 0;
				
				if (filter != null && filter.getFilterValue() != null) {
					if (filter.getFilterValue() instanceof Integer) {
						p = (Integer) filter.getFilterValue();
						} else {
							try {
								p = Integer.parseInt((String) filter.getFilterValue());
								} catch (Exception e) {} // unparsable values are ignored
							}
				}
				
				// JDATA is {"JSParser":[row, ...]} where each row maps column names to string
				// values. It is parsed twice: with Gson for the row count and with JsonPath for
				// reading each cell by path.
				String jsonData = new String(loadBlob("JDATA"));
				
				JsonElement preJson = new JsonParser().parse(jsonData);
				JsonObject rootObj = preJson.getAsJsonObject();
				
				// DEFAULT_PATH_LEAF_TO_NULL makes a column missing from a row read as null, and
				// SUPPRESS_EXCEPTIONS makes other path errors return null instead of throwing;
				// either null then fails on toString below, and the cell becomes null.
				Configuration conf = Configuration.defaultConfiguration()
				            .addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL)
				            .addOptions(Option.SUPPRESS_EXCEPTIONS);
				
				
				
				DocumentContext jsonDoc = JsonPath.using(conf).parse(jsonData);
				
				
				// Unlike in getColumns, kd here maps each column to its sub-type from KEYSUBDATA
				// (a date pattern, POINT1, POINT2, LAT, LONG or NONE), parsed with the same
				// comma-tolerant split.
				List<String> keyList = new ArrayList<String>(Arrays.asList(new String(loadBlob("KEYSET")).split(",")));
				String KEYSUBDATA = new String(loadBlob("KEYSUBDATA"));
				HashMap<String, String> kd = new HashMap<String, String>();
				Pattern q = Pattern.compile("^\\{|\\}$|=|, (?=[^,=]+=)");
				String[] split = q.split(KEYSUBDATA);
				for (int j = 1; j + 2 <= split.length; j+=2) {
					kd.put(split[j].trim(), split[j+1].trim());
				}
				
				
				// One output row per JSParser entry and one cell per requested column, in the
				// order the columns were requested.
				Object[][] data = new Object[rootObj.getAsJsonArray("JSParser").size()][columns.size()];
				
				for(int i=0; i < rootObj.getAsJsonArray("JSParser").size(); i++){
					for(int j=0; j < columns.size(); j++){
						try{
							String colName = columns.get(j).getColumnName();
							DataType type = columns.get(j).getColumnType() ;
							
							// The bracket-quoted name lets columns with spaces or dots be read,
							// e.g. $.JSParser[3].['unit price'] for the fourth row.
							Object val = jsonDoc.read("$.JSParser[" + i + "].['" + colName + "']");
							if(debugMode==1){
								System.out.println(" >>>>>> = " + val);
							}
							if(type.toString().equals("INTEGER")){
								// INTEGER drops everything from the first dot, then every
								// character except digits and minus signs, and parses and rounds
								// the rest to a Long. "1,234.56" becomes "1,234", then "1234",
								// giving 1234; a value with no digits fails to parse and the cell
								// becomes null.
								Double temp = Double.parseDouble(val.toString().replaceAll("\\..*","").replaceAll("[^0-9-]+", ""));
								data[i][j] = Math.round(temp);
							}else if(type.toString().equals("NUMERIC")){
								// NUMERIC keeps digits, dots and minus signs, so "$1,234.5"
								// becomes 1234.5 as a Double.
								data[i][j] =  Double.parseDouble(val.toString().replaceAll("[^0-9.-]+", ""));
							}else if(type.toString().equals("TEXT")){
								
								// Coordinate columns read the first half under the merged name and
								// the second under that name plus "1": loc = 10.5 and loc1 = 20.25
								// yield "POINT(10.5 20.25)". A TEXT column with no sub-type entry
								// throws at this test and ends up null.
								if(kd.get(colName).equals("POINT1") || kd.get(colName).equals("POINT2") || kd.get(colName).equals("LAT") || kd.get(colName).equals("LONG")){
									if(debugMode==1){
										System.out.println(kd.get(colName)+" ===if=== "+colName);
									}
									if(debugMode==1){
										System.out.println(rootObj.getAsJsonArray("JSParser").toString());
										System.out.println(" ==path== $.JSParser[" + i + "].['" + colName+ "'] ==path1== $.JSParser[" + i + "].['" + colName+ "1']");
									}
									data[i][j] = "POINT(" + val.toString() + " " + jsonDoc.read("$.JSParser[" + i + "].['" + colName+ "1']") + ")";
								}else{
									if(debugMode==1){
										System.out.println(kd.get(colName)+" ===else=== "+colName);
									}
									data[i][j] =  val.toString();
								}
							}else if(type.toString().equals("DATE")){
								// DATE columns take the sub-type as the date format; "X" and "x"
								// mean a numeric epoch value instead of a pattern.
								String dF = kd.get(colName);
								if(dF.equals("x")||dF.equals("X")){
									// Epoch time: "X" in seconds, "x" in milliseconds
									long u_sec = 0;
									Double dd  = Double.parseDouble(val.toString());
									if(dF.equals("X")){
										// Seconds are rounded before scaling, so X with 12.6 gives
										// 13 × 1000 = 13000 ms, while x uses the rounded value
										// directly as milliseconds.
										u_sec = Math.round(dd)*1000;
									}else if(dF.equals("x")){
										u_sec = Math.round(dd);
									}
									
									java.sql.Date date = new java.sql.Date(u_sec);
									data[i][j] =  date;
								}else{
									// Any other sub-type is a SimpleDateFormat pattern applied in
									// the JVM default time zone; text that does not match throws
									// and leaves the cell null, and a DATE column whose sub-type
									// is NONE throws on the pattern itself.
									DateFormat dateFormater = new SimpleDateFormat(dF);
									java.sql.Date date = new java.sql.Date(dateFormater.parse(val.toString()).getTime()); 
									data[i][j] =  date;
								}
							}else if(type.toString().equals("BOOLEAN")){
								// Only "true" in any letter case gives true; any other text gives
								// false.
								data[i][j] =  Boolean.parseBoolean(val.toString());
							}else{
								data[i][j]=null;
							}
						}catch(Exception ex){
							if(debugMode==1){
								ex.printStackTrace();
							}
							data[i][j] = null;
						}	
					}
				}
				return data;
			}
				
				
			public boolean getAllowsDuplicateColumns() {
				return false;
			}

			public boolean getAllowsAggregateColumns() {
				return false;
			}
		};
		return simpleDataSet;
	}

	
	
	
	/**
	 * Returns the meta-data of this data source.
	 * @return JDBCMetaData object.
	 */
	public JDBCMetaData getDataSourceMetaData() {
		return new JMeta();
	}
	
	
	
	/**
	 * No authentication is required, so this always succeeds.
	 * @return Indication of authentication success.
	 */
	public boolean authenticate() {
		return true;
	}
	
	
	
	
	
	/**
	 * Nothing to disconnect.
	 */
	public void disconnect() {}

	
	
	
	/**
	 * Validates the entered connection details, stores them and triggers a first run.
	 * @return Error messages for the user under the key "ERROR".
	 */
	public Map<String,Object> testConnection() {
		
		// p collects messages under the single key "ERROR", so each later failure overwrites the
		// earlier one and only the last recorded message reaches the user.
		Validator jV = new Validator();
		Map<String,Object> p=new HashMap<String,Object>();
		String Jpath = "";
		String Fmode = "";
		
		
		try{
			try{
				// The column-definition document is read as text from jpathEndpoint followed by
				// the CID attribute and ".yfjp"; if the download fails, Jpath stays the empty
				// string.
				URL url = new URL(jpathEndpoint + getAttribute("CID") + ".yfjp");
				Jpath = IOUtils.toString(url);
			}catch(Exception e){
				p.put("ERROR", "Use Jdesigner to create valid jpath");
			}
			
			// Fmode selects the branch below: "File", "FTP", "sFTP" or "REST API"; any other value
			// saves nothing and starts no run.
			Fmode = (String)getAttribute("Fmode");
		}catch(Exception e){
			p.put("ERROR", "Fill up all the details");
		}
		
		try{
			if (!jV.isValidJpath(Jpath)) {
				p.put("ERROR", "Invalid Jpath");
			}
		}catch(Exception e){
			p.put("ERROR", "Generate Jpath First");
		}
		
		
		
		
		
		// Jpath starts as "" and Fmode is null when the attribute cast yields null, so only a
		// non-null mode reaches the branches.
		if(Jpath!=null && Fmode!=null){
			if(Fmode.equals("File")){
				String JsonPath = "";
				
				try{
					JsonPath = (String)getAttribute("JsonPath");
				}catch(Exception e){
					p.put("ERROR", "Fill up all the File details");
				}
				
				// Both URL checks run even if the first fails, and the second message then
				// replaces the first.
				if (!jV.isValidURL(JsonPath)) {
					p.put("ERROR", "File Error : Invalid URL");
				}
				
				if (!jV.isWorkingURL(JsonPath)) {
					p.put("ERROR", "File Error : URL NOT WORKING");
				}
				
				// The saves are chained with &&, so a failed save skips the remaining saves and
				// the run, and autoRun is started only when no run holds autoLock.
				if(saveBlob("JPATH", Jpath.getBytes()) && saveBlob("JSONPATH", JsonPath.getBytes()) && saveBlob("Fmode", Fmode.getBytes()) && autoLock ==0){
					autoRun();
				}
			}else if(Fmode.equals("FTP")){
				
				String Smode = "";
				String Fserver = "";
				String Fpath = "";
				String Fuser = "";
				String Fpass = "";
				String Dpath = "";
				
				try{
					Smode = (String)getAttribute("Smode");
					Fserver = (String)getAttribute("Fserver");
					Fpath = (String)getAttribute("Fpath");
					Fuser = (String)getAttribute("Fuser");
					Fpass = (String)getAttribute("Fpass");
					Dpath = (String)getAttribute("Dpath");
					try{
						// The limit is assigned only after it parses, so a non-numeric Fthres
						// keeps the previous ftpThres and Fthres and only records an error.
						ftpThres = Integer.parseInt((String)getAttribute("Fthres"));
						Fthres = (String)getAttribute("Fthres");
					}catch(Exception e){
						p.put("ERROR", "sFTP Error : Invalid Limit");
					}
					
				}catch(Exception e){
					p.put("ERROR", "FTP Error : Fill all the details first");
				}
				
				
				// The connection check uses the values read above; any field after one that failed
				// to read is still the empty string it started as.
				if(!jV.isWorkingFTP(Fserver,Fpath,Fuser,Fpass,Dpath)){
					p.put("ERROR", "FTP Error : Please validate setting");
				}
				
				if(saveBlob("JPATH", Jpath.getBytes()) && saveBlob("Fserver", Fserver.getBytes()) && saveBlob("Fpath", Fpath.getBytes()) && saveBlob("Fuser", Fuser.getBytes()) && saveBlob("Fpass", Fpass.getBytes()) && saveBlob("Fmode", Fmode.getBytes()) && saveBlob("Dpath", Dpath.getBytes()) && saveBlob("Smode", Smode.getBytes())  && saveBlob("Fthres", Fthres.getBytes()) && autoLock ==0 ){
					// The run started here downloads at most 5 files when TIMESTAMP already
					// exists; autoRun afterwards reloads the limit from the Fthres blob.
					ftpThres = 5;
					autoRun();
				}
			}else if(Fmode.equals("sFTP")){
				
				String Smode = "";
				String Amode = "";
				String Fserver = "";
				String Fpath = "";
				String Fuser = "";
				String Fpass = "";
				String Dpath = "";
				
				try{
					Smode = (String)getAttribute("Smode");
					Amode = (String)getAttribute("Amode");
					Fserver = (String)getAttribute("Fserver");
					Fpath = (String)getAttribute("Fpath");
					Fuser = (String)getAttribute("Fuser");
					Fpass = (String)getAttribute("Fpass");
					Dpath = (String)getAttribute("Dpath");
					try{
						ftpThres = Integer.parseInt((String)getAttribute("Fthres"));
						Fthres = (String)getAttribute("Fthres");
					}catch(Exception e){
						p.put("ERROR", "sFTP Error : Invalid Limit");
					}
					
				}catch(Exception e){
					p.put("ERROR", "sFTP Error : Fill all the details first");
				}
			
				
				// sFTP also takes Amode: with "Password" Fpass is the password, with "Private_Key"
				// it is handed to JSch as the private-key file for the session.
				if(!jV.isWorkingsFTP(Fserver,Fpath,Amode,Fuser,Fpass,Dpath)){
					p.put("ERROR", "sFTP Error : Please validate setting");
				}
							
				
				if(saveBlob("JPATH", Jpath.getBytes()) && saveBlob("Fserver", Fserver.getBytes()) && saveBlob("Fpath", Fpath.getBytes()) && saveBlob("Fuser", Fuser.getBytes()) && saveBlob("Fpass", Fpass.getBytes()) && saveBlob("Fmode", Fmode.getBytes()) && saveBlob("Dpath", Dpath.getBytes()) && saveBlob("Smode", Smode.getBytes())  && saveBlob("Amode", Amode.getBytes())  && saveBlob("Fthres", Fthres.getBytes()) && autoLock ==0){
					ftpThres = 5;
					autoRun();
				}
			}else if(Fmode.equals("REST API")){
				
				String Headers = "";
				String Params = "";
				String EndURL = "";
				
				try{
					Headers = (String)getAttribute("Headers");
					Params = (String)getAttribute("Params");
					EndURL = (String)getAttribute("EndURL");
					
				}catch(Exception e){
					p.put("ERROR", "REST Error : Fill up all the REST details");
				}
				
				
				if (!jV.isWorkingREST(Headers, Params, EndURL)) {
					p.put("ERROR", "REST Error : REST Service Not Working");
				}
				
				// Absent headers or params are stored as empty blobs, which autoRun turns into
				// JSON nulls in the request.
				try{
					if(Headers==null){
						Headers="";
						try {
							saveBlob("Headers", Headers.getBytes());
						}catch (Exception e){
							if (debugMode == 1) {
								System.out.println("NULL Header Error");
							}
						}
					}else{
						saveBlob("Headers", Headers.getBytes());
					}
					if(Params==null){
						Params="";
						try{
							saveBlob("Params", Params.getBytes());
						}catch (Exception e){ }
					}else{
						saveBlob("Params", Params.getBytes());
					}
					
					// Headers and Params are saved before this chain, so they are stored even if a
					// later save in it fails.
					if(saveBlob("JPATH", Jpath.getBytes()) && saveBlob("EndURL", EndURL.getBytes()) && saveBlob("Fmode", Fmode.getBytes())  && autoLock ==0){
						System.out.println("autoLock : stats   :"+autoLock);
						autoRun();
					}
				}catch (Exception ex){
					if (debugMode == 1) {
						ex.printStackTrace();
					}
				}
			}	
			
			
		}else{
			p.put("ERROR", "Invalid Jpath or Filemode");
		}
			
		return p;
	}
	
	
	
	
	
	/**
	 * Compares canonical paths, which resolve "." and ".." segments and symbolic links, so a
	 * remote name like "../x" resolves outside the directory and yields false. The separator is
	 * appended first so that a directory /data/in does not accept /data/inbox/f, whose path also
	 * starts with "/data/in".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Read once when the class is initialised, so setting the yf.json.jpathEndpoint system
	 * property later has no effect.
	 */
	static String jpathEndpoint = System.getProperty("yf.json.jpathEndpoint", "http://designer.example/JDesigner/JDownload?fileName=");

	// Fetches the JSON from the configured source and flattens it into the stored blobs
	public boolean autoRun(){
		
		if(debugMode==1){
			System.out.println("\n\n\n__Auto running Test data source__\n\n\n");
			System.out.println("autoLock : stats   :"+autoLock);
		}
		boolean locked;
		// Check and set happen together under the class lock, so two concurrent callers cannot
		// both see 0 and both run.
		synchronized(JSource.class){
			locked = autoLock==0;
			autoLock=1;
		}
		if(locked){
		
		try{
			// A missing Fmode blob fails here and falls to the outer catch, after which LASTRUN is
			// still saved and autoLock cleared.
			String Fmode = new String(loadBlob("Fmode"));
			
			
			if(Fmode.equals("File")){
				String str = null;
				// On failure str stays null, and the error is printed only in debug mode.
				try{
					URL url = new URL( new String (loadBlob("JSONPATH") ) );
					str = IOUtils.toString(url);
					if(debugMode==1){
						System.out.println(str);
					}
				}catch (Exception ex){
					if(debugMode==1){
						ex.printStackTrace();
						System.out.println("Error Retriving the File from Inernet");
					}
				}
				if(debugMode==1){
					System.out.println(str);
				}
			
			
				Set<String> keySet = new HashSet<String> ();
				HashMap<String, String> key_data = new HashMap<String, String> ();
				HashMap<String, String> key_subData = new HashMap<String, String> ();
				//CREATION OF DATA MODEL USING JPATH
				JsonElement je = new JsonParser().parse(new String(loadBlob("JPATH")));
				JsonObject jp = je.getAsJsonObject();
							
				JsonArray col_name = jp.getAsJsonArray("col_name");
				JsonArray col_path = jp.getAsJsonArray("col_path");
				JsonArray col_type = jp.getAsJsonArray("col_type");
				JsonArray col_sub = jp.getAsJsonArray("sub_type");
				
				String[] filteredPaths = new String[col_name.size()];
				String[] filteredCols = new String[col_name.size()];
				String[] filteredTypes = new String[col_name.size()];
				String[] filteredSubs = new String[col_name.size()];
				
				int ctr=0;
				int ptr=0;
				for(JsonElement j : col_name){
					// toString keeps the JSON quotes, which the last replace removes. The replaces
					// turn a path into the slash form compared with sheet headers:
					// "$['items'][*]['price']" becomes "/items/price" and "$['a']['b']" becomes
					// "/a/b".
					String temp_cpath = col_path.get(ctr).toString();
					if(!j.isJsonNull()){
						
						temp_cpath = temp_cpath.replace("'", "");
						temp_cpath = temp_cpath.replace("$", "");
						temp_cpath = temp_cpath.replace("][*][", "/");
						temp_cpath = temp_cpath.replace("][", "/");
						temp_cpath = temp_cpath.replace("]", "");
						temp_cpath = temp_cpath.replace("[", "/");
						temp_cpath = temp_cpath.replace("/*", "");
						temp_cpath = temp_cpath.replace("\"", "");
						
						filteredPaths[ptr] = temp_cpath;
						filteredCols[ptr] = col_name.get(ctr).getAsString();
						filteredTypes[ptr] = col_type.get(ctr).getAsString();
						filteredSubs[ptr] = col_sub.get(ctr).getAsString();
						ptr++;
					}
					ctr++;
				}
				
				// Any exception during flattening is caught before the saves, so the previously
				// stored blobs stay as they were.
				try{
					JsonObject rootObj = new JsonObject();
					rootObj.add("JSParser", new JsonArray());
					// JFlat turns the JSON into rows of cells: the first row holds header paths,
					// the rest hold values. temp being null marks that first row, whose headers
					// are copied into keys; later rows are matched to columns by header position.
					JFlat jsonFlat = new JFlat(str);
					List<Object[]> json2csv = jsonFlat.json2Sheet().getJsonAsSheet();
					JsonObject temp=null;
					String[] keys = new String[json2csv.get(0).length];
					int i=0;
					for(Object[] o : json2csv){
						i=0;
						if(temp==null){
							for(Object t : o){
								keys[i]=t.toString();
								i++;
							}
							temp = new JsonObject();
						}else{
							i=0;
							 temp= new JsonObject();
							HashMap<String , Integer> kl = new HashMap<String , Integer>();
							for(Object t : o){
								// A header ending in "/digit" is an array element; dropping that
								// suffix lets "/tags/0" and "/tags/1" both match "/tags". Only one
								// trailing digit is removed, so "/tags/10" stays as it is and
								// matches no path.
								if( Arrays.asList(filteredPaths).contains(keys[i].replaceAll("/[0-9]$", ""))){
									int index = Arrays.asList(filteredPaths).indexOf(keys[i].replaceAll("/[0-9]$", ""));
									String Key = filteredCols[index];
									String Type = filteredTypes[index];
									String Sub = filteredSubs[index];
									// kl counts how often a column name occurs within this row:
									// the first match keeps the name and later ones get 1, 2, ...
									// appended, so three "tag" matches give tag, tag1 and tag2.
									// Each suffixed name also enters keySet and becomes its own
									// column; this is how a coordinate pair becomes loc and loc1.
									if(kl.containsKey(Key)){
										int val = kl.get(Key);
										val++;
										kl.put(Key,val);
										Key = Key+val;
									}else{
										kl.put(Key,0);
									}
									keySet.add(Key);
									key_data.put(Key, Type);
									
									if(Sub.equals("")){
										key_subData.put(Key, "NONE");
									}else{
										key_subData.put(Key, Sub);
									}
									
									// Empty cells become JSON null; other cells are JSON
									// primitives and are all stored as strings, numbers in plain
									// notation so 1E+3 is written as "1000". Typing is left to
									// execute.
									if(t==null){
										temp.add(Key,new JsonNull());
									}else{
										JsonPrimitive primitive = (JsonPrimitive) t;
										if(primitive.isString()){
											temp.addProperty(Key,primitive.getAsString());
										}else if(primitive.isNumber()){
											temp.addProperty(Key,primitive.getAsBigDecimal().toPlainString());
										}else{
											temp.addProperty(Key,t.toString());
										}
									}
								}
								i++;
							}
							// In this mode every data row is appended, including rows with no
							// matched column, which become {}.
							rootObj.getAsJsonArray("JSParser").add(temp);
						}
						
					}
					// These replace the previous blobs entirely. KEYSET is Set.toString text like
					// "[a, b]" and the two maps are HashMap.toString text like "{a=TEXT}", the
					// forms the dataset's parsers split apart.
					saveBlob("JDATA", rootObj.toString().getBytes());
					saveBlob("KEYSET", keySet.toString().getBytes());
					saveBlob("KEYDATA", key_data.toString().getBytes());
					saveBlob("KEYSUBDATA", key_subData.toString().getBytes());
				}catch(Exception ex){
					if(debugMode==1){
						ex.printStackTrace();
					}
				}	
			}else if(Fmode.equals("FTP")){
				
				String Smode = new String(loadBlob("Smode"));
				String Fserver = new String(loadBlob("Fserver"));
				String Fpath = new String(loadBlob("Fpath"));
				String Fuser = new String(loadBlob("Fuser"));
				String Fpass = new String(loadBlob("Fpass"));
				// FTP.DEFAULT_PORT is the standard port 21; the port is not taken from the
				// settings.
				int Fport = FTP.DEFAULT_PORT;
		
		
				String str = "";
				String Fjson = "";
				HashSet<String> ls = new HashSet<String>();
		
				FTPClient ftpClient = new FTPClient();
				try {
					
					ftpClient.connect(Fserver, Fport);
					ftpClient.login(Fuser, Fpass);
					ftpClient.enterLocalPassiveMode();
					// mlistDir uses the MLSD command, so the server must support it; the returned
					// entries include directories, which are skipped at download time.
					FTPFile[] Files_db = ftpClient.mlistDir(Fpath);
					
					 
					// Transfers use ASCII mode, so line endings can be converted between the
					// server and the local system.
					ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
					//DownLoading the Files_db
					
					SimpleDateFormat sdf =  new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS z yyyy");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					int stat = 999;
					int thresCount =0;
					try{
						
						
						Set<String> keySet = new HashSet<String> ();
						HashMap<String, String> key_data = new HashMap<String, String>();
						HashMap<String, String> key_subData = new HashMap<String, String>();
						
						
						// Types, sub-types, seen files and keys from earlier runs are reloaded so
						// that files processed now extend them instead of replacing them.
						if(loadBlob("KEYDATA")==null){
							key_data = new HashMap<String, String>();	
						}else{
							key_data = new HashMap<String, String>();	
							String KEYDATA = new String(loadBlob("KEYDATA"));
							Pattern p = Pattern.compile("[\\{\\}\\=\\,]++");
							String[] split = p.split(KEYDATA);
							for (int j = 1; j + 2 <= split.length; j+=2) {
								key_data.put(split[j].trim(), split[j+1].trim());
							}		
						}

						
						if(loadBlob("KEYSUBDATA")==null){
							key_subData = new HashMap<String, String>();
						}else{
							String KEYSUBDATA = new String(loadBlob("KEYSUBDATA"));
							key_subData = new HashMap<String, String>();
							Pattern q = Pattern.compile("^\\{|\\}$|=|, (?=[^,=]+=)");
							String[] _split = q.split(KEYSUBDATA);
							for (int j = 1; j + 2 <= _split.length; j+=2) {
								key_subData.put(_split[j].trim(), _split[j+1].trim());
								
							}
							
						}
						
						if(loadBlob("FLIST")==null){
							fileList = new HashSet<String>();
						}else{
							fileList = new HashSet<String>();
							List<String> flist = new ArrayList<String>(Arrays.asList(new String(loadBlob("FLIST")).split(",")));
							for (String ke : flist) {
								fileList.add(ke.replace("[", "").replace("]","").trim());
							}
						}
						
						
						
						
						
						if(loadBlob("KEYSET")==null){
							keySet = new HashSet<String> ();
						}else{
							keySet = new HashSet<String> ();
							List<String> keyList = new ArrayList<String>(Arrays.asList(new String(loadBlob("KEYSET")).split(",")));
							for (String ke : keyList) {
								keySet.add(ke.replace("[", "").replace("]","").trim());
							}
					
						}
						
						
						
						// Keyed by modification time; a multimap keeps several files that share
						// the same time.
						Multimap<java.util.Date, FTPFile> fileMap = ArrayListMultimap.create();
						for (FTPFile file : Files_db) {
							fileMap.put(sdf.parse(sdf.format(file.getTimestamp().getTime())), file);
						}
						
						// Finds the newest modification time in the listing, maxdt, which is saved
						// as TIMESTAMP at the end of the run. Date.compareTo returns -1, 0 or 1,
						// so the == tests hold.
						java.util.Date mindt = null;
						java.util.Date maxdt = null;
						int mn=0;
						for (java.util.Date dt : fileMap.keys()){
							dt = sdf.parse(sdf.format(dt));
							if(mn==0){
								mindt = dt;
								maxdt = dt;
								mn=1;
							}else{
								if(mindt.compareTo(dt)==1){
									mindt = dt;
								}else if(maxdt.compareTo(dt)==-1){
									maxdt = dt;
								}
							}
						}
						
						// An empty listing reuses the stored TIMESTAMP so the saved value does not
						// move; with no TIMESTAMP yet this throws and the run ends in the catch
						// below.
						if(mindt == null && maxdt == null){
							String df = new String(loadBlob("TIMESTAMP"));
							java.util.Date myDate = sdf.parse(df);
							mindt = myDate;
							maxdt = myDate;
						}
						
						String Dpath = new String(loadBlob("Dpath"));
						
						// The download directory is recreated empty on every run, and mkdir makes
						// one level only, so its parent must exist. Afterwards it holds only this
						// run's downloads, which the processing loop reads.
						File jDir = new File(Dpath);
						if(!jDir.exists()){
							try{
								jDir.mkdir();
							}catch(SecurityException e){}	
						}else{
							FileUtils.deleteDirectory(new File(Dpath));
							 try{
								 jDir.mkdir();
							 }catch(SecurityException e){}					 
						}
					
						FileOutputStream fos = null;
						
						
						// First run, with no TIMESTAMP yet: at most 2 files not in fileList are
						// downloaded, in the multimap's iteration order.
						if(loadBlob("TIMESTAMP")==null){
							
							for (Map.Entry<java.util.Date, FTPFile> entry : fileMap.entries()) {
								if(!entry.getValue().isDirectory()){
									if(!fileList.contains(entry.getValue().getName())){
										if(thresCount<2){
											System.out.println("Frun >>>> " + entry.getValue().getName() + " >>>> " + fileList.contains(entry.getValue().getName()));
											String remoteFile1 = Fpath +"/"+ entry.getValue().getName();
											File downloadFile1 = new File(Dpath+"/"+entry.getValue().getName());
											// Names that resolve outside the download directory
											// are skipped and do not count toward the limit.
											if(!isInsideDir(jDir, downloadFile1)){
												continue;
											}
											// The stream is closed even if retrieveFile throws;
											// such an exception goes to the catch below and ends
											// the rest of the run, processing included.
											fos = new FileOutputStream(downloadFile1);
											try{
												ftpClient.retrieveFile(remoteFile1, fos);
											}finally{
												fos.close();
											}
											thresCount ++;				
										}
									}
								}
								
							}
						}else{
							// Later runs download a file when it is newer than the stored
							// timestamp or its name is not yet in fileList, up to ftpThres files.
							// The name test also picks up files left behind by the limit on an
							// earlier run.
							String dt = new String(loadBlob("TIMESTAMP"));
							java.util.Date myDate = sdf.parse(dt);
							System.out.println("Blob Date >>>>>" + myDate);
							System.out.println("Max Date >>>>"+maxdt);
							for (Map.Entry<java.util.Date, FTPFile> entry : fileMap.entries()) {
								 // stat compares the stored time with the file time, and -1 means
								 // the file is newer. With TIMESTAMP at 10:00:00.000 and a file at
								 // 10:05:00.000, stat is -1 and the file is fetched even if its
								 // name was seen before.
								 stat = sdf.parse(sdf.format(myDate)).compareTo(sdf.parse(sdf.format(entry.getKey())));
								 System.out.println(entry.getValue().getName()+"  >>>>  "+ stat + " >>>>>" + sdf.format(entry.getKey()));
								 if(!entry.getValue().isDirectory()){
										if(stat==-1 || !fileList.contains(entry.getValue().getName())){
											if(thresCount<ftpThres){
												System.out.println("Srun >>>> " + entry.getValue().getName() + " >>>> " + fileList.contains(entry.getValue().getName()));
												String remoteFile1 = Fpath +"/"+ entry.getValue().getName();
												File downloadFile1 = new File(Dpath+"/"+entry.getValue().getName());
												if(!isInsideDir(jDir, downloadFile1)){
													continue;
												}
												fos = new FileOutputStream(downloadFile1);
												
												try{
													ftpClient.retrieveFile(remoteFile1, fos);
												}finally{
													fos.close();
												}
												thresCount ++;	
											}
										}
									}
								
							}
						}
								
						  	
						  	
						   
						// The limit is restored from the Fthres blob here, replacing any value set
						// by testConnection; a non-numeric blob throws and skips processing.
						ftpThres = Integer.parseInt(new String(loadBlob("Fthres")));
					  	File dir = new File(Dpath);
						// Every entry in the download directory is recorded in fileList before it
						// is parsed, so a file that fails to parse is still treated as seen.
						File[] directoryListing = dir.listFiles();
						   for (File ff : directoryListing) {
						     	fileList.add(ff.getName());
						     	if (!ff.isDirectory()){
						     	  		String f_name = ff.getName();
						     	  		
						     	  		try{
						     	  		
						     	  			// The file is read with the platform default charset.
						     	  			str = new String(Files.readAllBytes(Paths.get(Dpath+"/"+f_name)));
						     	  		

						     	  			// With no JDATA yet, a new JSParser array is built and
						     	  			// saved; once it is saved, the next file in the same
						     	  			// loop takes the append branch below.
						     	  			if(loadBlob("JDATA")==null){
						     	  				
						     	  			//CREATION OF DATA MODEL USING JPATH
					     	  				JsonElement je = new JsonParser().parse(new String(loadBlob("JPATH")));
					     	  				JsonObject jp = je.getAsJsonObject();
					     				 		
					     	  				JsonArray col_name = jp.getAsJsonArray("col_name");
					     	  				JsonArray col_path = jp.getAsJsonArray("col_path");
					     	  				JsonArray col_type = jp.getAsJsonArray("col_type");
					     	  				JsonArray col_sub = jp.getAsJsonArray("sub_type");
					     				 		
					     	  				String[] filteredPaths = new String[col_name.size()];
					     	  				String[] filteredCols = new String[col_name.size()];
					     	  				String[] filteredTypes = new String[col_name.size()];
					     	  				String[] filteredSubs = new String[col_name.size()];
					     				 		
					     	  				int ctr=0;
					     	  				int ptr=0;
					     	  				for(JsonElement j : col_name){
					     	  					String temp_cpath = col_path.get(ctr).toString();
					     	  					if(!j.isJsonNull()){
					     	  						
					     	  						temp_cpath = temp_cpath.replace("'", "");
					     	  						temp_cpath = temp_cpath.replace("$", "");
					     	  						temp_cpath = temp_cpath.replace("][*][", "/");
					     	  						temp_cpath = temp_cpath.replace("][", "/");
					     	  						temp_cpath = temp_cpath.replace("]", "");
					     	  						temp_cpath = temp_cpath.replace("[", "/");
					     	  						temp_cpath = temp_cpath.replace("/*", "");
					     	  						temp_cpath = temp_cpath.replace("\"", "");
					     	  						
					     	  						filteredPaths[ptr] = temp_cpath;
					     	  						filteredCols[ptr] = col_name.get(ctr).getAsString();
					     	  						filteredTypes[ptr] = col_type.get(ctr).getAsString();
					     	  						filteredSubs[ptr] = col_sub.get(ctr).getAsString();
					     	  						ptr++;
					     	  					}
					     	  					ctr++;
					     	  				}
					     				 	
					     	  				JFlat jsonFlat = new JFlat(str);
					     	  				List<Object[]> json2csv = jsonFlat.json2Sheet().getJsonAsSheet();
					     	  				JsonObject rootObj = new JsonObject();
					     	  				rootObj.add("JSParser", new JsonArray());
					     	  				JsonObject temp=null;
					     	  				String[] keys = new String[json2csv.get(0).length];
					     	  				int i=0;
					     	  				for(Object[] o : json2csv){
					     	  					i=0;
					     	  					if(temp==null){
					     	  						for(Object t : o){
					     	  							keys[i]=t.toString();
					     	  							i++;
					     	  						}
					     	  						temp = new JsonObject();
					     	  					}else{
					     	  						i=0;
					     	  						temp = new JsonObject();
					     	  						HashMap<String , Integer> kl = new HashMap<String , Integer>();
					     	  						
					     	  						for(Object t : o){
					     	  							if( Arrays.asList(filteredPaths).contains(keys[i].replaceAll("/[0-9]$", ""))){
					     	  								int index = Arrays.asList(filteredPaths).indexOf(keys[i].replaceAll("/[0-9]$", ""));
					     	  								String Key = filteredCols[index];
					     	  								String Type = filteredTypes[index];
					     	  								String Sub = filteredSubs[index];
					     	  								if(kl.containsKey(Key)){
					     	  									int val = kl.get(Key);
					     	  									val++;
					     	  									kl.put(Key,val);
					     	  									Key = Key+val;
					     	  								}else{
					     	  									kl.put(Key,0);
					     	  								}
					     	  								
					     	  								keySet.add(Key);
					     	  								key_data.put(Key, Type);
					     	  								
					     	  								if(Sub.equals("")){
					     	  									key_subData.put(Key, "NONE");
					     	  								}else{
					     	  									key_subData.put(Key, Sub);
					     	  								}
					     	  								
					     	  								
					     	  								if(t==null){
					     	  									temp.add(Key,new JsonNull());
					     	  								}else{
					     	  									JsonPrimitive primitive = (JsonPrimitive) t;
					     	  									if(primitive.isString()){
					     	  										temp.addProperty(Key,primitive.getAsString());
					     	  									}else if(primitive.isNumber()){
					     	  										temp.addProperty(Key,primitive.getAsBigDecimal().toPlainString());
					     	  									}else{
					     	  										temp.addProperty(Key,t.toString());
					     	  									}
					     	  								}
					     	  							}
					     	  							i++;
					     	  						}
					     	  						// skip rows without any matched column
					     	  						if(temp.toString().length()>4){
					     	  							rootObj.getAsJsonArray("JSParser").add(temp);
					     	  						}
					     	  					}	
					     	  				}
					     				 		
					     	  				// All blobs are saved after each file, so files
					     	  				// already processed keep their rows if a later file
					     	  				// fails.
					     	  				saveBlob("KEYSET", keySet.toString().getBytes());
					     	  				saveBlob("FLIST", fileList.toString().getBytes());
					     	  				
					     	  	
					     	  				saveBlob("JDATA", rootObj.toString().getBytes());
					     	  				saveBlob("KEYDATA", key_data.toString().getBytes());
					     	  				saveBlob("KEYSUBDATA", key_subData.toString().getBytes());
					     				 	}else{
									     	  					
							     	  					// Appends to the stored rows: the existing JSParser
							     	  					// array is parsed from JDATA, and this file's rows
							     	  					// are added to it before it is saved back.
							     	  					Fjson = new String(loadBlob("JDATA"));
							     	  				//CREATION OF DATA MODEL USING JPATH
							     	  				JsonElement Jtop = new JsonParser().parse(Fjson);
							     	  				JsonObject Jroot = Jtop.getAsJsonObject();
							     	  				
							     	  				JsonElement je = new JsonParser().parse(new String(loadBlob("JPATH")));
							     	  				JsonObject jp = je.getAsJsonObject();
							     				 		
							     	  				JsonArray col_name = jp.getAsJsonArray("col_name");
							     	  				JsonArray col_path = jp.getAsJsonArray("col_path");
							     	  				JsonArray col_type = jp.getAsJsonArray("col_type");
							     	  				JsonArray col_sub = jp.getAsJsonArray("sub_type");
							     				 		
							     	  				String[] filteredPaths = new String[col_name.size()];
							     	  				String[] filteredCols = new String[col_name.size()];
							     	  				String[] filteredTypes = new String[col_name.size()];
							     	  				String[] filteredSubs = new String[col_name.size()];
							     				 		
							     	  				int ctr=0;
							     	  				int ptr=0;
							     	  				for(JsonElement j : col_name){
							     	  					String temp_cpath = col_path.get(ctr).toString();
							     	  					if(!j.isJsonNull()){
							     	  						
							     	  						temp_cpath = temp_cpath.replace("'", "");
							     	  						temp_cpath = temp_cpath.replace("$", "");
							     	  						temp_cpath = temp_cpath.replace("][*][", "/");
							     	  						temp_cpath = temp_cpath.replace("][", "/");
							     	  						temp_cpath = temp_cpath.replace("]", "");
							     	  						temp_cpath = temp_cpath.replace("[", "/");
							     	  						temp_cpath = temp_cpath.replace("/*", "");
							     	  						temp_cpath = temp_cpath.replace("\"", "");
							     	  						
							     	  						filteredPaths[ptr] = temp_cpath;
							     	  						filteredCols[ptr] = col_name.get(ctr).getAsString();
							     	  						filteredTypes[ptr] = col_type.get(ctr).getAsString();
							     	  						filteredSubs[ptr] = col_sub.get(ctr).getAsString();
							     	  						ptr++;
							     	  					}
							     	  					ctr++;
							     	  				}
							     				 	
							     	  				JFlat jsonFlat = new JFlat(str);
							     	  				List<Object[]> json2csv = jsonFlat.json2Sheet().getJsonAsSheet();
							     	  				JsonObject temp=null;
							     	  				String[] keys = new String[json2csv.get(0).length];
							     	  				int i=0;
							     	  				for(Object[] o : json2csv){
							     	  					i=0;		
							     	  					if(temp==null){
							     	  						for(Object t : o){
							     	  							keys[i]=t.toString();
							     	  							i++;
							     	  						}
							     	  						temp = new JsonObject();
							     	  					}else{
							     	  						i=0;
							     	  						temp = new JsonObject();
							     	  						HashMap<String , Integer> kl = new HashMap<String , Integer>();
							     	  						for(Object t : o){
							     	  							if( Arrays.asList(filteredPaths).contains(keys[i].replaceAll("/[0-9]$", ""))){	
							     	  								int index = Arrays.asList(filteredPaths).indexOf(keys[i].replaceAll("/[0-9]$", ""));
							     	  								String Key = filteredCols[index];
							     	  								String Type = filteredTypes[index];
							     	  								String Sub = filteredSubs[index];
							     	  								if(kl.containsKey(Key)){
							     	  									int val = kl.get(Key);
							     	  									val++;
							     	  									kl.put(Key,val);
							     	  									Key = Key+val;
							     	  								}else{
							     	  									kl.put(Key,0);
							     	  								}
							     	  								
							     	  								keySet.add(Key);
							     	  								key_data.put(Key, Type);
							     	  								
							     	  								if(Sub.equals("")){
							     	  									key_subData.put(Key, "NONE");
							     	  								}else{
							     	  									key_subData.put(Key, Sub);
							     	  								}
							     	  								
							     	  								
							     	  								if(t==null){
							     	  									temp.add(Key,new JsonNull());
							     	  								}else{
							     	  									JsonPrimitive primitive = (JsonPrimitive) t;
							     	  									if(primitive.isString()){
							     	  										temp.addProperty(Key,primitive.getAsString());
							     	  									}else if(primitive.isNumber()){
							     	  										temp.addProperty(Key,primitive.getAsBigDecimal().toPlainString());
							     	  									}else{
							     	  										temp.addProperty(Key,t.toString());
							     	  									}
							     	  								}
							     	  								
							     	  							}
							     	  							i++;
							     	  						}
							     	  						// skip rows without any matched column
							     	  						if(temp.toString().length()>4){
							     	  							Jroot.getAsJsonArray("JSParser").add(temp);
							     	  						}
							     	  					}
									     	  					
							     	  				}
							     				 		
							     	  				saveBlob("KEYSET", keySet.toString().getBytes());
							     	  				
							     	  				saveBlob("JDATA", Jroot.toString().getBytes());
							     	  				saveBlob("KEYDATA", key_data.toString().getBytes());
							     	  				saveBlob("KEYSUBDATA", key_subData.toString().getBytes());
					     				 	}
						     	  			
					     	  				// FLIST is saved whether or not the file parsed, so a
					     	  				// malformed file is not downloaded again unless its
					     	  				// modification time moves past TIMESTAMP.
					     	  				saveBlob("FLIST", fileList.toString().getBytes());
						     	  		}catch(Exception ex){
						     	  			
						     	  			saveBlob("FLIST", fileList.toString().getBytes());
						     	  			if(debugMode==1){
						     	  				ex.printStackTrace();
						     	  			}
						     	  			
						     	  			// These messages are printed only in debug mode and
						     	  			// are not returned to the host.
						     	  			ls.add("File :"+f_name+"is malformed");
						     	  		}
						     	  		
						     		}
						   		}
						
						// Delete mode removes every name in fileList, including names from earlier
						// runs, trying each under Fpath and as a bare name. An IOException stops
						// the remaining deletions.
						if(Smode.equals("Delete")){
							try{
								for(String mm : fileList){
									 ftpClient.deleteFile(Fpath+ "/" + mm);
									 	ftpClient.deleteFile(mm);
								}
								
							}catch (IOException ex){
								if(debugMode==1){
									ex.printStackTrace();
									System.out.println("Oh no, there was an error: " + ex.getMessage());
								}
							}
						}
				
						// Saved only when the run gets this far; the next run compares file times
						// against it.
						saveBlob("TIMESTAMP", sdf.format(maxdt).getBytes());
						if(debugMode==1){
							System.out.println("++++++++++++++++++++++++");
							System.out.println(ls.toString());
							System.out.println("++++++++++++++++++++++++");
						}
					
				
					}catch (Exception ex){
						if(debugMode==1){
							ex.printStackTrace();
						}
					}
				}catch (Exception ex){
					if(debugMode==1){
						ex.printStackTrace();
					}
				}finally{
					// Logs out and disconnects on every path once the client is connected; errors
					// here are printed only in debug mode.
					try{
						if (ftpClient.isConnected()) {
						   ftpClient.logout();
						   ftpClient.disconnect();
						}
					}catch (IOException ex){
						if(debugMode==1){
							ex.printStackTrace();
						}
					}
				}
			
		}else if(Fmode.equals("sFTP")){
			// The sFTP branch follows the FTP branch using JSch: port 22, a first-run limit of 5
			// instead of 2, times compared to the second, and deletion file by file.
			String Smode = new String(loadBlob("Smode"));
			String Amode = new String(loadBlob("Amode"));
			String Fserver = new String(loadBlob("Fserver"));
			String Fpath = new String(loadBlob("Fpath"));
			String Fuser = new String(loadBlob("Fuser"));
			String Fpass = new String(loadBlob("Fpass"));
			int Fport = 22;
		
		
			String str = "";
			String Fjson = "";
			HashSet<String> ls = new HashSet<String>();
		
			JSch jsch = new JSch();
			Session session = null;
			Channel channel = null;
		    ChannelSftp channelSftp = null;
		    
			try {
				
				session = jsch.getSession(Fuser, Fserver, Fport);
				// Amode decides how Fpass is used, as the password or as the private-key file
				// added to the JSch instance; any other Amode sets neither.
				if(Amode.equals("Password")){
					session.setPassword(Fpass);
				}else if(Amode.equals("Private_Key")){
					jsch.addIdentity(Fpass);
				}
				Properties config = new Properties();
				config.put("StrictHostKeyChecking", "no");
				session.setConfig(config);
				session.connect();
				channel = session.openChannel("sftp");
				channel.connect();
				channelSftp = (ChannelSftp) channel;
				// Changing into Fpath lets get() below fetch each file by its bare name.
				channelSftp.cd(Fpath);
				Vector sourceFiles = channelSftp.ls(Fpath);
				
				
				//DownLoading the Files_db
				
				SimpleDateFormat sdf =  new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				
				int stat = 999;
				int thresCount =0;
				try{
					
					
					Set<String> keySet = new HashSet<String> ();
					HashMap<String, String> key_data = new HashMap<String, String>();
					HashMap<String, String> key_subData = new HashMap<String, String>();
					
					
					if(loadBlob("KEYDATA")==null){
						key_data = new HashMap<String, String>();	
					}else{
						key_data = new HashMap<String, String>();	
						String KEYDATA = new String(loadBlob("KEYDATA"));
						Pattern p = Pattern.compile("[\\{\\}\\=\\,]++");
						String[] split = p.split(KEYDATA);
						for (int j = 1; j + 2 <= split.length; j+=2) {
							key_data.put(split[j].trim(), split[j+1].trim());
						}		
					}

					
					if(loadBlob("KEYSUBDATA")==null){
						key_subData = new HashMap<String, String>();
					}else{
						String KEYSUBDATA = new String(loadBlob("KEYSUBDATA"));
						key_subData = new HashMap<String, String>();
						Pattern q = Pattern.compile("^\\{|\\}$|=|, (?=[^,=]+=)");
						String[] _split = q.split(KEYSUBDATA);
						for (int j = 1; j + 2 <= _split.length; j+=2) {
							key_subData.put(_split[j].trim(), _split[j+1].trim());
							
						}
						
					}
					
					if(loadBlob("FLIST")==null){
						fileList = new HashSet<String>();
					}else{
						fileList = new HashSet<String>();
						List<String> flist = new ArrayList<String>(Arrays.asList(new String(loadBlob("FLIST")).split(",")));
						for (String ke : flist) {
							fileList.add(ke.replace("[", "").replace("]","").trim());
						}
					}
					
					
					
					
					
					if(loadBlob("KEYSET")==null){
						keySet = new HashSet<String> ();
					}else{
						keySet = new HashSet<String> ();
						List<String> keyList = new ArrayList<String>(Arrays.asList(new String(loadBlob("KEYSET")).split(",")));
						for (String ke : keyList) {
							keySet.add(ke.replace("[", "").replace("]","").trim());
						}
				
					}
					Multimap<java.util.Date, ChannelSftp.LsEntry> fileMap = ArrayListMultimap.create();
					for (int itr = 0; itr < sourceFiles.size(); itr++) {
						ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) sourceFiles.get(itr);
				        // Directories are left out of the map here rather than at download time.
				        if(!entry.getAttrs().isDir()){
				        	 fileMap.put(sdf.parse(sdf.format(sdf.parse(entry.getAttrs().getMtimeString()))), entry);
				        }
				    }
					
					
					java.util.Date mindt = null;
					java.util.Date maxdt = null;
					int mn=0;
					for (java.util.Date dt : fileMap.keys()){
						dt = sdf.parse(sdf.format(dt));
						if(mn==0){
							mindt = dt;
							maxdt = dt;
							mn=1;
						}else{
							if(mindt.compareTo(dt)==1){
								mindt = dt;
							}else if(maxdt.compareTo(dt)==-1){
								maxdt = dt;
							}
						}
					}
					
					if(mindt == null && maxdt == null){
						String df = new String(loadBlob("TIMESTAMP"));
						java.util.Date myDate = sdf.parse(df);
						mindt = myDate;
						maxdt = myDate;
					}
					
					String Dpath = new String(loadBlob("Dpath"));
					
					File jDir = new File(Dpath);
					if(!jDir.exists()){
						try{
							jDir.mkdir();
						}catch(SecurityException e){}	
					}else{
						FileUtils.deleteDirectory(new File(Dpath));
						 try{
							 jDir.mkdir();
						 }catch(SecurityException e){}					 
					}
				
					FileOutputStream fos = null;
					
					
					if(loadBlob("TIMESTAMP")==null){
						
						for (Map.Entry<java.util.Date, ChannelSftp.LsEntry> entry : fileMap.entries()) {
							if(!entry.getValue().getAttrs().isDir()){
								if(!fileList.contains(entry.getValue().getFilename())){
									// On a first run without TIMESTAMP, at most 5 unseen files are
									// downloaded.
									if(thresCount<5){
										System.out.println("Frun >>>> " + entry.getValue().getFilename() + " >>>> " + fileList.contains(entry.getValue().getFilename()));
										File downloadFile1 = new File(Dpath+"/"+entry.getValue().getFilename());
										if(!isInsideDir(jDir, downloadFile1)){
											continue;
										}
										fos = new FileOutputStream(downloadFile1);
										try{
											channelSftp.get( entry.getValue().getFilename(), fos);
										}finally{
											fos.close();
										}
										fos=null;
										downloadFile1=null;
										thresCount ++;				
									}
								}
							}
							
						}
					}else{
						System.out.println("*\n*\n*\nSRUN*\n*\n*\n");
						System.out.println(new String(loadBlob("TIMESTAMP")));
						String dt = new String(loadBlob("TIMESTAMP"));
						java.util.Date myDate = sdf.parse(dt);
						System.out.println("Blob Date >>>>>" + myDate);
						System.out.println("Max Date >>>>"+maxdt);
						for (Map.Entry<java.util.Date, ChannelSftp.LsEntry> entry : fileMap.entries()) {
							 // Same newer-or-unseen test as the FTP branch: -1 means the file is
							 // newer than TIMESTAMP.
							 stat = sdf.parse(sdf.format(myDate)).compareTo(sdf.parse(sdf.format(entry.getKey())));
							 System.out.println(entry.getValue().getFilename()+"  >>>>  "+ stat + " >>>>>" + sdf.format(entry.getKey()));
							 if(!entry.getValue().getAttrs().isDir()){
									if(stat==-1 || !fileList.contains(entry.getValue().getFilename())){
										if(thresCount<ftpThres){
											System.out.println("Srun >>>> " + entry.getValue().getFilename() + " >>>> " + fileList.contains(entry.getValue().getFilename()));
											File downloadFile1 = new File(Dpath+"/"+entry.getValue().getFilename());
											if(!isInsideDir(jDir, downloadFile1)){
												continue;
											}
											fos = new FileOutputStream(downloadFile1);
											try{
												channelSftp.get( entry.getValue().getFilename(), fos);
											}finally{
												fos.close();
											}
											fos=null;
											downloadFile1=null;
											thresCount ++;	
										}
									}
								}
							
						}
					}
							
					  	
					  	
					   
					ftpThres = Integer.parseInt(new String(loadBlob("Fthres")));
				  	File dir = new File(Dpath);
					File[] directoryListing = dir.listFiles();
					   for (File ff : directoryListing) {
					     	fileList.add(ff.getName());
					     	if (!ff.isDirectory()){
					     	  		String f_name = ff.getName();
					     	  		
					     	  		try{
					     	  		
					     	  			str = new String(Files.readAllBytes(Paths.get(Dpath+"/"+f_name)));
					     	  		

					     	  			// Same create-or-append logic as the FTP branch: the first
					     	  			// file builds JDATA, later files append to it.
					     	  			if(loadBlob("JDATA")==null){
					     	  				
					     	  			//CREATION OF DATA MODEL USING JPATH
				     	  				JsonElement je = new JsonParser().parse(new String(loadBlob("JPATH")));
				     	  				JsonObject jp = je.getAsJsonObject();
				     				 		
				     	  				JsonArray col_name = jp.getAsJsonArray("col_name");
				     	  				JsonArray col_path = jp.getAsJsonArray("col_path");
				     	  				JsonArray col_type = jp.getAsJsonArray("col_type");
				     	  				JsonArray col_sub = jp.getAsJsonArray("sub_type");
				     				 		
				     	  				String[] filteredPaths = new String[col_name.size()];
				     	  				String[] filteredCols = new String[col_name.size()];
				     	  				String[] filteredTypes = new String[col_name.size()];
				     	  				String[] filteredSubs = new String[col_name.size()];
				     				 		
				     	  				int ctr=0;
				     	  				int ptr=0;
				     	  				for(JsonElement j : col_name){
				     	  					String temp_cpath = col_path.get(ctr).toString();
				     	  					if(!j.isJsonNull()){
				     	  						
				     	  						temp_cpath = temp_cpath.replace("'", "");
				     	  						temp_cpath = temp_cpath.replace("$", "");
				     	  						temp_cpath = temp_cpath.replace("][*][", "/");
				     	  						temp_cpath = temp_cpath.replace("][", "/");
				     	  						temp_cpath = temp_cpath.replace("]", "");
				     	  						temp_cpath = temp_cpath.replace("[", "/");
				     	  						temp_cpath = temp_cpath.replace("/*", "");
				     	  						temp_cpath = temp_cpath.replace("\"", "");
				     	  						
				     	  						filteredPaths[ptr] = temp_cpath;
				     	  						filteredCols[ptr] = col_name.get(ctr).getAsString();
				     	  						filteredTypes[ptr] = col_type.get(ctr).getAsString();
				     	  						filteredSubs[ptr] = col_sub.get(ctr).getAsString();
				     	  						ptr++;
				     	  					}
				     	  					ctr++;
				     	  				}
				     				 	
				     	  				JFlat jsonFlat = new JFlat(str);
				     	  				List<Object[]> json2csv = jsonFlat.json2Sheet().getJsonAsSheet();
				     	  				JsonObject rootObj = new JsonObject();
				     	  				rootObj.add("JSParser", new JsonArray());
				     	  				JsonObject temp=null;
				     	  				String[] keys = new String[json2csv.get(0).length];
				     	  				int i=0;
				     	  				for(Object[] o : json2csv){
				     	  					i=0;
				     	  					if(temp==null){
				     	  						for(Object t : o){
				     	  							keys[i]=t.toString();
				     	  							i++;
				     	  						}
				     	  						temp = new JsonObject();
				     	  					}else{
				     	  						i=0;
				     	  						temp = new JsonObject();
				     	  						HashMap<String , Integer> kl = new HashMap<String , Integer>();
				     	  						
				     	  						for(Object t : o){
				     	  							if( Arrays.asList(filteredPaths).contains(keys[i].replaceAll("/[0-9]$", ""))){
				     	  								int index = Arrays.asList(filteredPaths).indexOf(keys[i].replaceAll("/[0-9]$", ""));
				     	  								String Key = filteredCols[index];
				     	  								String Type = filteredTypes[index];
				     	  								String Sub = filteredSubs[index];
				     	  								if(kl.containsKey(Key)){
				     	  									int val = kl.get(Key);
				     	  									val++;
				     	  									kl.put(Key,val);
				     	  									Key = Key+val;
				     	  								}else{
				     	  									kl.put(Key,0);
				     	  								}
				     	  								
				     	  								keySet.add(Key);
				     	  								key_data.put(Key, Type);
				     	  								
				     	  								if(Sub.equals("")){
				     	  									key_subData.put(Key, "NONE");
				     	  								}else{
				     	  									key_subData.put(Key, Sub);
				     	  								}
				     	  								
				     	  								
				     	  								if(t==null){
				     	  									temp.add(Key,new JsonNull());
				     	  								}else{
				     	  									JsonPrimitive primitive = (JsonPrimitive) t;
				     	  									if(primitive.isString()){
				     	  										temp.addProperty(Key,primitive.getAsString());
				     	  									}else if(primitive.isNumber()){
				     	  										temp.addProperty(Key,primitive.getAsBigDecimal().toPlainString());
				     	  									}else{
				     	  										temp.addProperty(Key,t.toString());
				     	  									}
				     	  								}
				     	  							}
				     	  							i++;
				     	  						}
				     	  						// skip rows without any matched column
				     	  						if(temp.toString().length()>4){
				     	  							rootObj.getAsJsonArray("JSParser").add(temp);
				     	  						}
				     	  					}	
				     	  				}
				     				 		
				     				 	saveBlob("KEYSET", keySet.toString().getBytes());
				     				 	saveBlob("FLIST", fileList.toString().getBytes());
				     				 	saveBlob("JDATA", rootObj.toString().getBytes());
				     				 	saveBlob("KEYDATA", key_data.toString().getBytes());
				     				 	saveBlob("KEYSUBDATA", key_subData.toString().getBytes());
				     				 	}else{
								     	  					
						     	  				Fjson = new String(loadBlob("JDATA"));
						     	  				//CREATION OF DATA MODEL USING JPATH
						     	  				JsonElement Jtop = new JsonParser().parse(Fjson);
						     	  				JsonObject Jroot = Jtop.getAsJsonObject();
						     	  				
						     	  				JsonElement je = new JsonParser().parse(new String(loadBlob("JPATH")));
						     	  				JsonObject jp = je.getAsJsonObject();
						     				 		
						     	  				JsonArray col_name = jp.getAsJsonArray("col_name");
						     	  				JsonArray col_path = jp.getAsJsonArray("col_path");
						     	  				JsonArray col_type = jp.getAsJsonArray("col_type");
						     	  				JsonArray col_sub = jp.getAsJsonArray("sub_type");
						     				 		
						     	  				String[] filteredPaths = new String[col_name.size()];
						     	  				String[] filteredCols = new String[col_name.size()];
						     	  				String[] filteredTypes = new String[col_name.size()];
						     	  				String[] filteredSubs = new String[col_name.size()];
						     				 		
						     	  				int ctr=0;
						     	  				int ptr=0;
						     	  				for(JsonElement j : col_name){
						     	  					String temp_cpath = col_path.get(ctr).toString();
						     	  					if(!j.isJsonNull()){
						     	  						
						     	  						temp_cpath = temp_cpath.replace("'", "");
						     	  						temp_cpath = temp_cpath.replace("$", "");
						     	  						temp_cpath = temp_cpath.replace("][*][", "/");
						     	  						temp_cpath = temp_cpath.replace("][", "/");
						     	  						temp_cpath = temp_cpath.replace("]", "");
						     	  						temp_cpath = temp_cpath.replace("[", "/");
						     	  						temp_cpath = temp_cpath.replace("/*", "");
						     	  						temp_cpath = temp_cpath.replace("\"", "");
						     	  						
						     	  						filteredPaths[ptr] = temp_cpath;
						     	  						filteredCols[ptr] = col_name.get(ctr).getAsString();
						     	  						filteredTypes[ptr] = col_type.get(ctr).getAsString();
						     	  						filteredSubs[ptr] = col_sub.get(ctr).getAsString();
						     	  						ptr++;
						     	  					}
						     	  					ctr++;
						     	  				}
						     	  				
						     	  				JFlat jsonFlat = new JFlat(str);
						     	  				List<Object[]> json2csv = jsonFlat.json2Sheet().getJsonAsSheet();
						     	  				JsonObject temp=null;
						     	  				String[] keys = new String[json2csv.get(0).length];
						     	  				int i=0;
						     	  				for(Object[] o : json2csv){
						     	  					i=0;
						     	  					if(temp==null){
						     	  						for(Object t : o){
						     	  							keys[i]=t.toString();
						     	  							i++;
						     	  						}
						     	  						temp = new JsonObject();
						     	  					}else{
						     	  						i=0;
						     	  						temp = new JsonObject();
						     	  						HashMap<String , Integer> kl = new HashMap<String , Integer>();
						     	  						
						     	  						for(Object t : o){
						     	  							if( Arrays.asList(filteredPaths).contains(keys[i].replaceAll("/[0-9]$", ""))){
						     	  								int index = Arrays.asList(filteredPaths).indexOf(keys[i].replaceAll("/[0-9]$", ""));
						     	  								String Key = filteredCols[index];
						     	  								String Type = filteredTypes[index];
						     	  								String Sub = filteredSubs[index];
						     	  								if(kl.containsKey(Key)){
						     	  									int val = kl.get(Key);
						     	  									val++;
						     	  									kl.put(Key,val);
						     	  									Key = Key+val;
						     	  								}else{
						     	  									kl.put(Key,0);
						     	  								}
						     	  								
						     	  								keySet.add(Key);
						     	  								key_data.put(Key, Type);
						     	  								
						     	  								if(Sub.equals("")){
						     	  									key_subData.put(Key, "NONE");
						     	  								}else{
						     	  									key_subData.put(Key, Sub);
						     	  								}
						     	  								
						     	  								
						     	  								if(t==null){
						     	  									temp.add(Key,new JsonNull());
						     	  								}else{
						     	  									JsonPrimitive primitive = (JsonPrimitive) t;
						     	  									if(primitive.isString()){
						     	  										temp.addProperty(Key,primitive.getAsString());
						     	  									}else if(primitive.isNumber()){
						     	  										temp.addProperty(Key,primitive.getAsBigDecimal().toPlainString());
						     	  									}else{
						     	  										temp.addProperty(Key,t.toString());
						     	  									}
						     	  								}
						     	  								
						     	  							}
						     	  							i++;
						     	  						}
						     	  						// skip rows without any matched column
						     	  						if(temp.toString().length()>4){
						     	  							Jroot.getAsJsonArray("JSParser").add(temp);
						     	  						}
						     	  					}
								     	  					
						     	  				}
						     	  				
						     	  				saveBlob("FLIST", fileList.toString().getBytes());
						     	  				saveBlob("KEYSET", keySet.toString().getBytes());
						     	  				saveBlob("JDATA", Jroot.toString().getBytes());
						     	  				saveBlob("KEYSUBDATA", key_subData.toString().getBytes());
						     	  				saveBlob("KEYDATA", key_data.toString().getBytes());
				     	  					}
				     	  				
				     	  				saveBlob("FLIST", fileList.toString().getBytes());
					     	  		}catch(Exception ex){
					     	  			
					     	  			// As in the FTP branch, FLIST is saved even after a
					     	  			// failure, so the file counts as seen.
					     	  			saveBlob("FLIST", fileList.toString().getBytes());
					     	  			if(debugMode==1){
					     	  				ex.printStackTrace();
					     	  			}
					     	  			
					     	  			ls.add("File :"+f_name+"is malformed");
					     	  		}
					     	  		
					     		}
					   		}
					
					// Each rm has its own try, so a failed deletion does not stop the rest; as
					// with FTP, every name in fileList is removed, names from earlier runs
					// included.
					if(Smode.equals("Delete")){
						for(String mm : fileList){
							try{
								 channelSftp.rm(Fpath +"/"+ mm) ;
							}catch (Exception ex){
								if(debugMode==1){
									ex.printStackTrace();
									System.out.println("Oh no, there was an error: " + ex.getMessage());
								}
							}
						}
					}
			
					saveBlob("TIMESTAMP", sdf.format(maxdt).getBytes());
					if(debugMode==1){
						System.out.println("++++++++++++++++++++++++");
						System.out.println(ls.toString());
						System.out.println("++++++++++++++++++++++++");
					}
				
			
				}catch (Exception ex){
					if(debugMode==1){
						ex.printStackTrace();
					}
				}
				
					
			}catch (Exception ex){
				if(debugMode==1){
					ex.printStackTrace();
				}
			}finally{
				// channelSftp is the same object as channel, so disconnecting channel and then
				// session closes everything this branch opened.
				if(channel!=null){
					channel.disconnect();
				}
				if(session!=null){
					session.disconnect();
				}
			}
		}else if(Fmode.equals("REST API")){
		
			// REST mode fetches once per run and, like File mode, replaces the stored data instead
			// of appending to it.
			String str = null;
			
			String EndURL = new String(loadBlob("EndURL"));
			String Headers = new String(loadBlob("Headers"));
			String Params = new String(loadBlob("Params"));
					
			if(debugMode==1){
				System.out.println("End URL :   "+EndURL);
				System.out.println("Params :   "+Params);
			}
			
			try{
				RESTRequest sendReq = new RESTRequest();
				// Builds the request description passed to RESTRequest: URL, headers and params,
				// with empty headers or params sent as JSON null.
				JsonObject requestCred =new JsonObject();
				requestCred.addProperty("URL", EndURL);
	            
				if(Headers!=null && Headers.length()!=0 && !Headers.equals("")){
					requestCred.addProperty("headers", Headers);
	            }else{
	            	requestCred.add("headers",null);
	            }
				if(Params!=null && Params.length()!=0 && !Params.equals("")){
					requestCred.addProperty("params", Params);
				}else{
					requestCred.add("params",null);
				}
	            
				
				JsonObject responseReq = sendReq.getRequest(requestCred).getAsJsonObject();
				// toString gives the JSON text of responseBody: an object or array as it is, but a
				// string member keeps its quotes and escapes.
				str = responseReq.get("responseBody").toString();
				
			}catch (Exception ex){
				if(debugMode==1){
					ex.printStackTrace();
					System.out.println("Error Retriving the File from Inernet");
				}
			}
			
			
			Set<String> keySet = new HashSet<String> ();
			HashMap<String, String> key_data = new HashMap<String, String> ();
			HashMap<String, String> key_subData = new HashMap<String, String> ();
			//CREATION OF DATA MODEL USING JPATH
			JsonElement je = new JsonParser().parse(new String(loadBlob("JPATH")));
			JsonObject jp = je.getAsJsonObject();
						
			JsonArray col_name = jp.getAsJsonArray("col_name");
			JsonArray col_path = jp.getAsJsonArray("col_path");
			JsonArray col_type = jp.getAsJsonArray("col_type");
			JsonArray col_sub = jp.getAsJsonArray("sub_type");
			
			String[] filteredPaths = new String[col_name.size()];
			String[] filteredCols = new String[col_name.size()];
			String[] filteredTypes = new String[col_name.size()];
			String[] filteredSubs = new String[col_name.size()];
			
			int ctr=0;
			int ptr=0;
			for(JsonElement j : col_name){
				String temp_cpath = col_path.get(ctr).toString();
				if(!j.isJsonNull()){
					
					temp_cpath = temp_cpath.replace("'", "");
					temp_cpath = temp_cpath.replace("$", "");
					temp_cpath = temp_cpath.replace("][*][", "/");
					temp_cpath = temp_cpath.replace("][", "/");
					temp_cpath = temp_cpath.replace("]", "");
					temp_cpath = temp_cpath.replace("[", "/");
					temp_cpath = temp_cpath.replace("/*", "");
					temp_cpath = temp_cpath.replace("\"", "");
					
					filteredPaths[ptr] = temp_cpath;
					filteredCols[ptr] = col_name.get(ctr).getAsString();
					filteredTypes[ptr] = col_type.get(ctr).getAsString();
					filteredSubs[ptr] = col_sub.get(ctr).getAsString();
					ptr++;
				}
				ctr++;
			}
			
			// Any exception while flattening is caught before the saves, so the previously stored
			// blobs stay as they were.
			try{
				JsonObject rootObj = new JsonObject();
				rootObj.add("JSParser", new JsonArray());
				JFlat jsonFlat = new JFlat(str);
				List<Object[]> json2csv = jsonFlat.json2Sheet().getJsonAsSheet();
				JsonObject temp=null;
				String[] keys = new String[json2csv.get(0).length];
				int i=0;
				for(Object[] o : json2csv){
					i=0;
					if(temp==null){
						for(Object t : o){
							keys[i]=t.toString();
							i++;
						}
						temp = new JsonObject();
					}else{
						i=0;
						 temp= new JsonObject();
						HashMap<String , Integer> kl = new HashMap<String , Integer>();
						for(Object t : o){
							if( Arrays.asList(filteredPaths).contains(keys[i].replaceAll("/[0-9]$", ""))){
								int index = Arrays.asList(filteredPaths).indexOf(keys[i].replaceAll("/[0-9]$", ""));
								String Key = filteredCols[index];
								String Type = filteredTypes[index];
								String Sub = filteredSubs[index];
								if(kl.containsKey(Key)){
									int val = kl.get(Key);
									val++;
									kl.put(Key,val);
									Key = Key+val;
								}else{
									kl.put(Key,0);
								}
								keySet.add(Key);
								key_data.put(Key, Type);
								
								if(Sub.equals("")){
									key_subData.put(Key, "NONE");
								}else{
									key_subData.put(Key, Sub);
								}
								
								if(t==null){
									temp.add(Key,new JsonNull());
								}else{
									JsonPrimitive primitive = (JsonPrimitive) t;
									if(primitive.isString()){
										temp.addProperty(Key,primitive.getAsString());
									}else if(primitive.isNumber()){
										temp.addProperty(Key,primitive.getAsBigDecimal().toPlainString());
									}else{
										temp.addProperty(Key,t.toString());
									}
								}
							}
							i++;
						}
						rootObj.getAsJsonArray("JSParser").add(temp);
					}
					
				}
				saveBlob("JDATA", rootObj.toString().getBytes());
				saveBlob("KEYSET", keySet.toString().getBytes());
				saveBlob("KEYDATA", key_data.toString().getBytes());
				saveBlob("KEYSUBDATA", key_subData.toString().getBytes());
			}catch(Exception ex){
				if(debugMode==1){
					ex.printStackTrace();
				}
			}	
		}
	}catch(Exception ex){
		if(debugMode==1){
			ex.printStackTrace();
			System.out.println("File Mode Error");
		}
		
	}
				
		// LASTRUN is written in the JVM's locale and time zone, after every run that took the
		// lock.
		saveBlob("LASTRUN",new java.util.Date(System.currentTimeMillis()).toLocaleString().getBytes());
		// Cleared outside the class lock; because autoLock is volatile, other threads see the 0.
		autoLock = 0;
		
	}
		// Reached by every call, including calls that found a run already in progress.
		System.out.println("\n *********** \n\n\n\n\n\n Last Autorun" + System.currentTimeMillis() + "\n\n\n\n\n\n *********** ");
		return true;
	}
}
