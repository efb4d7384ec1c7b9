/*
 * Ad networks an AdvertItem can name; BaseAd starts at UN_KNOW.
 */
package com.beltadex.magicen.adr.adapter.config;

public enum AdPlatform {
    BD, GDT, TT, KS, UN_KNOW;
}
