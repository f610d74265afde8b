/*
 * A plain holder with getters only, so Firebase stores its three properties by getter name;
 * timestamp is a map of strings, yet ChatActivityTest reads it back as a number.
 */
package com.galtato.feature;

import java.util.Map;

/** A report of a chat partner, written by ChatActivity to reports/<matchId>/<reporterUid>. */
public class Report {
    private Map<String, String> timestamp;
    private String reason;
    private String chatId;

    public Report(Map<String, String> timestamp, String reason, String chatId) {
        this.timestamp = timestamp;
        this.reason = reason;
        this.chatId = chatId;
    }

    public Map<String, String> getTimestamp() { return timestamp; }

    public String getReason() { return reason; }

    public String getChatId() { return chatId; }
}
