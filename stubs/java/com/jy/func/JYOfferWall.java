// Stand-in for the JY offer wall (an ad service): it shows no wall, it counts the requests.
package com.jy.func;

import android.app.Activity;
import android.content.Context;

public class JYOfferWall {
    private static final JYOfferWall wall = new JYOfferWall();
    public int shown;

    public static JYOfferWall getInstance(Context context) {
        return wall;
    }

    public void showOfferWall(Activity activity) {
        shown++;
    }
}
