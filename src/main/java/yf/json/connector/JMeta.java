package yf.json.connector;

import com.hof.pool.JDBCMetaData;

/**
 * The connection form: one parameter for each attribute that JSource reads.
 */
public class JMeta extends JDBCMetaData {

	public JMeta() {
		addParameter("CID");
		addParameter("Fmode", "File", "FTP", "sFTP", "REST API");
		addParameter("JsonPath");
		addParameter("Smode", "Keep", "Delete");
		addParameter("Amode", "Password", "Private_Key");
		addParameter("Fserver");
		addParameter("Fpath");
		addParameter("Fuser");
		addParameter("Fpass");
		addParameter("Dpath");
		addParameter("Fthres");
		addParameter("Headers");
		addParameter("Params");
		addParameter("EndURL");
	}
}
