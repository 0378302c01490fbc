/*
 * Entity row for the message table: a Long id key plus seven Integer columns, uid, type, clubId,
 * news, notice, rank and message, each nullable so it can stay unset.
 */
package com.belsazo.sdk.model.database;

/**
 *
 * <p>title：消息表</p>
*/
public class Message {

    private Long id;
    private Integer uid;
    private Integer type;
    private Integer clubId;
    private Integer news;
    private Integer notice;
    private Integer rank;
    private Integer message;

    public Message() {
    }

    /**
     * Sets only the key and leaves all seven Integer columns null.
     */
    public Message(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; swapping two Integer arguments still compiles but stores
     * the values in the wrong columns.
     */
    public Message(Long id, Integer uid, Integer type, Integer clubId, Integer news, Integer notice, Integer rank, Integer message) {
        this.id = id;
        this.uid = uid;
        this.type = type;
        this.clubId = clubId;
        this.news = news;
        this.notice = notice;
        this.rank = rank;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getClubId() {
        return clubId;
    }

    public void setClubId(Integer clubId) {
        this.clubId = clubId;
    }

    public Integer getNews() {
        return news;
    }

    public void setNews(Integer news) {
        this.news = news;
    }

    public Integer getNotice() {
        return notice;
    }

    public void setNotice(Integer notice) {
        this.notice = notice;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getMessage() {
        return message;
    }

    public void setMessage(Integer message) {
        this.message = message;
    }

}
