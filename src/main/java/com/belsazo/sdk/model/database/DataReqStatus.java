/*
 * Entity row for one stored request status, with a Long id key, an Integer request id, a Long
 * expiry value and a result string; its DAO is created and registered by the session in this
 * package. All fields are nullable wrappers, so a row may leave any of them unset.
 */
package com.belsazo.sdk.model.database;

public class DataReqStatus {

    private Long id;
    private Integer requestId;
    private Long expired;
    private String result;

    public DataReqStatus() {
    }

    public DataReqStatus(Long id) {
        this.id = id;
    }

    /**
     * Arguments are stored in the order given, with no check on the expiry value or the result.
     */
    public DataReqStatus(Long id, Integer requestId, Long expired, String result) {
        this.id = id;
        this.requestId = requestId;
        this.expired = expired;
        this.result = result;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public Long getExpired() {
        return expired;
    }

    public void setExpired(Long expired) {
        this.expired = expired;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
