package com.belvivex.android.gravidanza.model.db.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A pregnancy question ("dubbio") with its answers, which are DoubtResponse rows sharing its code.
 * Bundled doubts have no user code; a doubt written in the app carries one.
 */
public class Doubt extends DBElement<Doubt> {

    /**
     * Links the answers: each DoubtResponse stores it as doubtCode.
     */
    String code;
    String title;
    String request;
    String userCode;
    /**
     * Index into the doubt_responders_array of the person the user would ask.
     */
    Integer responders;
    /**
     * synch, cdate and mdate are only written here.
     */
    Integer synch;
    Long cdate;
    Long mdate;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public Integer getResponders() {
        return responders;
    }

    public void setResponders(Integer responders) {
        this.responders = responders;
    }

    public void setSynch(Integer synch) {
        this.synch = synch;
    }

    public void setCdate(Long cdate) {
        this.cdate = cdate;
    }

    public void setMdate(Long mdate) {
        this.mdate = mdate;
    }

    /**
     * True for a doubt written in the app, the only ones that carry a user code.
     */
    public boolean isMyDoubt() {
        return userCode != null && userCode.length() > 0;
    }

    public List<DoubtResponse> getDoubtResponses() {
        // Runs a new query on every call; nothing is cached.
        return DoubtResponse.find(DoubtResponse.class, "doubt_code = ?", "" + code);
    }

    public List<String> getResponses() {
        // Texts in the order the query returns them; an empty list when there are none.
        List<String> responses = new ArrayList<>();
        for (DoubtResponse response : getDoubtResponses()) {
            responses.add(response.getResponse());
        }
        return responses;
    }
}
