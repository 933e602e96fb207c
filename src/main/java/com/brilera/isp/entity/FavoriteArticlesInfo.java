/*
 * Holds one saved article's id, image link, source, title and page link, read from a JSON object
 * in the constructor. The private parser writes the fields and returns null, which the constructor
 * ignores. Instances can only be made from JSON, and setters may change any field afterward.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收藏的文章实体类<br/> 
 */
public class FavoriteArticlesInfo implements Serializable {

	private static final long serialVersionUID = -6683372788803832865L;

	private String mFavArticleId;
	private String mFavArticleURL;
	private String mFavArticleTitle;
	private String mFavArticleImgURL;
	private String mFavArticleSource;
	
	public FavoriteArticlesInfo(JSONObject object) {
		parseJsonObject(object);
	}
	
	/**
	 * Private and called only by the constructor, so each object is parsed once.
	 */
	private SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		// The first missing key stops parsing: if infoSource is absent, the source, title and page
		// link all stay null while the id and image link are kept.
		try {
			setmFavArticleId(mJsonObject.getString("infoId"));
			setmFavArticleImgURL(mJsonObject.getString("infoImg"));
			setmFavArticleSource(mJsonObject.getString("infoSource"));
			setmFavArticleTitle(mJsonObject.getString("infoTitle"));
			setmFavArticleURL(mJsonObject.getString("infoURL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getmFavArticleId() {
		return mFavArticleId;
	}

	public void setmFavArticleId(String mFavArticleId) {
		this.mFavArticleId = mFavArticleId;
	}

	public String getmFavArticleURL() {
		return mFavArticleURL;
	}

	public void setmFavArticleURL(String mFavArticleURL) {
		this.mFavArticleURL = mFavArticleURL;
	}

	public String getmFavArticleTitle() {
		return mFavArticleTitle;
	}

	public void setmFavArticleTitle(String mFavArticleTitle) {
		this.mFavArticleTitle = mFavArticleTitle;
	}

	public String getmFavArticleImgURL() {
		return mFavArticleImgURL;
	}

	public void setmFavArticleImgURL(String mFavArticleImgURL) {
		this.mFavArticleImgURL = mFavArticleImgURL;
	}

	public String getmFavArticleSource() {
		return mFavArticleSource;
	}

	public void setmFavArticleSource(String mFavArticleSource) {
		this.mFavArticleSource = mFavArticleSource;
	}

}
