/*
 * Converts pregnancy settings between the API SettingsEntity and the local Pregnancy record in
 * three ways: getDbElement merges API fields into a Pregnancy, getApiElement builds a
 * SettingsEntity from one, and toJSON builds the outgoing JSON. Dates are stored locally as epoch
 * timestamps and are text in DateHelper.ITALIAN_DATEFORMAT on the API side, converted through
 * string2Timestamp and timestamp2String or through direct DateHelper calls. Presumed days are also
 * kept in a static on Pregnancy, so getDbElement writes shared state that getApiElement later
 * reads whatever record it gets. toJSON gives many missing values a default, while it leaves out
 * unset dates.
 */
package com.belvivex.android.gravidanza.model.api.adapters;

import com.belvivex.android.gravidanza.model.api.entities.SettingsEntity;
import com.belvivex.android.gravidanza.model.db.vo.Pregnancy;
import com.belvivex.android.gravidanza.model.db.vo.PregnancyChildren;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import org.json.JSONObject;

public class PregnancyAdapter extends AbstractAdapter<SettingsEntity, Pregnancy> {
    /**
     * Wire values for preg_method. On input they are matched case-insensitively and mapped to
     * PregnancyWheel.CLASSIC_METHOD and REDATING_METHOD.
     */
    public static final String PREG_METHOD_CLASSICA = "classica";
    public static final String PREG_METHOD_RIDATAZIONE = "ridatazione";

    @Override
    protected SettingsEntity instantiateApiElement() {
        return new SettingsEntity();
    }

    @Override
    protected Pregnancy instantiateDBElement() {
        return new Pregnancy();
    }

    @Override
    public String getType() {
        return "settings";
    }

    /**
     * Parses an ITALIAN_DATEFORMAT date into an epoch timestamp. Null gives 0, the same value that
     * timestamp2String treats as unset. The callers in getDbElement only pass non-empty strings.
     */
    private Long string2Timestamp(String string) {
        if (string == null)
            return 0l;
        else {
            return DateHelper.date2TimeStamp(DateHelper.textualDate2Date(string, DateHelper.ITALIAN_DATEFORMAT, null));
        }
    }

    /**
     * Reverses string2Timestamp. Null, or any value below 1 (including the 0 that string2Timestamp
     * returns for null), becomes null, so the API field reads as unset.
     */
    private String timestamp2String(Long ts) {
        if (ts == null || ts < 1) {
            return null;
        } else {
            return DateHelper.date2TexualDate(DateHelper.timestamp2Date(ts), DateHelper.ITALIAN_DATEFORMAT);
        }
    }

