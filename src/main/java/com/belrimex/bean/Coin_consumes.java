/*
 * Serializable holder for three parallel series, ar, tf and fb. Each series is an inner entity
 * with the same three string lists: consume_f, consume_a and day. The three inner classes have
 * identical shape but are separate types, so code written for one cannot take another. Every field
 * starts null until its setter is called.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Coin_consumes implements Serializable {

    /**
     * ar, tf and fb each stay null until setAr, setTf or setFb runs, so readers must check before
     * calling their getters.
     */
    private ArEntity ar;
    private TfEntity tf;
    private FbEntity fb;

    public void setAr(ArEntity ar) {
        this.ar = ar;
    }

    public void setTf(TfEntity tf) {
        this.tf = tf;
    }

    public void setFb(FbEntity fb) {
        this.fb = fb;
    }

    public ArEntity getAr() {
        return ar;
    }

    public TfEntity getTf() {
        return tf;
    }

    public FbEntity getFb() {
        return fb;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing Coin_consumes. Building one
     * outside needs an outer instance, as outer.new ArEntity(). Serializing one also writes that
     * outer object, which is itself Serializable.
     */
    public class ArEntity implements Serializable{
        /**
         * The three lists start null, and nothing here keeps their lengths equal, so a shared
         * index must be checked against each list.
         */
        private ArrayList<String> consume_f;
        private ArrayList<String> consume_a;
        private ArrayList<String> day;

        public void setConsume_f(ArrayList<String> consume_f) {
            this.consume_f = consume_f;
        }

        public void setConsume_a(ArrayList<String> consume_a) {
            this.consume_a = consume_a;
        }

        public void setDay(ArrayList<String> day) {
            this.day = day;
        }

        public ArrayList<String> getConsume_f() {
            return consume_f;
        }

        public ArrayList<String> getConsume_a() {
            return consume_a;
        }

        public ArrayList<String> getDay() {
            return day;
        }
    }

    /**
     * Same layout as ArEntity; a field added to one of the three entities is not added to the
     * others.
     */
    public class TfEntity implements Serializable{
        private ArrayList<String> consume_f;
        private ArrayList<String> consume_a;
        private ArrayList<String> day;

        public void setConsume_f(ArrayList<String> consume_f) {
            this.consume_f = consume_f;
        }

        public void setConsume_a(ArrayList<String> consume_a) {
            this.consume_a = consume_a;
        }

        public void setDay(ArrayList<String> day) {
            this.day = day;
        }

        public ArrayList<String> getConsume_f() {
            return consume_f;
        }

        public ArrayList<String> getConsume_a() {
            return consume_a;
        }

        public ArrayList<String> getDay() {
            return day;
        }
    }

    /**
     * Same layout as ArEntity and TfEntity, with the same null starting lists and outer-instance
     * tie.
     */
    public class FbEntity implements Serializable{
        private ArrayList<String> consume_f;
        private ArrayList<String> consume_a;
        private ArrayList<String> day;

        public void setConsume_f(ArrayList<String> consume_f) {
            this.consume_f = consume_f;
        }

        public void setConsume_a(ArrayList<String> consume_a) {
            this.consume_a = consume_a;
        }

        public void setDay(ArrayList<String> day) {
            this.day = day;
        }

        public ArrayList<String> getConsume_f() {
            return consume_f;
        }

        public ArrayList<String> getConsume_a() {
            return consume_a;
        }

        public ArrayList<String> getDay() {
            return day;
        }
    }
}
