package com.zalmerix.adapters;

/**
 * One recommended owner of api_recommand_owner; group_id 1 marks a GM, post_trip is the number of
 * trips the owner published.
 */
public class RecommandListData {
	String avatar_path;
	int group_id;
	String nickname;
	int post_trip;
	int user_id;

	public String getAvatar_path() {
		return avatar_path;
	}
	public void setAvatar_path(String avatar_path) {
		this.avatar_path = avatar_path;
	}
	public int getGroup_id() {
		return group_id;
	}
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getPost_trip() {
		return post_trip;
	}
	public void setPost_trip(int post_trip) {
		this.post_trip = post_trip;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