    @Override
    public Pregnancy getDbElement(SettingsEntity apiEntity) {
        // If PregnancyWheel has a current pregnancy, it is updated in place, so API fields left
        // empty keep the values it already holds. Only when there is none does the base adapter
        // build a fresh record.
        Pregnancy p = PregnancyWheel.getCurrentPregnancy();

        if (p == null) {
            p = super.getDbElement(apiEntity);
        }

        // Each date is applied only when its API string is non-empty, so a blank field never
        // clears a stored date.
        if (apiEntity.getPresumed_conception_date() != null && apiEntity.getPresumed_conception_date().length() > 0) {
            p.setStartPregnancyDate(string2Timestamp(apiEntity.getPresumed_conception_date()));
        }

        if (apiEntity.getPresumed_birthdate() != null && apiEntity.getPresumed_birthdate().length() > 0) {
            p.setExpectedDate(string2Timestamp(apiEntity.getPresumed_birthdate()));
        }

        if (apiEntity.getLast_menstrual_date() != null && apiEntity.getLast_menstrual_date().length() > 0) {
            p.setLastMenstruationDate(string2Timestamp(apiEntity.getLast_menstrual_date()));
        }

        if (apiEntity.getUltrasound_date() != null && apiEntity.getUltrasound_date().length() > 0) {
            p.setLastEcographyDate(string2Timestamp(apiEntity.getUltrasound_date()));
        }

        if (apiEntity.getPreg_birthdate() != null && apiEntity.getPreg_birthdate().length() > 0) {
            p.setBirthDate(string2Timestamp(apiEntity.getPreg_birthdate()));
        }

        // calculation method: 0 = classica, 1 = ridatazione
        if (apiEntity.getPreg_method() != null) {
            // Any other method string leaves the stored calculation method unchanged.
            if (apiEntity.getPreg_method().equalsIgnoreCase(PREG_METHOD_CLASSICA)) {
                p.setBirthDateCalculationMethod(PregnancyWheel.CLASSIC_METHOD);
            } else if (apiEntity.getPreg_method().equalsIgnoreCase(PREG_METHOD_RIDATAZIONE)) {
                p.setBirthDateCalculationMethod(PregnancyWheel.REDATING_METHOD);
            }
        }

        if (apiEntity.getPreg_presumed_days() != null) {
            // Presumed days go to two places: a static on Pregnancy, which every instance shares
            // and getApiElement reads back, and this record's ultrasound-epoch days. Weeks below
            // go only to the record.
            Pregnancy.setPregCurrentDays(apiEntity.getPreg_presumed_days());
            p.setLastEcographyEpocDays(apiEntity.getPreg_presumed_days());
        }

        if (apiEntity.getPreg_presumed_weeks() != null) {
            p.setLastEcographyEpocWeeks(apiEntity.getPreg_presumed_weeks());
        }

        // Unlike the dates, cycle length, father name and father surname are copied even when
        // null, which overwrites any stored value.
        p.setCycleDuration(apiEntity.getPreg_menstrual_cycle_length());

        // sex codes: 0 = unknown, 1 = M, 2 = F, 3 = X
        if (apiEntity.getGender() == null) {
            p.setCumulateSex(PregnancyChildren.SEX_UNKNOW);
        } else if (apiEntity.getGender().equals("F")) {
            p.setCumulateSex(PregnancyChildren.SEX_FEMALE);
        } else if (apiEntity.getGender().equals("M")) {
            p.setCumulateSex(PregnancyChildren.SEX_MALE);
        } else if (apiEntity.getGender().equals("X")) {
            p.setCumulateSex(PregnancyChildren.SEX_MIXED);
        }

        Double height = apiEntity.getHeight_before();
        Double weight = apiEntity.getWeight_before();

        // A missing, zero or negative weight leaves the stored start weight untouched.
        if (weight != null && weight > 0) {
            // After the start weight is stored, the result of DateHelper.roundedNumber with 1 is
            // parsed back into the API entity, so the caller's entity changes too. If formatting
            // or parsing throws, the entity keeps its original value.
            p.setStartWeight(weight);

            try {
                String v = DateHelper.roundedNumber(p.getStartWeight(), 1);
                apiEntity.setWeight_before(Double.parseDouble(v));
            } catch (Exception e) {
            }
        }

        if (height != null && height > 0) {
            // Height gets the same treatment as weight: it is stored, then the API value is
            // replaced by its roundedNumber form, and failures are ignored.
            p.setStartHeight(height);

            try {
                String v = DateHelper.roundedNumber(p.getStartHeight(), 1);
                apiEntity.setHeight_before(Double.parseDouble(v));
            } catch (Exception e) {
            }

        }

        // Mother and baby names overwrite only when non-empty. The mother surname is not read from
        // the API entity here.
        if(apiEntity.getMother_name() != null && apiEntity.getMother_name().length()>0)
            p.setMotherName(apiEntity.getMother_name());

        if(apiEntity.getBaby_name() != null && apiEntity.getBaby_name().length()>0)
            p.setBabyName(apiEntity.getBaby_name());

        p.setFatherName(apiEntity.getFather_name());
        p.setFatherSurname(apiEntity.getFather_surname());

        return p;
    }

