/*
 * Read-only holder for one video entry read from an org.json object. A missing key leaves its
 * string field null, or the order 0, and getEmbeddingString turns the link into a YouTube embed
 * iframe.
 */
package yf.json.connector;

import org.json.JSONObject;

public class Video {
	
	private String sourceCode;
	private String link;
	private int videoOrder;
	private String videoName;
				
	
	public Video(JSONObject video){
		
		if(video.has("link"))
			this.link = video.getString("link");
		else
			this.link = null;
			
		if(video.has("connectorSourceCode"))
			this.sourceCode = video.getString("connectorSourceCode");
		else
			this.sourceCode = null;
		
		if(video.has("videoName"))
			this.videoName = video.getString("videoName");
		else
			this.videoName = null;
		
		// getInt throws JSONException when the value is not numeric.
		if(video.has("videoOrder"))
			this.videoOrder = video.getInt("videoOrder");
		else
			this.videoOrder = 0;	
	}

	public String getLink(){
		return this.link;
	}
	
	public int getVideoOrder(){
		return this.videoOrder;
	}
	
	public String getVideoName(){
		return this.videoName;
	}
	
	public String getConnectorSourceCode(){
		return this.sourceCode;
	}
	
	/**
	 * Link is used as the embed path id; for example, width 560 and height 315 give width="560"
	 * height="315".
	 */
	public String getEmbeddingString(int width, int height){
		return "<iframe width=\"" + width +"\" height=\"" + height  +"\" src=\"https://www.youtube.com/embed/" + this.getLink() + "\" frameborder=\"0\" allowfullscreen></iframe>";
	}
}
