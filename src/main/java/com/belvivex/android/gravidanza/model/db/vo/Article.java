package com.belvivex.android.gravidanza.model.db.vo;

/**
 * Article of the diary for one pregnancy week, shown to mothers whose age lies between etaMin and
 * etaMax.
 */
public class Article extends DBElement<Article> {

    Integer settimana;
    String titolo;
    String testo;
    String immagine;
    /**
     * Both bounds are Integer and may be null.
     */
    Integer etaMin;
    Integer etaMax;

    public Integer getSettimana() {
        return settimana;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getTesto() {
        return testo;
    }

    public String getImmagine() {
        return immagine;
    }
}
