/*
 * Plain holder for one flower row read by FlowerListAdapter: avatar path, name, elapsed-time
 * value, flower count, sender id and sender group id.
 */
package com.zalmerix.adapters;

public class FlowerListData {
	String	avatorPath;
	String	name;
	long	interval;
	/**
	 * A float, so FlowerListAdapter passes it straight to RatingBar.setRating, which accepts
	 * fractional stars.
	 */
	float 	flower_cnt;
	int	sender_id;
	int sender_group_id;
	
	public int getSender_group_id() {
		return sender_group_id;
	}
	public void setSender_group_id(int sender_group_id) {
		this.sender_group_id = sender_group_id;
	}
	public int getSender_id() {
		return sender_id;
	}
	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}
	public String getAvatorPath() {
		return avatorPath;
	}
	public void setAvatorPath(String avatorPath) {
		this.avatorPath = avatorPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public float getFlower_cnt() {
		return flower_cnt;
	}
	public void setFlower_cnt(float flower_cnt) {
		this.flower_cnt = flower_cnt;
	}

	
}
