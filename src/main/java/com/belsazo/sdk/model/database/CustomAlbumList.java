/*
 * Entity row that links one music ID to one custom album ID under a Long id key, and is one of the
 * types whose DAO the session in this package registers. Every field uses a nullable wrapper type,
 * so the id-only constructor leaves both link columns unset.
 */
package com.belsazo.sdk.model.database;

public class CustomAlbumList {
    private Long id;
    private Integer customAlbumID;
    private Integer musicID;

    public CustomAlbumList() {
    }

    public CustomAlbumList(Long id) {
        this.id = id;
    }

    public CustomAlbumList(Long id, Integer customAlbumID, Integer musicID) {
        this.id = id;
        this.customAlbumID = customAlbumID;
        this.musicID = musicID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCustomAlbumID() {
        return customAlbumID;
    }

    public void setCustomAlbumID(Integer customAlbumID) {
        this.customAlbumID = customAlbumID;
    }

    public Integer getMusicID() {
        return musicID;
    }

    public void setMusicID(Integer musicID) {
        this.musicID = musicID;
    }
}
