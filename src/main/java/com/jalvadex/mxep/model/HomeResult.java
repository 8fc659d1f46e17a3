/*
 * Exposes one HomeInfo through a getter only; no code here assigns it, so it starts null.
 */
package com.jalvadex.mxep.model;

public class HomeResult {

    private HomeInfo homeInfo;

    public HomeInfo getHomeInfo() {
        return homeInfo;
    }
}
