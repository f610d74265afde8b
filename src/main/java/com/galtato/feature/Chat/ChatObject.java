package com.galtato.feature.Chat;

/** One chat message: its text, whether the signed-in user sent it, and when (epoch ms). */
public class ChatObject {
    private String message;
    private Boolean currentUser;
    private Long timestamp;

    public ChatObject(String message, Boolean currentUser, Long timestamp) {
        this.message = message;
        this.currentUser = currentUser;
        this.timestamp = timestamp;
    }

    public String getMessage() { return message; }

    public Boolean getCurrentUser() { return currentUser; }

    public Long getTimestamp() { return timestamp; }
}
