/*
 * Stores one answer. Doubt.getDoubtResponses finds these rows by matching doubt_code to the
 * doubt's code, so an answer saved without doubtCode shows under no doubt.
 */
package com.belvivex.android.gravidanza.model.db.vo;

/**
 * An answer to the Doubt whose code is doubtCode; the text may hold HTML markup.
 */
public class DoubtResponse extends DBElement<DoubtResponse> {

    String code;
    String doubtCode;
    String response;
    Long cdate;
    Long mdate;

    /**
     * The persistence layer builds rows through this no-argument constructor.
     */
    public DoubtResponse() {
    }

    /**
     * Sets only the text, leaving code, doubtCode and both dates null.
     */
    public DoubtResponse(String response) {
        this.response = response;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDoubtCode(String doubtCode) {
        this.doubtCode = doubtCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setCdate(Long cdate) {
        this.cdate = cdate;
    }

    public void setMdate(Long mdate) {
        this.mdate = mdate;
    }
}
