/*
 * Holds the cover fields of a trip being edited, each starting non-null ("" , an empty Photo,
 * empty lists), so readers need no null checks until a setter stores null.
 */
package com.zalmerix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The cover of a trip being created: title, description, cover photo, partners and labels (indices
 * into R.array.labels).
 */
public class MainPage {

    String title = "";
    String descript = "";
    Photo photo = new Photo();
    List<String> partners = new ArrayList<String>();
    List<Integer> labels = new ArrayList<Integer>();
    String owner_nickname = "";
    String owner_avatar_path = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    /**
     * getPartners and getLabels return the held lists themselves, so changes made through them
     * change this object.
     */
    public List<String> getPartners() {
        return partners;
    }

    public void setPartners(List<String> partners) {
        this.partners = partners;
    }

    public List<Integer> getLabels() {
        return labels;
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
