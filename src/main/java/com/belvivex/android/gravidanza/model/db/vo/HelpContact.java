/*
 * Persisted contact entry with a display name, a phone number, a hidden flag and a section number,
 * using the base save behavior.
 */
package com.belvivex.android.gravidanza.model.db.vo;

public class HelpContact extends DBElement<HelpContact> {
    String diplayName;
    String phoneNumber;
    int hidden = 0;
    /**
     * Holds one of the SECTION_ constants below; nothing here checks the value.
     */
    int section;

    public static final int SECTION_PHONE = 0;
    public static final int SECTION_SMS = 1;
    public static final int SECTION_HOSPITAL = 2;


    public String getDiplayName() {
        return diplayName;
    }

    public void setDiplayName(String diplayName) {
        this.diplayName = diplayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
