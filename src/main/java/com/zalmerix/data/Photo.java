package com.zalmerix.data;

import java.io.Serializable;

/**
 * One photo of a trip: its local (compressed) file, its EXIF time in seconds and its GPS position.
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    String file = "";
    long date;
    double latitude;
    double longitude;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
