/*
 * Holds one site's fields with non-null defaults. Being Serializable, a whole site, with its
 * photos, can travel as a single Intent or Bundle extra.
 */
package com.zalmerix.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One site (page) of a trip being created. recordtime is in seconds, recommand is 0 to 10, town is
 * an index into the county arrays.
 */
public class SiteData implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed sites readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    String title = "";
    String address = "";
    /**
     * Both coordinates stay 0.0 until their setters are called.
     */
    double latitude;
    double longitude;
    int recommand;
    /**
     * Stored and uploaded under the JSON key "recommand_descript"; the accessors are spelled
     * getRecommand_dscript/setRecommand_dscript.
     */
    String recommand_descript = "";
    long recordtime;
    int town;
    /**
     * Photo and ArrayList are both Serializable, which lets this list be serialized; a list passed
     * to setPhotos must be serializable too.
     */
    List<Photo> photos = new ArrayList<Photo>();
    List<Integer> labels = new ArrayList<Integer>();
    String owner_nickname = "";
    String owner_avatar_path = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRecommand() {
        return recommand;
    }

    public void setRecommand(int recommand) {
        this.recommand = recommand;
    }

    public String getRecommand_dscript() {
        return recommand_descript;
    }

    public void setRecommand_dscript(String recommand_descript) {
        this.recommand_descript = recommand_descript;
    }

    public long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(long recordtime) {
        this.recordtime = recordtime;
    }

    public void setTown(int town) {
        this.town = town;
    }

    /**
     * Returns the held list itself, so photos added through it belong to this site.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setLabels(List<Integer> labels) {
        this.labels = labels;
    }

    public void setOwner_nickname(String owner_nickname) {
        this.owner_nickname = owner_nickname;
    }

    public void setOwner_avatar_path(String owner_avatar_path) {
        this.owner_avatar_path = owner_avatar_path;
    }
}
