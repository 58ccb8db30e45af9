package com.belvivex.android.gravidanza.model.db.vo;

import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

/**
 * Maternity hospital with its position, contacts and average rating.
 */
public class Hospital extends DBElement<Hospital> {

    String code;
    String companyName;
    String address;
    String telephone;
    String website;
    /**
     * Primitive, so a hospital without a position reads 0, not null.
     */
    public double lat;
    public double lon;
    Double rating;
    /**
     * Counts the comments averaged into rating; the two change together, as in
     * HospitalNewCommentActivity.saveComment.
     */
    Integer totRating;

    /**
     * Not persisted: the rank in the last search, 0 for the nearest.
     */
    @Ignore
    Integer listPosition;
    /**
     * Not persisted: the distance in km from the last known location.
     */
    @Ignore
    float distance;
    /**
     * Not persisted: loaded once on the first getComments call.
     */
    @Ignore
    List<HospitalComment> comments;

    public String getCode() {
        return code;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWebsite() {
        return website;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * A missing rating reads as 0.
     */
    public Double getRating() {
        if (rating == null) {
            return 0d;
        }
        return rating;
    }

    /**
     * A missing count of ratings reads as 0.
     */
    public Integer getTotRating() {
        if (totRating == null) {
            return 0;
        }
        return totRating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setTotRating(Integer totRating) {
        this.totRating = totRating;
    }

    public Integer getListPosition() {
        return listPosition;
    }

    public void setListPosition(Integer listPosition) {
        this.listPosition = listPosition;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * The comments whose hospital code is this hospital's code; a hospital without a code has
     * none.
     */
    public List<HospitalComment> getComments() {
        // Loaded once, so comments saved later appear only if they are added to this list too, as
        // HospitalNewCommentActivity does.
        if (comments == null) {
            if (code == null) {
                comments = new ArrayList<>();
            } else {
                // The code goes in as a query argument.
                comments = HospitalComment.find(HospitalComment.class, "hospital_code = ?", code);
            }
        }
        return comments;
    }
}
