package yf.json.connector;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Validator {

	/**
	 * Check if the given requires elements of a JSON path
	 * is present or not
	 * @param Jpath
	 * @return
	 */

	public boolean isValidJpath(String Jpath) {
		JsonElement jE = new JsonParser().parse(Jpath);
		JsonObject jO = jE.getAsJsonObject();

		if (  jO.has("col_name") && 
				jO.has("col_type") && 
				jO.has("col_path") && 
				jO.has("sub_type")) 
			return true;
		else
			return false;
	}

	/**
	 * Check if the given URL follows standard
	 * url format. 
	 * 
	 * @param urlStr
	 * @return
	 */
	public boolean isValidURL(String urlStr) {
		try {
			new URL(urlStr);
			return true;

		} catch (MalformedURLException e) {

			return false;
		}
	}

	/**
	 * Check if the given URL format actually works 
	 * or not. 
	 * 
	 * @param urlStr
	 * @return
	 */
	public boolean isWorkingURL(String urlStr) {
		try {
			URL url = new URL(urlStr);
			Object content = url.getContent();
			if (content instanceof Closeable) {
				((Closeable) content).close();
			}
			return true;

		} catch (IOException e) {

			return false;
		}
	}

	/**
	 * Check if the given FTP settings corresponds to return
	 * intended set of files.
	 * 
	 * @param Fserver
	 * @param Fpath
	 * @param Fuser
	 * @param Fpass
	 * @param Dpath
	 * @return
	 */
	public boolean isWorkingFTP(String Fserver, String Fpath, String Fuser, String Fpass, String Dpath) {
		int Fport = FTP.DEFAULT_PORT;
		FTPClient ftpClient = new FTPClient();

		try {
			ftpClient.connect(Fserver, Fport);

			boolean success = ftpClient.login(Fuser, Fpass);

			if (!success) {
				System.out.println("Could not login to the server");
				return false;
			} 
			ftpClient.enterLocalPassiveMode();
			FTPFile[] Files = ftpClient.listFiles(Fpath);
			ftpClient.setFileType(FTP.ASCII_FILE_TYPE);	
			if (Files.length > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {}
		}


	}

	/**
	 * Check if the given SFTP settings corresponds to return
	 * intended set of files.
	 * 
	 * @param Fserver
	 * @param Fpath
	 * @param Amode "Password" or "Private_Key"
	 * @param Fuser
	 * @param Fpass password, or private key path when Amode is "Private_Key"
	 * @param Dpath
	 * @return
	 */
	public boolean isWorkingsFTP(String Fserver, String Fpath, String Amode, String Fuser, String Fpass, String Dpath) {
		int Fport = 22;
		Session session = null;

		try {
			JSch jsch = new JSch();
			Channel channel = null;
			ChannelSftp channelSftp = null;
			session = jsch.getSession(Fuser, Fserver, Fport );

			if (Amode.equals("Password")) {
				session.setPassword(Fpass);
			} else if (Amode.equals("Private_Key")) {
				jsch.addIdentity(Fpass);
			}

			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp)channel;
			channelSftp.cd(Fpath);
			@SuppressWarnings("unchecked")
			Vector<ChannelSftp.LsEntry> sourceFiles = channelSftp.ls(Fpath);

			// the listing also contains "." and ".."
			if (sourceFiles.size() > 2) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}


	}

	/**
	 * Check if the given set of REST API settings lead to a response.
	 * 
	 * @param Headers
	 * @param Params
	 * @param EndURL
	 */
	public boolean isWorkingREST(String Headers, String Params, String EndURL) {
		RESTRequest sendReq = new RESTRequest();
		try {			
			JsonObject requestCred = new JsonObject();
			requestCred.addProperty("URL", EndURL);
			if (Headers == null || Headers.length() == 0 || Headers.equals("")) {
				requestCred.add("headers", null);
			}else {
				requestCred.addProperty("headers", Headers);
			}
			
			if (Params == null || Params.length() == 0 || Params.equals("")) {				
				requestCred.add("params", null);
			}else {
				requestCred.addProperty("params", Params);
			}	

			JsonObject responseReq = sendReq.getRequest(requestCred).getAsJsonObject();

			if (responseReq.get("responseCode").getAsString().equals("200")) {
				return true;
			}else {
				return false;
			}

		}catch (Exception e) {
			return false;
		}
	}


}
