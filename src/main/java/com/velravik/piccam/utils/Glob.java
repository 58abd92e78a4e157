package com.velravik.piccam.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide values: catalog ids, links and banners (StartActivity refreshes them from the catalog),
 * share texts, and the list of saved creations.
 */
public class Glob {
    public static String appApiId = "piccam";
    public static String appId = "piccam";
    public static String appName = "PicCam";
    public static String appStoreUrl = "https://play.google.com/store/apps/details?id=com.velravik.piccam";
    public static String appShareText = "Made with PicCam";
    public static String appCredit = appStoreUrl;
    public static String accountLink = "https://play.google.com/store/apps/developer?id=Velravik";
    public static String privacyLink = "http://catalog.example/privacy.html";
    public static String bannerAdUrl = "";
    public static String bannerLink = "";
    public static String fullScreenAdUrl = "";
    public static String fullScreenLink = "";

    public static ArrayList<String> resultImages = new ArrayList<>();

    /** Adds the absolute paths of the jpg/jpeg/png files under dir, folders included. */
    public static void collectResultImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectResultImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                resultImages.add(file.getAbsolutePath());
            }
        }
    }
}
