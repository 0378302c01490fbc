/*
 * Entity row holding one music ID under a Long id key; the id-only constructor leaves musicID
 * null, and DaoSession registers this type's DAO.
 */
package com.belsazo.sdk.model.database;

public class LocalMusic {
    private Long id;
    private Integer musicID;

    public LocalMusic() {
    }

    public LocalMusic(Long id) {
        this.id = id;
    }

    public LocalMusic(Long id, Integer musicID) {
        this.id = id;
        this.musicID = musicID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMusicID() {
        return musicID;
    }

    public void setMusicID(Integer musicID) {
        this.musicID = musicID;
    }
}
