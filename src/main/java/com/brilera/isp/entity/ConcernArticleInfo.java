/*
 * Holds one followed article's id, page link, name and image link, taken from a JSON object when
 * constructed. The constructor runs the private parser once; the parser always returns null, which
 * the constructor ignores. There is no empty constructor, so each instance starts from JSON, and
 * setters can change fields afterward.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 关注的文章实体类<br/>
 */
public class ConcernArticleInfo implements Serializable {

	private static final long serialVersionUID = 775960866806077657L;

	private String mCorcernArticleId;
	private String mCorcernArticleURL;
	private String mCorcernArticleName;
	private String mCorcernArticleImgURL;
	
	public ConcernArticleInfo(JSONObject object) {
		parseJsonObject(object);
	}

	private SerializableEntity parseJsonObject(JSONObject mJsonObject) {
		// Keys are read in this order and the first missing one ends parsing: without themeImg,
		// the name and page link stay null even if they are present.
		try {
			setmCorcernArticleId(mJsonObject.getString("themeId"));
			setmCorcernArticleImgURL(mJsonObject.getString("themeImg"));
			setmCorcernArticleName(mJsonObject.getString("themeName"));
			setmCorcernArticleURL(mJsonObject.getString("infoURL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getmCorcernArticleId() {
		return mCorcernArticleId;
	}

	public void setmCorcernArticleId(String mCorcernArticleId) {
		this.mCorcernArticleId = mCorcernArticleId;
	}

	public String getmCorcernArticleURL() {
		return mCorcernArticleURL;
	}

	public void setmCorcernArticleURL(String mCorcernArticleURL) {
		this.mCorcernArticleURL = mCorcernArticleURL;
	}

	public String getmCorcernArticleName() {
		return mCorcernArticleName;
	}

	public void setmCorcernArticleName(String mCorcernArticleName) {
		this.mCorcernArticleName = mCorcernArticleName;
	}

	public String getmCorcernArticleImgURL() {
		return mCorcernArticleImgURL;
	}

	public void setmCorcernArticleImgURL(String mCorcernArticleImgURL) {
		this.mCorcernArticleImgURL = mCorcernArticleImgURL;
	}

}
