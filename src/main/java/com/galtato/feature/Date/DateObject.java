package com.galtato.feature.Date;

import java.util.Date;

/**
 * A date between two users, written to dates/<id>/date as a bean. accepted: 2 proposed, 1 accepted,
 * 3 rejected. There is deliberately no getAccepted(): it would clash with isAccepted().
 */
public class DateObject {
    private double longitude;
    private double latitude;
    private String title;
    private String dress;
    private Date date;
    private String placeName;
    private Long accepted;
    private String displayUID;
    private String id;
    private String createdByUID;

    public DateObject(double longitude, double latitude, String title, String dress, Date date, String placeName, Long accepted) {
        this(longitude, latitude, title, dress, date, placeName, accepted, null);
    }

    public DateObject(double longitude, double latitude, String title, String dress, Date date, String placeName, Long accepted, String displayUID) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.dress = dress;
        this.date = date;
        this.placeName = placeName;
        this.accepted = accepted;
        this.displayUID = displayUID;
    }

    public double getLongitude() { return longitude; }

    public double getLatitude() { return latitude; }

    public String getTitle() { return title; }

    public String getDress() { return dress; }

    /** The stored object itself (a Timestamp when DateManager built it). */
    public Date getDate() { return date; }

    public String getPlaceName() { return placeName; }

    public Long isAccepted() { return accepted; }

    public String getDisplayUID() { return displayUID; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getCreatedByUID() { return createdByUID; }
    public void setCreatedByUID(String createdByUID) { this.createdByUID = createdByUID; }
}
