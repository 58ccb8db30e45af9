/*
 * Stores help contacts in three sections told apart by the section column: 0 phone, 1 SMS and 2
 * hospital. Whether each section is active is kept as a flag in InternalSettingsDao. Each flag is
 * written as "1" or "0" and read back through getIntValue, with a missing setting treated as
 * active. The SMS message text lives in the same settings store.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.HelpContact;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;

import java.util.List;

public class HelpContactDao extends AbstractDao<HelpContact, ApiElement, ConcreteAdapter<ApiElement,HelpContact>>{
    public static void resetDao(){

    }

    /**
     * Active when the stored value is above zero. A missing setting counts as "1", so the section
     * is on by default, and any exception from getIntValue yields false.
     */
    public static boolean isPhoneSessionActive(){
        boolean output = false;
        InternalSettings setting = InternalSettingsDao.getPhoneSectionHelpContacts();
        if(setting==null){
            setting = new InternalSettings();
            setting.setSettingValue("1");
        }
        try{ if( setting.getIntValue().intValue()>0) output=true; }catch (Exception ex){}
        return output;
    }

    public static void setPhoneSectionActive(boolean active ){
        if(active){
            InternalSettingsDao.setPhoneSectionHelpcontact("1");
        }else{
            InternalSettingsDao.setPhoneSectionHelpcontact("0");
        }
    }


    /**
     * Same rule as the phone check, applied to the SMS section flag.
     */
    public static boolean isSMSSectionActive(){
        boolean output = false;
        InternalSettings setting = InternalSettingsDao.getSmsSectionHelpContacts();
        if(setting==null){
            setting = new InternalSettings();
            setting.setSettingValue("1");
        }
        try{ if( setting.getIntValue().intValue()>0) output=true; }catch (Exception ex){}
        return output;
    }

    public static void setSMSSectionActive(boolean active ){
        if(active){
            InternalSettingsDao.setSmsSectionHelpcontact("1");
        }else{
            InternalSettingsDao.setSmsSectionHelpcontact("0");
        }
    }


    /**
     * Same rule, applied to the hospital section flag.
     */
    public static boolean isHospitalSectionActive(){
        boolean output = false;
        InternalSettings setting = InternalSettingsDao.getHospitalSectionHelpContacts();
        if(setting==null){
            setting = new InternalSettings();
            setting.setSettingValue("1");
        }
        try{ if( setting.getIntValue().intValue()>0) output=true; }catch (Exception ex){}
        return output;
    }

    /**
     * Deletes the first live SMS contact whose display name equals contact; later matches are left
     * in place.
     */
    public static void deleteSmsContact(String contact){
        List<HelpContact> contacts = getSMSContacts();
        for( HelpContact c : contacts){
            if(c.getDiplayName().equals(contact)){
                c.delete();
                break;
            }
        }
    }

    public static void setHospitalSessionActive(boolean active ){
        if(active){
            InternalSettingsDao.setHospitalSectionHelpcontact("1");
        }else{
            InternalSettingsDao.setHospitalSectionHelpcontact("0");
        }
    }

    /**
     * Returns an empty string instead of null when no SMS text is stored.
     */
    public static String getSmsText(){
        String msg = InternalSettingsDao.getSmsTextHelpContacts();
        if(msg==null) msg="";
        return msg;
    }

    public static void setSmsText(String text){
        InternalSettingsDao.setSmsTextHelpContacts(text);
    }




    /**
     * Live phone contacts are section 0; rows with a NULL deleted flag are excluded by deleted <
     * 1.
     */
    public static List<HelpContact> getPhoneContacts(){
        return HelpContact.find(HelpContact.class, "section = ? AND deleted < ?",
                "0", "1");
    };

    /**
     * SMS contacts are section 1.
     */
    public static List<HelpContact> getSMSContacts(){
        return HelpContact.find(HelpContact.class, "section = ? AND deleted < ?",
                "1", "1");
    };

    /**
     * Hospital contacts are section 2.
     */
    public static List<HelpContact> getHospitalContacts(){
        return HelpContact.find(HelpContact.class, "section = ? AND  deleted < ?",
                "2", "1");
    };

    /**
     * Removes only the first live phone contact whose display name matches.
     */
    public static void deletePhoneContact(String displayName){
        // Null display names are skipped rather than compared.
        for( HelpContact c : getPhoneContacts()){
            if(c.getDiplayName()!=null && c.getDiplayName().equals(displayName)){
                c.delete();
                break;
            }
        }
    }

    /**
     * Removes only the first live hospital contact whose display name matches.
     */
    public static void deleteHospitalContact(String displayName){
        for( HelpContact c : getHospitalContacts()){
            if(c.getDiplayName()!=null && c.getDiplayName().equals(displayName)){
                c.delete();
                break;
            }
        }
    }
    @Override
    HelpContact instantiateDbElement() {
        return new HelpContact();
    };
    @Override
    ApiElement instantiateApiElement(String apiObjectString) {
        // Parses server JSON as a plain ApiElement with Gson.
        Gson gson = new Gson();
        return  gson.fromJson(apiObjectString, ApiElement.class);
    };

}
