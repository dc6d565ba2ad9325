/*
 * Keeps cookies for the life of the object in one shared list and sends that whole list with every
 * request, whatever its URL.
 */
package com.ai.photoart.fx.api;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class InMemoryCookieJar implements CookieJar {

    private List<Cookie> cookies = new ArrayList<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Appends without matching names or domains, so a cookie the server sets twice is stored
        // twice.
        this.cookies.addAll(cookies);
    }
}
