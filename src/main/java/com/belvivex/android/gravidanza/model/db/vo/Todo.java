package com.belvivex.android.gravidanza.model.db.vo;

/**
 * DB element storing a to-do item and its time span
 */
public class Todo extends DBElement<Todo> {

    String what_do;
    Long start;
    Long end;

    @Override
    public String getType() {
        return "todo";
    }

    public String getWhat_do() {
        return what_do;
    }

    public void setWhat_do(String what_do) {
        this.what_do = what_do;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }
}