    @Override
    public SettingsEntity getApiElement(Pregnancy dbEntity) {
        // Builds on the base adapter's element. Each unset date (null or below 1) is sent as null
        // through timestamp2String.
        SettingsEntity settings = super.getApiElement(dbEntity);

        settings.setPresumed_conception_date(timestamp2String(dbEntity.getStartPregnancyDate()));

        settings.setPresumed_birthdate(timestamp2String(dbEntity.getExpectedDate()));

        settings.setLast_menstrual_date(timestamp2String(dbEntity.getLastMenstruationDate()));

        settings.setUltrasound_date(timestamp2String(dbEntity.getLastEcographyDate()));

        settings.setPreg_birthdate(timestamp2String(dbEntity.getBirthDate()));

        // A method value other than the two known constants leaves preg_method as the base adapter
        // set it.
        if (dbEntity.getBirthDateCalculationMethod() != null) {
            if (dbEntity.getBirthDateCalculationMethod() == PregnancyWheel.CLASSIC_METHOD) {
                settings.setPreg_method(PREG_METHOD_CLASSICA);
            } else if (dbEntity.getBirthDateCalculationMethod() == PregnancyWheel.REDATING_METHOD) {
                settings.setPreg_method(PREG_METHOD_RIDATAZIONE);
            }
        }

        // SEX_UNKNOW matches no branch, so gender stays whatever the base adapter produced. Only
        // null clears it explicitly.
        if (dbEntity.getCumulateSex() == null) {
            settings.setGender(null);
        } else if (dbEntity.getCumulateSex() == PregnancyChildren.SEX_FEMALE) {
            settings.setGender("F");
        } else if (dbEntity.getCumulateSex() == PregnancyChildren.SEX_MALE) {
            settings.setGender("M");
        } else if (dbEntity.getCumulateSex() == PregnancyChildren.SEX_MIXED) {
            settings.setGender("X");
        }

        // Days and weeks come from the static values on Pregnancy, not from dbEntity, and are sent
        // only when positive. When neither is set, the fields keep the base adapter's values.
        if (Pregnancy.getPregCurrentDays() != null && Pregnancy.getPregCurrentDays() > 0) {
            settings.setPreg_presumed_days(Pregnancy.getPregCurrentDays());
        }

        if (Pregnancy.getPregCurrentWeeks() != null && Pregnancy.getPregCurrentWeeks() > 0) {
            settings.setPreg_presumed_weeks(Pregnancy.getPregCurrentWeeks());
        }

        settings.setPreg_menstrual_cycle_length(dbEntity.getCycleDuration());

        if (dbEntity.getStartHeight() != null) {
            // The number is turned into a Double by way of its string form.
            settings.setHeight_before(Double.parseDouble(dbEntity.getStartHeight() + ""));
        }

        if (dbEntity.getStartWeight() != null) {
            settings.setWeight_before(Double.parseDouble(dbEntity.getStartWeight() + ""));
        }

        settings.setMother_name(dbEntity.getMotherName());
        settings.setMother_surname(dbEntity.getMotherSurname());
        settings.setFather_name(dbEntity.getFatherName());
        settings.setFather_surname(dbEntity.getFatherSurname());
        settings.setBaby_name(dbEntity.getBabyName());

        if (dbEntity.getCumulateSex() != null) {
            if (dbEntity.getCumulateSex() == PregnancyChildren.SEX_FEMALE) {
                settings.setGender("F");
            } else if (dbEntity.getCumulateSex() == PregnancyChildren.SEX_MALE) {
                settings.setGender("M");
            } else if (dbEntity.getCumulateSex() == PregnancyChildren.SEX_MIXED) {
                settings.setGender("X");
            }
        }


        return settings;
    }

