package yf.json.connector;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoTutorials {

	private String endpoint = System.getProperty("yf.json.videoEndpoint", "http://videos.example/connectorvideodirectory/1.0");
	private String errorMessage;
	private List<Video> videos;	
	private String resp;


	/*
	 *  Constructor initiates calls to the web service given a concatenated list of source names
	 * for example: if we want to get a list videos for the Clarizen and Marketo source, then the string passed would be:
	 * "Clarizen;Marketo"
	 */
	public VideoTutorials(String source){
		GetMethod get = new GetMethod(endpoint);
		try{
			errorMessage = null;

			HttpClient httpclient = new HttpClient();	
			NameValuePair[] params = new NameValuePair[1];			
			params[0]=new NameValuePair("name",source);
			get.setQueryString(params);
			httpclient.executeMethod(get);
			videos = new ArrayList<Video>();
			JSONObject response = new JSONObject(new JSONTokener(new InputStreamReader(get.getResponseBodyAsStream())));
			resp  = response.getString("content");
			JSONArray arr = new JSONArray(resp);
			for(int i =0; i < arr.length(); i++){
				videos.add(new Video(arr.getJSONObject(i)));
			}

		}catch(HttpException e){
			errorMessage = e.getMessage();
		}catch(IOException e){
			errorMessage = e.getMessage();
		}catch(JSONException ex){
			this.errorMessage = ex.getMessage();
			if(resp == null){
				return;
			}
			// the content is either the videos or an error object with a message
			try{
				JSONObject err  = new JSONObject(resp);
				if(err.has("message"))
					this.errorMessage = err.getString("message");
			}catch(JSONException e){}
		}finally{
			get.releaseConnection();
		}

	}

	/*
	 * Public method signature for clients to check if requests were processed successfully.
	 */
	public String getErrorMessage(){
		return this.errorMessage;
	}

	public List<Video> getVideos(){
		return this.videos;
	}

}
