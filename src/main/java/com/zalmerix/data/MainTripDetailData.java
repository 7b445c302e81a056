/*
 * Groups a trip's detail in package-private fields: owner profile counts, follow, comment and
 * flower counts, a collect id, a postcards string, one MainPageData and a list of SubPageData. The
 * nested classes are inner, not static, so each MainPageData, SubPageData or Photo exists only
 * with an enclosing MainTripDetailData. The field initializers create the main page, its photo and
 * the empty lists at construction, so none of them start null.
 */
package com.zalmerix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Data class for trip detail
 *
 */
public class MainTripDetailData {

    public MainTripDetailData() {

    }

    int owner_id;
    String owner_nickname;
    String owner_avatar_path;
    int owner_follow;
    int owner_befollow;
    int owner_group_id;
    int owner_following;
    int owner_post_trip;
    int owner_reviews;
    int owner_postcard;
    MainPageData mainPageData = new MainPageData();
    List<SubPageData> subPageDatas = new ArrayList<SubPageData>();

    int follow_trip_count;
    int comments;
    int flowers;

    int collect_id;
    String postcards;

    class MainPageData {

        MainPageData() {

        }

        String descript;
        String title;
        String map_path;
        String partners;
        String labels;
        Photo photo = new Photo();
    }

    class SubPageData {

        SubPageData() {

        }

        String address;
        double latitude;
        double longitude;
        int recommand;
        String recommand_descript;
        int total_user;
        List<Photo> photos = new ArrayList<Photo>();
        int reviews_count;
        String reviews_descript;
        int site_id;
        int town;
        long recordtime;
        String labels;
        String title;
        int total_count;
    }

    class Photo {

        Photo() {

        }

        String file;
        long date;
        double latitude;
        double longitude;
    }
}
