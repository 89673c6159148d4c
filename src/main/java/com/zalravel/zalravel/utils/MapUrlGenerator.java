/*
 * Builds a static map image URL centred on the given coordinates with one marker there, zoom 16, a
 * 620x250 PNG; coordinates are formatted with Double.toString.
 */
package com.zalravel.zalravel.utils;

public class MapUrlGenerator {

    public static String generateUrl(double latitude, double longitude) {
        String location = String.format("%s,%s", latitude, longitude);
        String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + location
                + "&" + "zoom=16&" + "scale=false&" + "size=620x250&" + "maptype=roadmap&"
                + "format=png&" + "visual_refresh=false&" + "markers=" + location;

        return url;
    }
}
