/*
 * Holds two mutable static base URLs for GIS map REST services.
 */
package com.melronex.utils;

public class Constants {
    public static String mapUrl = "http://203.0.113.10/gis/rest/services/mobile/";
    public static String mapUrlGeoindia = "http://203.0.113.10/gis/rest/services/geoindia/";
}
