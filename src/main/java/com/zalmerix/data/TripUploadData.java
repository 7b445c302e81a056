/*
 * Holds the data for one trip upload: a MainPage, a list of SiteData and a list of postcard
 * strings. Each is created empty at construction, so the getters return non-null values until a
 * setter stores null.
 */
package com.zalmerix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Data class for trip upload
 *
 */
public class TripUploadData {

    MainPage main_page = new MainPage();
    List<SiteData> sites = new ArrayList<SiteData>();
    List<String> postcards = new ArrayList<String>();


    public List<SiteData> getSites() {
        return sites;
    }

    public void setSites(List<SiteData> sites) {
        this.sites = sites;
    }

    public List<String> getPostcards() {
        return postcards;
    }

    public void setPostcards(List<String> postcards) {
        this.postcards = postcards;
    }

    public MainPage getMain_page() {
        return main_page;
    }

    public void setMain_page(MainPage main_page) {
        this.main_page = main_page;
    }

    /**
     * getSite and setSite read and replace the same sites field as getSites and setSites.
     */
    public List<SiteData> getSite() {
        return sites;
    }

    public void setSite(List<SiteData> sites) {
        this.sites = sites;
    }
}
