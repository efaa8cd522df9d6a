/*
 * Pairs a media string with an int type code; both are fixed at construction and read back
 * unchanged.
 */
package com.cyvelio.Listitem;

public class ListItemMedia {
    private String media;
    private int media_type;

    public ListItemMedia(String media,
                         int media_type) {
        this.media = media;
        this.media_type = media_type;
    }

    public String getMedia() {
        return media;
    }

    public int getMedia_type() {
        return media_type;
    }
}
