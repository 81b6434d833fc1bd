package com.cylenex.looktungmusic3.models;

/**
 * One bundled song: its title, its asset address, its art and its duration text.
 */
public class ItemSong {

    private String name;
    private String url;
    private int thumb;
    private String duration;

    public ItemSong(String name, String url, int thumb, String duration) {
        this.name = name;
        this.url = url;
        this.thumb = thumb;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getThumb() {
        return thumb;
    }

    public String getDuration() {
        return duration;
    }
}
