package com.mivivan.smartbuild.model;


/**
 * Body of the PUT that closes an issue: {answer, status, closed_date}.
 */
public class IssueCloseParam {
    private String answer;
    private String status;
    private String closed_date;

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setClosed_date(String closed_date) {
        this.closed_date = closed_date;
    }
}
