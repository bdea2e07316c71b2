/*
 * Holds the service root URL, which ServiceGenerator copies once when that class loads.
 */
package com.melvoria.kalainayam.Network;

public class AppConstant {

    public static String BaseUrl = "https://www.service-host.example/kidsApp_Webservices/prod/";
}
