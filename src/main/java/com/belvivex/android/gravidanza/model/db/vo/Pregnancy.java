/*
 * Holds the persisted data of one pregnancy: parents' and baby's names, the start, expected, birth
 * and end timestamps, the child count and sex summary, the starting weight and height, and the
 * last ecography and last menstruation inputs. Most getters turn a null field into a default (0,
 * 0L, 1 or 0.01), so callers can do arithmetic without null checks. getDumRet fills dumRet through
 * PregnancyHelper the first time it is missing, and both week-number methods count from it. All
 * three save overloads delegate to DBElement and then set MenuList.menuList and the PregnancyDao
 * pregnancies list to null.
 */
package com.belvivex.android.gravidanza.model.db.vo;

import android.content.Context;

import com.orm.dsl.Ignore;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.db.dao.PregnancyDao;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.PregnancyHelper;

import java.util.Date;

/**
 * Pregnancy main class, this class stores general info of the pregnancy
 * e.g. mother and children's names, birth date info etc...
 *
 * Not persistent values are defined as static so the class
 * will work with a singleton logic
 */
public class Pregnancy extends DBElement<Pregnancy> {

    public String motherName;
    public String motherSurname;
    public String fatherName;
    public String fatherSurname;
    public String babyName;
    /**
     * Starts at 0L, and getEndDate has no null fallback, so it reads null only if setEndDate(null)
     * was called.
     */
    public Long endDate = 0L;
    public Long startPregnancyDate;
    public Long expectedDate;
    public Long birthDate;

    /**
     * Reference timestamp for the week counts; getDumRet treats null or any value below 1 as not
     * yet computed.
     */
    public Long dumRet;

    public Integer childNum;
    //0 if sex = 0
    //1 if only male
    //2 if only female
    //3 if mixed male and female
    public Integer cumulateSex;
    public String cumulateChildrenNames;

    public Double startWeight;
    public Double startHeight;

    /**
     * New instances start at 1, but getCurrent returns 0 rather than 1 once the field has been set
     * to null.
     */
    public Integer current = 1;

    /**
     * Defaults to 0, and getBirthDateCalculationMethod also maps null to 0.
     */
    public Integer birthDateCalculationMethod = 0;

    public Long lastEcographyDate;
    public Integer lastEcographyEpocDays;
    public Integer lastEcographyEpocWeeks;

    public Long lastMenstruationDate;
    public Integer cycleDuration;

    @Ignore
    public static Integer pregCurrentDays = null;
    @Ignore
    public static Integer pregCurrentWeeks = null;

    /**
     * Sets only the start date; current keeps its default of 1.
     */
    public Pregnancy(Long startPregnancyDate) {
        this.startPregnancyDate = startPregnancyDate;
    }

    public Pregnancy(Integer current) {
        super();
        this.current = current;
    }

    public Pregnancy() {
        super();
    }

