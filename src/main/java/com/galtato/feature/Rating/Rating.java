/*
 * Holds one rating entry: an id, an int number, and four double scores for chat, dress, date and
 * catfish. It has an empty constructor and a constructor that takes everything but the id, plus a
 * getter and setter for each field.
 */
package com.galtato.feature.Rating;

public class Rating {

    private String id;
    private int number;
    private double chat;
    private double dress;
    private double date;
    private double catfish;


    /**
     * Leaves id null and every number at zero until the setters run.
     */
    public Rating(){

    }

    /**
     * The argument order is catfish then date, and the id is not set here.
     */
    public Rating(int number, double chat, double dress, double catfish, double date) {
        this.chat = chat;
        this.dress = dress;
        this.catfish = catfish;
        this.date = date;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getChat() {
        return chat;
    }

    public void setChat(double chat) {
        this.chat = chat;
    }

    public double getDress() {
        return dress;
    }

    public void setDress(double dress) {
        this.dress = dress;
    }

    public double getCatfish() {
        return catfish;
    }

    public void setCatfish(double catfish) {
        this.catfish = catfish;
    }

    public double getDate() {
        return date;
    }

    public void setDate(double date) {
        this.date = date;
    }


}
