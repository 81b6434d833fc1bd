package com.cylenex.looktungmusic3.utils;

import android.content.Context;

import com.cylenex.looktungmusic3.models.ItemSong;

import java.util.ArrayList;

/**
 * The play queue and the tap counters shared by the home list and PlayerService.
 */
public class Constants {

    public static ArrayList<ItemSong> arrayList_play = new ArrayList<>();
    public static int playPos = 0;
    public static Context context;
    public static boolean isAppFirst = true;

    // An interstitial ad is tried when adsCont reaches adsShow, the rate dialog shows when
    // rateCount reaches rateShow.
    public static int adsCont = 1;
    public static int adsShow = 3;
    public static int rateCount = 1;
    public static int rateShow = 5;

    // The store listing page that VersionChecker reads the current version from.
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.cylenex.looktungmusic3";
}