    @Override
    public String getType() {
        return "settings";
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getMotherSurname() {
        return motherSurname;
    }

    public void setMotherSurname(String motherSurname) {
        this.motherSurname = motherSurname;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherSurname() {
        return fatherSurname;
    }

    public void setFatherSurname(String fatherSurname) {
        this.fatherSurname = fatherSurname;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;


    }

    public static Integer getPregCurrentDays() {
        return pregCurrentDays;
    }

    public static void setPregCurrentDays(Integer pregCurrentDays) {
        Pregnancy.pregCurrentDays = pregCurrentDays;
    }

    public static Integer getPregCurrentWeeks() {
        return pregCurrentWeeks;
    }

    public static void setPregCurrentWeeks(Integer pregCurrentWeeks) {
        Pregnancy.pregCurrentWeeks = pregCurrentWeeks;
    }

    /**
     * For 12 weeks and 3 days this builds "12 <week_alias> 3 <day_alias>" from the string
     * resources; otherwise it returns an empty string.
     */
    public String getTextualEpocEcography(Context applicationContext) {
        StringBuffer sb = new StringBuffer();
        applicationContext.getResources().getString(R.string.week_alias);
        // Both getters map null to 0, so the sum cannot throw on unset fields, and a sum of 0
        // leaves the buffer empty.
        if (getLastEcographyEpocDays()+getLastEcographyEpocWeeks() > 0) {
            sb.append(getLastEcographyEpocWeeks() + " " + applicationContext.getResources().getString(R.string.week_alias) + " " + getLastEcographyEpocDays() + " " + applicationContext.getResources().getString(R.string.day_alias));
        }

        return sb.toString();
    }

    public void setStartPregnancyDate(Long startPregnancyDate) {
        this.startPregnancyDate = startPregnancyDate;
    }

    public Integer getChildNum() {
        // A null, zero or negative count reads as 1, so after clearFields stores 0 the record
        // still reports one child.
        if (childNum != null && childNum>=1) {
            return childNum;
        }
        return 1;
    }

    public void setChildNum(Integer childNum) {
        this.childNum = childNum;
    }

    public Integer getCumulateSex() {
        // Unlike the other getters, this one writes the default 0 back into the field, so the
        // field is no longer null afterwards.
        if (cumulateSex == null) {
            cumulateSex = 0;
        }
        return cumulateSex;
    }

    public void setCumulateSex(Integer cumulateSex) {
        this.cumulateSex = cumulateSex;
    }

    public Double getStartWeight() {
        // The fallback is 0.01 rather than 0, the same value clearFields stores, so unset and
        // cleared weights read the same.
        if (startWeight == null) {
            return 0.01;
        }
        return startWeight;
    }

    public void setStartWeight(Double startWeight) {
        this.startWeight = startWeight;
    }

    public Double getStartHeight() {
        if (startHeight==null) {
            return 0.01;
        }
        return startHeight;
    }

    /**
     * Same effect as setStartHeight; both write startHeight.
     */
    public void setStart_height(Double start_height) {
        this.startHeight = start_height;
    }

    public Long getStartPregnancyDate() {
        if (startPregnancyDate == null) {
            return 0L;
        }
        return startPregnancyDate;
    }

    public Long getExpectedDate() {
        if (expectedDate == null) {
            return 0L;
        }
        return expectedDate;
    }

    public void setExpectedDate(Long expectedDate) {
        this.expectedDate = expectedDate;
    }

    public Long getBirthDate() {
        if (birthDate == null) {
            return 0L;
        }
        return birthDate;
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    public void setStartHeight(Double startHeight) {
        this.startHeight = startHeight;
    }

    /**
     * Resets the three dates to 0L and the weight and height to 0.01, the same values the getters
     * return for null; childNum becomes 0, which getChildNum reads as 1; names, dumRet and the
     * ecography and menstruation fields are left unchanged.
     */
    public void clearFields() {
        childNum = 0;
        expectedDate = 0L;
        birthDate = 0L;
        startPregnancyDate = 0L;
        startHeight = 0.01;
        startWeight = 0.01;
    }

    public Integer getBirthDateCalculationMethod() {
        if (birthDateCalculationMethod == null) {
            return 0;
        }
        return birthDateCalculationMethod;
    }

    public void setBirthDateCalculationMethod(Integer birthDateCalculationMethod) {
        this.birthDateCalculationMethod = birthDateCalculationMethod;
    }

    public Integer getCycleDuration() {
        if (cycleDuration == null) {
            return 0;
        }
        return cycleDuration;
    }

    public void setCycleDuration(Integer cycleDuration) {
        this.cycleDuration = cycleDuration;
    }

    public Long getLastMenstruationDate() {
        if (lastMenstruationDate == null) {
            return 0L;
        }
        return lastMenstruationDate;
    }

    public void setLastMenstruationDate(Long lastMenstruationDate) {
        this.lastMenstruationDate = lastMenstruationDate;
    }

    public Integer getLastEcographyEpocDays() {
        if (lastEcographyEpocDays == null) {
            return 0;
        }
        return lastEcographyEpocDays;
    }

    public void setLastEcographyEpocDays(Integer lastEcographyEpocDays) {
        this.lastEcographyEpocDays = lastEcographyEpocDays;
    }

    public Integer getLastEcographyEpocWeeks() {
        if (lastEcographyEpocWeeks == null) {
            return 0;
        }
        return lastEcographyEpocWeeks;
    }

    public void setLastEcographyEpocWeeks(Integer lastEcographyEpocWeeks) {
        this.lastEcographyEpocWeeks = lastEcographyEpocWeeks;
    }

    public Long getLastEcographyDate() {
        if (lastEcographyDate == null) {
            return 0L;
        }
        return lastEcographyDate;
    }

    public void setLastEcographyDate(Long lastEcographyDate) {
        this.lastEcographyDate = lastEcographyDate;
    }

    public Integer getCurrent() {
        if (current == null) {
            return  0;
        }
        return current;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    /**
     * Counts weeks between the current time and getDumRet(), with today as the first argument; the
     * first call may compute dumRet through PregnancyHelper.
     */
    public Integer getCurrentWeekNum() {
        Long today = DateHelper.date2TimeStamp(new Date());
        return DateHelper.getWeeksDifference(today, getDumRet());
    }

    public Integer getCurrentWeekNum(Long day) {
        // The timestamp goes to a Date and back through DateHelper before the comparison, the same
        // conversion the no-argument version applies to new Date().
        Long today = DateHelper.date2TimeStamp(DateHelper.timestamp2Date(day));
        return DateHelper.getWeeksDifference(today, getDumRet());
    }

    public Long getDumRet() {
        // Only the dumRet of the record returned by PregnancyHelper.calculateExpectedBirthDate is
        // copied onto this instance; later calls reuse it unless it is below 1, in which case the
        // calculation runs again.
        if (dumRet == null || dumRet < 1) {
            Pregnancy pregnancy = PregnancyHelper.calculateExpectedBirthDate(this);
            this.dumRet = pregnancy.dumRet;
        }
        return dumRet;
    }

    public void setDumRet(Long dumRet) {
        this.dumRet = dumRet;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getCumulateChildrenNames() {
        return cumulateChildrenNames;
    }

    public void setCumulateChildrenNames(String cumulateChildrenNames) {
        this.cumulateChildrenNames = cumulateChildrenNames;
    }

    @Override
    public void save() {
        super.save();
        // The same two fields are set to null after each of the three save overloads, so a change
        // to one overload should be repeated in the other two.
        MenuList.menuList = null;
        PregnancyDao.setPregnancies(null);
    }

    @Override
    public void save(boolean savedInCloud) {
        super.save(savedInCloud);
        MenuList.menuList = null;
        PregnancyDao.setPregnancies(null);
    }

    @Override
    public void save(boolean savedInCloud, Long updatedValue) {
        super.save(savedInCloud, updatedValue);
        MenuList.menuList = null;
        PregnancyDao.setPregnancies(null);
    }
}
