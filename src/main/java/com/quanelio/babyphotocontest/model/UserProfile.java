/*
 * Plain holder for a user's account data as twelve strings, from identity and location fields to
 * mode, status, token, secret, note and label. It neither validates nor converts anything.
 */
package com.quanelio.babyphotocontest.model;

/**
 * The fields have package access, so same-package code can bypass the setters. All fields start as
 * null, and each getter returns exactly what was last set, null included.
 */
public class UserProfile {
    ///--Instance Variables
    String id, name, email, city, country, pictureUrl, mode, status, token, secret, note, label;

    ///--Getters and Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * mode and status are free strings; no fixed set of values is enforced here.
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * token and secret are held like the other fields: the setter keeps the reference it is given
     * and the getter returns it unchanged.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The profile feeds keep one picture per UserProfile. These setters file its values under the
     * fields that PictureGridAdapter and FeedAdapter2 read: id the picture id, pictureUrl the
     * picture, email the thumbnail URL, token the like count, secret the comment count and note
     * the posting time.
     */
    public void setPictureId(String pictureId) {
        this.id = pictureId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.email = thumbUrl;
    }

    public void setLikeCount(String likeCount) {
        this.token = likeCount;
    }

    public String getLikeCount() {
        return token;
    }

    public void setCommentCount(String commentCount) {
        this.secret = commentCount;
    }

    public void setDatePosted(String datePosted) {
        this.note = datePosted;
    }
}
