package com.belvivex.android.gravidanza.model.db.vo;

/**
 * Baby name with its sex (1 male, 2 female), origin, meaning, colour, stone and name day; the name
 * day is kept as a spreadsheet serial day number until it is shown. favorite is 1 for a favourite,
 * 0 otherwise.
 */
public class Name extends DBElement<Name> {

    String name;
    /**
     * 1 or 2 here, where NameEntity uses letters.
     */
    Integer sex;
    String origin;
    String meaning;
    String color;
    String stone;
    /**
     * The serial as text, e.g. "42082"; DateHelper.excelDate2TextualDate turns it into day and
     * month.
     */
    String day;
    /**
     * Integer, so it may be null besides 1 and 0.
     */
    Integer favorite;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getOrigin() {
        return origin;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getColor() {
        return color;
    }

    public String getStone() {
        return stone;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }
}
