/*
 * Holds one flat-rental ad as parsed by FlatAdCollector: final fields set once in the constructor
 * and read through getters. It is Serializable so it can travel inside an Intent extra, which the
 * search tests read back under the key flatAd.
 */
package com.eltenix.customer.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FlatAd implements Serializable {

    private final String city;
    private final String address;
    private final String room;
    private final int price;
    private final boolean agent;
    private final String phone;
    private final String description;
    /**
     * Built by the collector from the JSON's date number through new Date(long), so it counts
     * milliseconds since the epoch.
     */
    private final Date date;
    /**
     * Boxed so that null can mean no coordinates; the collector passes null when the JSON lacks
     * lat or lon.
     */
    private final Double lat;
    private final Double lon;
    /**
     * Stored as given; the collector always passes a list, which is empty when the ad has no
     * images.
     */
    private final List<Image> images;

    public FlatAd(String city, String address, String room, int price, boolean agent, String phone,
                  String description, Date date, Double lat, Double lon, List<Image> images) {
        this.city = city;
        this.address = address;
        this.room = room;
        this.price = price;
        this.agent = agent;
        this.phone = phone;
        this.description = description;
        this.date = date;
        this.lat = lat;
        this.lon = lon;
        this.images = images;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getRoom() {
        return room;
    }

    public int getPrice() {
        return price;
    }

    public boolean isAgent() {
        return agent;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public List<Image> getImages() {
        return images;
    }
}
