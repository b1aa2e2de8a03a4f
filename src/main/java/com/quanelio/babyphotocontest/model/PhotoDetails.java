/*
 * Holds seven text fields describing a photo in private fields, reached only through accessors.
 */
package com.quanelio.babyphotocontest.model;

/**
 * Getters and setters are interleaved rather than paired. Each touches only the field named in it,
 * so their order in the file has no effect.
 */
public class PhotoDetails {
    ///---Instance Variables
    private String title, caption, description, keyword, tag, extra, note;

    /**
     * Returns null until setCaption has been called.
     */
    public String getCaption() {
        return caption;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getExtra() {
        return extra;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNote() {
        return note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
