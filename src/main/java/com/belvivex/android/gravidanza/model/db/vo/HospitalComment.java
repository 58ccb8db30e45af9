/*
 * Persisted user review of a hospital. It stores codes for the review, the hospital and the user,
 * the reviewer's name and image, an average, six numeric ratings, free text and an int synch
 * field. Every field declared here is public and also has a getter and setter, and both reach the
 * same field. getType reports a fixed type tag, and isExpanded is a view-only flag that is not
 * stored.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import com.orm.dsl.Ignore;

public class HospitalComment extends DBElement<HospitalComment> {

    @Override
    public String getType() {
        // Returns a fixed tag regardless of the inherited type field.
        return "hnote";
    }

    public String code;
    public String hospitalCode;
    public String userCode;
    public String userName;
    public String userSurname;
    public String userImage;

    /**
     * Doubles default to 0, so an unset rating reads as 0 rather than as missing.
     */
    public double userAverage;
    public double ratingMaternity;
    public double ratingNeonatology;
    public double ratingPrivateObstretic;
    public double ratingRoomingIn;
    public double ratingReservedParking;
    public double ratingAnesthetist24h;
    public String userComment;
    /**
     * A plain int that defaults to 0, kept apart from the base-class tosync field.
     */
    public int synch;

    @Ignore
    public boolean isExpanded = false;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSurname() {
        return userSurname;
    }

    public void setUserSurname(String userSurname) {
        this.userSurname = userSurname;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public double getUserAverage() {
        return userAverage;
    }

    public void setUserAverage(double userAverage) {
        this.userAverage = userAverage;
    }

    public double getRatingMaternity() {
        return ratingMaternity;
    }

    public void setRatingMaternity(double ratingMaternity) {
        this.ratingMaternity = ratingMaternity;
    }

    public double getRatingNeonatology() {
        return ratingNeonatology;
    }

    public void setRatingNeonatology(double ratingNeonatology) {
        this.ratingNeonatology = ratingNeonatology;
    }

    public double getRatingPrivateObstretic() {
        return ratingPrivateObstretic;
    }

    public void setRatingPrivateObstretic(double ratingPrivateObstretic) {
        this.ratingPrivateObstretic = ratingPrivateObstretic;
    }

    public double getRatingRoomingIn() {
        return ratingRoomingIn;
    }

    public void setRatingRoomingIn(double ratingRoomingIn) {
        this.ratingRoomingIn = ratingRoomingIn;
    }

    public double getRatingReservedParking() {
        return ratingReservedParking;
    }

    public void setRatingReservedParking(double ratingReservedParking) {
        this.ratingReservedParking = ratingReservedParking;
    }

    public double getRatingAnesthetist24h() {
        return ratingAnesthetist24h;
    }

    public void setRatingAnesthetist24h(double ratingAnesthetist24h) {
        this.ratingAnesthetist24h = ratingAnesthetist24h;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public int getSynch() {
        return synch;
    }

    public void setSynch(int synch) {
        this.synch = synch;
    }

    /**
     * Shares its name with the public field, which Java allows because methods and fields are
     * separate namespaces.
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
