/*
 * Holds the display settings of one tab: normal and selected icon URLs, label text with its normal
 * and selected colors, a WebView address and an app id. The string constants are key names for
 * these same settings. The fields are plain getter and setter properties, with no link to the keys
 * in this class.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * All fields are Strings, so instances serialize without extra handling.
 */
public class TabProperty implements Serializable {

	// TAB 配置属性对应的key定义
	// 应用ID
	public static final String APP_ID = "app_id";

	// 图标对应的URL
	public static final String ICON_PIC_URL = "icon_pic_url";
	/**
	 * Key for the selected-state icon URL, the counterpart of ICON_PIC_URL and matching the
	 * picUrlSel field.
	 */
	public static final String ICON_PIC_URL_SELECT = "icon_pic_url_select";

	// 图标文字
	public static final String ICON_WORD = "icon_word";

	// 正常状态字体颜色
	public static final String ICON_COLOR = "icon_color";
	// 选中状态字体颜色
	public static final String ICON_COLOR_SELECT = "icon_color_select";

	// WebView 地址
	public static final String WEBVIEW_URL = "webview_url";

	// 属性实体
	// 图标URL
	private String picUrl;

	// 选中状态URL
	private String picUrlSel;

	// 图标名称
	private String word;

	// 字体颜色
	private String wordColor;
	// 选中状态字体颜色
	private String wordColorSel;

	// WebView 地址
	private String webViewUrl;

	// 应用id
	private String appId;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrlSel() {
		return picUrlSel;
	}

	public void setPicUrlSel(String picUrlSel) {
		this.picUrlSel = picUrlSel;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWordColor() {
		return wordColor;
	}

	public void setWordColor(String wordColor) {
		this.wordColor = wordColor;
	}

	public String getWordColorSel() {
		return wordColorSel;
	}

	public void setWordColorSel(String wordColorSel) {
		this.wordColorSel = wordColorSel;
	}

	public String getWebViewUrl() {
		return webViewUrl;
	}

	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}
}
