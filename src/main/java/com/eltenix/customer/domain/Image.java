/*
 * Pairs the URL of an ad photo's small preview with the URL of its full-size picture; Serializable
 * so it can sit inside a serialized FlatAd.
 */
package com.eltenix.customer.domain;

import java.io.Serializable;

public class Image implements Serializable {

    private final String thumbnailUrl;
    private final String imageUrl;

    public Image(String thumbnailUrl, String imageUrl) {
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
