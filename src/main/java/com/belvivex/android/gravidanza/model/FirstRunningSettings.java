/*
 * A Sugar ORM record holding the answers from the app's first-run setup: the method choice, cycle
 * length, several date values, the number of babies with their names and sexes, and the calendar
 * type. Every field has a plain getter and setter with no checks. The four Ignore-annotated int
 * constants pair by name with metodo and calendarioType and are not stored.
 */
package com.belvivex.android.gravidanza.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

public class FirstRunningSettings extends SugarRecord<FirstRunningSettings> {
    /**
     * Ignore keeps these static constants out of the table. METODO_CLASSICO and
     * CALENDARIO_CLASSICO are both 0, so a value only makes sense next to the field it belongs to.
     */
    @Ignore
    public static final int METODO_CLASSICO=0;
    @Ignore
    public static final int METODO_RIDATAZIONE=1;
    @Ignore
    public static final int CALENDARIO_CLASSICO=0;
    @Ignore
    public static final int CALENDARIO_PARTO=1;


    /**
     * By name, meant to hold METODO_CLASSICO or METODO_RIDATAZIONE; the setter accepts any int.
     */
    int metodo;
    int durataCiclo;
    long ultimaMestruazione;

    /**
     * These dates are stored as longs without any unit or conversion here; each setter stores
     * whatever the caller passes.
     */
    long dataConcepimento;
    long dataEcografia;
    long epocaGestazionale;

    long dataPresuntaParto;
    /**
     * numeroBambini is kept apart from the two lists below and is never checked against their
     * sizes.
     */
    int numeroBambini;
    /**
     * The setters store the caller's list reference itself, so later edits to that list show
     * through the getters.
     */
    List<String> nomiBambini;
    List<Integer> sessoBambini;

    /**
     * By name, meant to hold CALENDARIO_CLASSICO or CALENDARIO_PARTO; nothing here enforces that.
     */
    int calendarioType;


    public int getMetodo() {
        return metodo;
    }

    public void setMetodo(int metodo) {
        this.metodo = metodo;
    }

    public int getDurataCiclo() {
        return durataCiclo;
    }

    public void setDurataCiclo(int durataCiclo) {
        this.durataCiclo = durataCiclo;
    }

    public long getUltimaMestruazione() {
        return ultimaMestruazione;
    }

    public void setUltimaMestruazione(long ultimaMestruazione) {
        this.ultimaMestruazione = ultimaMestruazione;
    }

    public long getDataConcepimento() {
        return dataConcepimento;
    }

    public void setDataConcepimento(long dataConcepimento) {
        this.dataConcepimento = dataConcepimento;
    }

    public long getDataEcografia() {
        return dataEcografia;
    }

    public void setDataEcografia(long dataEcografia) {
        this.dataEcografia = dataEcografia;
    }

    public long getEpocaGestazionale() {
        return epocaGestazionale;
    }

    public void setEpocaGestazionale(long epocaGestazionale) {
        this.epocaGestazionale = epocaGestazionale;
    }

    public long getDataPresuntaParto() {
        return dataPresuntaParto;
    }

    public void setDataPresuntaParto(long dataPresuntaParto) {
        this.dataPresuntaParto = dataPresuntaParto;
    }

    public int getNumeroBambini() {
        return numeroBambini;
    }

    public void setNumeroBambini(int numeroBambini) {
        this.numeroBambini = numeroBambini;
    }

    public List<String> getNomiBambini() {
        return nomiBambini;
    }

    public void setNomiBambini(List<String> nomiBambini) {
        this.nomiBambini = nomiBambini;
    }

    public List<Integer> getSessoBambini() {
        return sessoBambini;
    }

    public void setSessoBambini(List<Integer> sessoBambini) {
        this.sessoBambini = sessoBambini;
    }

    public int getCalendarioType() {
        return calendarioType;
    }

    public void setCalendarioType(int calendarioType) {
        this.calendarioType = calendarioType;
    }
}
