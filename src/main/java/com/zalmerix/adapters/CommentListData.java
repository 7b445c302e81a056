/*
 * Plain holder for one comment row read by CommentListAdapter: sender id, avatar path, nickname,
 * text, elapsed-time value, whether the comment is the viewer's own, and the sender's group id.
 */
package com.zalmerix.adapters;

public class CommentListData {
	int sender_id;
	String	sender_avatar_path;
	String	sender_nickname;
	String	descript;
	/**
	 * CommentListAdapter multiplies this by 1000 before formatting it as an interval.
	 */
	long	recordtime_interval;
	boolean isSelf;

	/**
	 * CommentListAdapter treats 1 as the group owner and applies star styling; any other value
	 * gets plain styling.
	 */
	int sender_group_id;
	
	public int getSender_group_id() {
		return sender_group_id;
	}
	public void setSender_group_id(int sender_group_id) {
		this.sender_group_id = sender_group_id;
	}
	public boolean isSelf() {
		return isSelf;
	}
	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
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
	
}
