/*
 * Holds one trip-list entry in plain fields: a trip id and title, a photo path, owner details,
 * record times and the town, sites and labels strings. Each getter returns its field as it is and
 * each setter overwrites it with no checks or conversion, so a null or empty string passes through
 * unchanged. All fields except isStart and owner_group_id share their names with the columns and
 * JSON keys that TripListDataSource uses.
 */
package com.zalmerix.adapters;

/**
 * Data class contains field that satisfies the requirement of the trip list adapter
 *
 */
public class TripListData {

    /**
     * Fields are package-private, so code in com.zalmerix.adapters can read and write them
     * without the accessors. Until set, numbers stay 0, isStart stays false and strings stay null.
     */
    boolean isStart;
    /**
     * This is an int here, while the triplist table stores trip_id as TEXT, so a value read from
     * there must be parsed before it is set.
     */
    int trip_id;
    String title;
    String photo_path;
    int owner_id;
    String owner_nickname;
    String owner_avatar_path;
    int owner_group_id;
    /**
     * owner_following is a string here, whereas MainTripDetailData keeps owner_following as an
     * int.
     */
    String owner_following;
    /**
     * The three record-time fields are longs here, but the triplist table keeps recordtime,
     * min_recordtime and max_recordtime as TEXT.
     */
    long recordtime;
    long recordtime_interval;
    /**
     * town, sites and labels hold one string each. TripListDataSource fills the same columns by
     * joining JSON arrays with commas.
     */
    String town;
    String sites;
    long min_recordtime;
    long max_recordtime;
    String labels;

    /**
     * The accessor pair is named isStart/setStart rather than after the field, so bean-style
     * tooling sees the property as start.
     */
    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public int getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(int trip_id) {
        this.trip_id = trip_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public String getOwner_nickname() {
        return owner_nickname;
    }

    public void setOwner_nickname(String owner_nickname) {
        this.owner_nickname = owner_nickname;
    }

    public String getOwner_avatar_path() {
        return owner_avatar_path;
    }

    public void setOwner_avatar_path(String owner_avatar_path) {
        this.owner_avatar_path = owner_avatar_path;
    }

    public int getOwner_group_id() {
        return owner_group_id;
    }

    public void setOwner_group_id(int owner_group_id) {
        this.owner_group_id = owner_group_id;
    }

    public String getOwner_following() {
        return owner_following;
    }

    public void setOwner_following(String owner_following) {
        this.owner_following = owner_following;
    }

    public long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(long recordtime) {
        this.recordtime = recordtime;
    }

    public long getRecordtime_interval() {
        return recordtime_interval;
    }

    public void setRecordtime_interval(long recordtime_interval) {
        this.recordtime_interval = recordtime_interval;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public long getMin_recordtime() {
        return min_recordtime;
    }

    public void setMin_recordtime(long min_recordtime) {
        this.min_recordtime = min_recordtime;
    }

    public long getMax_recordtime() {
        return max_recordtime;
    }

    public void setMax_recordtime(long max_recordtime) {
        this.max_recordtime = max_recordtime;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }
}
