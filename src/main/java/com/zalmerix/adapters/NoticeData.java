package com.zalmerix.adapters;

/**
 * One notice row of api_notice_list. ref_user ({user_id, nickname}) and trip_data ({trip_id,
 * photo_path, title}) are kept as JSON text; a receive_time of 0 means not read yet.
 */
public class NoticeData {
	int notice_type;
	long create_time;
	long receive_time;
	int ref_count;
	String ref_user;
	String trip_data;

	public int getNotice_type() {
		return notice_type;
	}
	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public long getReceive_time() {
		return receive_time;
	}
	public void setReceive_time(long receive_time) {
		this.receive_time = receive_time;
	}
	public int getRef_count() {
		return ref_count;
	}
	public void setRef_count(int ref_count) {
		this.ref_count = ref_count;
	}
	public String getRef_user() {
		return ref_user;
	}
	public void setRef_user(String ref_user) {
		this.ref_user = ref_user;
	}
	public String getTrip_data() {
		return trip_data;
	}
	public void setTrip_data(String trip_data) {
		this.trip_data = trip_data;
	}
}
