/*
 * Plain data holder for one review, read by ReviewsListAdapter. The rating bar shows
 * reviews_count, the age text comes from recordtime_interval multiplied by 1000, and a
 * sender_group_id of 1 selects the highlighted row style. Fields are package-private, with
 * matching getters and setters and no validation.
 */
package com.zalmerix.adapters;

public class ReviewsListData {
	
	int reviews_id;
	String sender_avatar_path;
	String sender_nickname;
	/**
	 * Raw value; ReviewsListAdapter multiplies it by 1000 before formatting.
	 */
	long recordtime_interval;
	float reviews_count;
	String descript;
	int sender_id;
	int sender_group_id;

	public int getSender_group_id() {
		return sender_group_id;
	}

	public void setSender_group_id(int sender_group_id) {
		this.sender_group_id = sender_group_id;
	}

	public String getSender_avatar_path() {
		return sender_avatar_path;
	}

	public void setSender_avatar_path(String sender_avatar_path) {
		this.sender_avatar_path = sender_avatar_path;
	}

	public String getSender_nickname() {
		return sender_nickname;
	}

	public void setSender_nickname(String sender_nickname) {
		this.sender_nickname = sender_nickname;
	}

	public long getRecordtime_interval() {
		return recordtime_interval;
	}

	public void setRecordtime_interval(long recordtime_interval) {
		this.recordtime_interval = recordtime_interval;
	}

	public float getReviews_count() {
		return reviews_count;
	}

	public void setReviews_count(float reviews_count) {
		this.reviews_count = reviews_count;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public int getSender_id() {
		return sender_id;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}

	public int getReviews_id() {
		return reviews_id;
	}

	public void setReviews_id(int reviews_id) {
		this.reviews_id = reviews_id;
	}
	

}
