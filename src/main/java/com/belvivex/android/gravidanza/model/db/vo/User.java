/*
 * Persisted account of the user, with credentials, names, picture, birthday and session state.
 * UserDao.getCurrentUser hands it to screens such as the hospital comment, which copies its code
 * and names into the comment.
 */
package com.belvivex.android.gravidanza.model.db.vo;

/**
 * The signed-in user. active is above 0 once logged in; rememberMe keeps the session across
 * launches.
 */
public class User extends DBElement<User> {

    String code;
    String email;
    String password;
    String nome;
    String cognome;
    String image;
    String accessToken;
    Long birthday;
    /**
     * Last access time.
     */
    Long adate;
    /**
     * Unlike birthday and adate, a missing value is returned as null. A caller testing it above 0
     * must check for null first, or unboxing throws.
     */
    Integer active;
    /**
     * A primitive, so a user never set reads as false.
     */
    boolean rememberMe;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * A missing birthday reads as 0, which callers take as unknown.
     */
    public Long getBirthday() {
        if (birthday == null) {
            return 0L;
        }
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    /**
     * A missing access time reads as 0.
     */
    public Long getAdate() {
        // 0 compares below any real access time, so ordering by access puts a user with none
        // recorded first.
        if (adate == null) {
            return 0L;
        }
        return adate;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
}
