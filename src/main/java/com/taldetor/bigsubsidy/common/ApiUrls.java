/*
 * Builds the server endpoint URLs once, at class load; the JVM system properties can override the
 * default base and image hosts.
 */
package com.taldetor.bigsubsidy.common;

public class ApiUrls {

    public static String baseUrl = System.getProperty("api.baseUrl", "https://www.appservice.example/");
    public static String imageUrl = System.getProperty("api.imageUrl", "http://image.appservice.example/");

	/**
	 * Built from baseUrl when the class is initialised, so assigning baseUrl later does not change
	 * these URLs.
	 */
	public static String loginUrl = baseUrl + "LoginServlet";
	
	public static String uploadUrl	= baseUrl + "upload";
	
	public static String plugUrl	= baseUrl + "PlugServlet";

}
