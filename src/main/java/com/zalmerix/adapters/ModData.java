/*
 * Holds one pager entry for ModAdapter: the image to show, the action taken on tap, and the
 * download link and alert text used when that action names an app. It also acts as a Comparator
 * that orders entries by ad_id.
 */
package com.zalmerix.adapters;

import java.util.Comparator;

public class ModData implements Comparator<ModData>{
	private int ad_id;
	private String screen_url;
	private String action_title;
	/**
	 * Either a web address, when it contains http, or a package name, as ModAdapter reads it.
	 */
	private String action_url;
	private String download_url;
	private String download_alert;
	
	public int getAd_id() {
		return ad_id;
	}

	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}

	public String getScreen_url() {
		return screen_url;
	}

	public void setScreen_url(String screen_url) {
		this.screen_url = screen_url;
	}

	public String getAction_title() {
		return action_title;
	}

	public void setAction_title(String action_title) {
		this.action_title = action_title;
	}

	public String getAction_url() {
		return action_url;
	}

	public void setAction_url(String action_url) {
		this.action_url = action_url;
	}
	
	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	
	public String getDownload_alert() {
		return download_alert;
	}

	public void setDownload_alert(String download_alert) {
		this.download_alert = download_alert;
	}
	
	@Override
	public int compare(ModData lhs, ModData rhs) {
		if (lhs.ad_id == rhs.ad_id)
			return 0;
		else 
			return lhs.ad_id < rhs.ad_id ? -1 : 1;
	}

}
