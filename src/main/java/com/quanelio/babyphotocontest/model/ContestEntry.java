/*
 * Plain holder for one entry's id, name, email, city, country, photo URL and status, all kept as
 * strings with no parsing or checks.
 */
package com.quanelio.babyphotocontest.model;

/**
 * The fields have package access, so classes in this package can read and write them directly,
 * bypassing the setters. Every field is null until set, and the setters accept null or any string.
 */
public class ContestEntry {
    ///--Instance Variables
    String id, name, email, city, country, photoUrl, status;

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

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
