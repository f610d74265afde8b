/*
 * Built with the four profile values, then completed through setChatId and setoRating once those
 * are known; until then chatId is null and oRating is 0. Age is kept as text rather than a number,
 * and getoRating keeps the field's odd spelling as the bean property name.
 */
package com.galtato.feature.messagesPackage;

/** One match in the messages list: first name, age, photo URL, uid, chat id and overall rating. */
public class MatchesObject {
    private String name;
    private String age;
    private String image1URL;
    private String id;
    private String chatId;
    private int oRating;

    public MatchesObject(String name, String age, String image1URL, String id) {
        this.name = name;
        this.age = age;
        this.image1URL = image1URL;
        this.id = id;
    }

    public String getName() { return name; }

    public String getAge() { return age; }

    public String getImage1URL() { return image1URL; }

    public String getId() { return id; }

    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }

    public int getoRating() { return oRating; }
    public void setoRating(int oRating) { this.oRating = oRating; }
}