    @Override
    public JSONObject toJSON(Pregnancy entity) {
        // Builds on the base JSON and then writes the keys below. Most get a default when the
        // record has no value, so those keys always carry a non-null value.
        JSONObject jso = super.toJSON(entity);

        // Gender collapses to three codes. Null, SEX_UNKNOW and SEX_MIXED all become "X", female
        // becomes "F", and any other value becomes "M".
        if (entity.getCumulateSex() == null || entity.getCumulateSex() == PregnancyChildren.SEX_UNKNOW || entity.getCumulateSex() == PregnancyChildren.SEX_MIXED) {
            jso = put(jso, "gender", "X");
        } else {
            if(entity.getCumulateSex() == PregnancyChildren.SEX_FEMALE) {
                jso = put(jso, "gender", "F");
            }
            else {
                jso = put(jso, "gender", "M");
            }
        }



        //non passa null
        if (entity.getBabyName() != null && entity.getBabyName().length() >= 1) {
            jso = put(jso, "baby_name", entity.getBabyName());
        } else {
            // A missing baby name is sent as an empty string, while the parent names below fall
            // back to a single space.
            jso = put(jso,"baby_name", "");
        }

        //non passa null
        if (entity.getFatherName() != null && entity.getFatherName().length() >= 1) {
            jso = put(jso, "father_name", entity.getFatherName());
        } else {
            jso = put(jso, "father_name", " ");
        }

        if (entity.getFatherSurname() != null && entity.getFatherSurname().length() >= 1) {
            jso = put(jso, "father_surname", entity.getFatherSurname());
        } else {
            jso = put(jso, "father_surname", " ");
        }

        if (entity.getMotherName() != null && entity.getMotherName().length() >= 1) {
            jso = put(jso, "mother_name", entity.getMotherName());
        } else {
            jso = put(jso, "mother_name", " ");
        }

        if (entity.getMotherSurname() != null && entity.getMotherSurname().length() >= 1) {
            jso = put(jso, "mother_surname", entity.getMotherSurname());
        } else {
            jso = put(jso, "mother_surname", " ");
        }

        // The birth date is written twice, under preg_birthday here and under preg_birthdate
        // further down, each time only when positive.
        if (entity.getBirthDate() != null && entity.getBirthDate() > 0) {
            jso = put(jso, "preg_birthday", DateHelper.date2TexualDate(DateHelper.timestamp2Date(entity.getBirthDate()), DateHelper.ITALIAN_DATEFORMAT));
        }

        if (entity.getLastMenstruationDate() != null && entity.getLastMenstruationDate() > 0) {
            jso = put(jso, "last_menstrual_date", DateHelper.date2TexualDate(DateHelper.timestamp2Date(entity.getLastMenstruationDate()), DateHelper.ITALIAN_DATEFORMAT));
        }

        //non passa null
        if (entity.getStartHeight() != null && entity.getStartHeight() > 0.01) {
            try {
                jso = put(jso, "height_before", entity.getStartHeight());
            } catch (Exception e) {
            };
        } else {
            // A missing height, or one at or below 0.01, is sent as 0.01. For weight the threshold
            // is 0: a height of 0.005 becomes 0.01, but a weight of 0.005 is sent as is.
            jso = put(jso, "height_before", (0.01));
        }

        if (entity.getStartWeight() != null && entity.getStartWeight() > 0) {
            try {
                // If put throws, jso stays as it was, so weight_before is then left out of the
                // JSON.
                jso = jso.put("weight_before", entity.getStartWeight());
            } catch (Exception e) {
            };
        } else {
            jso = put(jso, "weight_before", (0.01));
        }



        //non passa null
        if (entity.getCycleDuration() != null && entity.getCycleDuration() > 0) {
            jso = put(jso, "preg_menstrual_cycle_length", entity.getCycleDuration());
        } else {
            // A missing or non-positive cycle length becomes 28.
            jso = put(jso, "preg_menstrual_cycle_length", 28);
        }

        // Only the redating method is sent as ridatazione. Null or any other value falls back to
        // classica.
        if (entity.getBirthDateCalculationMethod() != null && entity.getBirthDateCalculationMethod() == PregnancyWheel.REDATING_METHOD) {
            jso = put(jso, "preg_method", PREG_METHOD_RIDATAZIONE);
        } else {
            jso = put(jso, "preg_method", PREG_METHOD_CLASSICA);
        }

        //non passa null
        if (entity.getLastEcographyEpocDays() == null) {
            // Missing presumed days and weeks are sent as 0. These values come from the record's
            // ultrasound-epoch fields, not from the static values that getApiElement uses.
            jso = put(jso, "preg_presumed_days", 0);
        } else {
            jso = put(jso, "preg_presumed_days", entity.getLastEcographyEpocDays());
        }

        //non passa null
        if (entity.getLastEcographyEpocWeeks() == null) {
            jso = put(jso, "preg_presumed_weeks", 0);
            jso = put(jso, "preg_presumed_weeks", 0);
        } else {
            jso = put(jso, "preg_presumed_weeks", entity.getLastEcographyEpocWeeks());
        }

        // The remaining dates are sent as ITALIAN_DATEFORMAT text and left out when missing or not
        // positive.
        if (entity.getExpectedDate() != null && entity.getExpectedDate() > 0) {
            jso = put(jso, "presumed_birthdate", DateHelper.date2TexualDate(DateHelper.timestamp2Date(entity.getExpectedDate()), DateHelper.ITALIAN_DATEFORMAT));
        }


        if (entity.getBirthDate() != null && entity.getBirthDate() > 0) {
            jso = put(jso, "preg_birthdate", DateHelper.date2TexualDate(DateHelper.timestamp2Date(entity.getBirthDate()), DateHelper.ITALIAN_DATEFORMAT));
        }


        if (entity.getStartPregnancyDate() != null && entity.getStartPregnancyDate() > 0) {
            jso = put(jso, "presumed_conception_date", DateHelper.date2TexualDate(DateHelper.timestamp2Date(entity.getStartPregnancyDate()), DateHelper.ITALIAN_DATEFORMAT));
        }

        if (entity.getLastEcographyDate() != null && entity.getLastEcographyDate() > 0) {
            jso = put(jso, "ultrasound_date", DateHelper.date2TexualDate(DateHelper.timestamp2Date(entity.getLastEcographyDate()), DateHelper.ITALIAN_DATEFORMAT));
        }


        return jso;
    }
}
