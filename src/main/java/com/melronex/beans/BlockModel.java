/*
 * Plain holder with no checks: fields start null until set, and coordinates stay text, so callers
 * parse them when they need numbers.
 */
package com.melronex.beans;

/**
 * One State, District or Block row: its name and coordinates, kept as the strings the database
 * returns.
 */
public class BlockModel {
    private String block, latitude, longitude;

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
