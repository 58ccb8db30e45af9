package com.belvivex.android.gravidanza.model.db.vo;

/**
 * A group of names with its count: an initial letter (nameType 0) or an origin (nameType 1).
 */
public class NameGroups extends DBElement<NameGroups> {

    String name;
    /**
     * Tells what name holds: a letter for 0, an origin for 1.
     */
    Integer nameType;
    /**
     * Long, so a group read without a count is null, not 0.
     */
    Long tot;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameType(Integer nameType) {
        this.nameType = nameType;
    }

    public Long getTot() {
        return tot;
    }

    public void setTot(Long tot) {
        this.tot = tot;
    }
}
