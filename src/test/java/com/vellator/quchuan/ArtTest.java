/*
 * Renders placeholder pictures and image buttons with Robolectric's native graphics and compares
 * single pixels. middle draws a drawable into a bitmap and samples its centre, and pictures walks
 * a view tree for every ImageView showing a drawable. One test checks each picture against the
 * background behind it on several screens; the other checks the pressed look and the labels of the
 * task lobby's back and up buttons.
 */
package com.vellator.quchuan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.activities.earnings.ShareActivity;
import com.vellator.quchuan.activities.home.HBaoActivity;
import com.vellator.quchuan.activities.home.TaskLobbyActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The placeholder art: each picture shows on what it stands on, and the image buttons look pressed and say what they do. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest extends QcTestBase {

    @Test
    public void eachPictureShowsOnWhatItStandsOnAndTheShareChoicesDiffer() throws Exception {
        signIn("13800000001");
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.main_tab_exchange));
        waitUntil(() -> { // the backend's pictures, Alipay's and the phone's
            ListView goods = main.findViewById(R.id.listview_ti_xian);
            // Five rows with the last icon loaded means the goods and their pictures have arrived.
            return goods != null && goods.getChildCount() == 5
                    && ((ImageView) goods.getChildAt(4).findViewById(R.id.img_icon)).getDrawable() != null;
        });
        Activity share = launch(ShareActivity.class);
        for (Activity screen : new Activity[]{main, launch(SplashActivtiy.class), launch(LoginActivity.class), share,
                launch(HBaoActivity.class)}) {
            for (ImageView picture : pictures(screen.getWindow().getDecorView(), new ArrayList<>())) {
                int middle = middle(picture.getDrawable());
                // The centre must be fully opaque, so no picture lets what is under it show
                // through.
                assertEquals(255, Color.alpha(middle));
                View under = (View) picture.getParent();
                // Climbs to the nearest ancestor that paints a background, the surface the picture
                // is actually seen on.
                while (under.getBackground() == null) {
                    under = (View) under.getParent();
                }
                // A centre equal to that background would hide the picture; the message names the
                // screen and the view.
                assertNotEquals(screen + " " + picture, middle(under.getBackground()), middle);
            }
        }
        // Seven distinct centre colours among the share screen's pictures keep its share choices
        // apart.
        assertEquals(7, pictures(share.getWindow().getDecorView(), new ArrayList<>()).stream()
                .map(picture -> middle(picture.getDrawable())).distinct().count());
    }

    @Test
    public void imageButtonsLookPressedAndSayWhatTheyDo() throws Exception {
        signIn("13800000001");
        TaskLobbyActivity lobby = launch(TaskLobbyActivity.class);
        ImageView back = lobby.findViewById(R.id.title_imageView_back), up = lobby.findViewById(R.id.img_up);
        // Forces the up button visible, then runs the main looper for 100 ms so layout follows.
        up.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The word beside the button is its parent's second child and must share the button's
        // width.
        View upWord = ((ViewGroup) up.getParent()).getChildAt(1);
        assertEquals(up.getWidth(), upWord.getWidth());
        assertTrue(textOf(upWord).contains("顶部") && textOf((View) back.getParent()).contains("返回"));
        for (ImageView button : new ImageView[]{back, up}) {
            // For drawables that pick by state, getCurrent gives the one now in use, so pressing
            // must change the centre colour.
            int before = middle(button.getDrawable().getCurrent());
            button.setPressed(true);
            assertNotEquals(before, middle(button.getDrawable().getCurrent()));
        }
        up.setVisibility(View.GONE); // the list is at its top again: the word goes with the button
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, upWord.getWidth());
    }

    private static List<ImageView> pictures(View view, List<ImageView> found) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            found.add((ImageView) view);
        }
        // The loop's condition also checks for ViewGroup, so a leaf only adds itself and the walk
        // stops there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pictures(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The colour a drawable paints in its middle, drawn at its own size (a background without one at 8 by 8). */
    private static int middle(Drawable drawable) {
        // Drawables without an intrinsic size report -1, so the max with 8 sets the floor; a 48 by
        // 48 icon is sampled at (24, 24).
        int width = Math.max(drawable.getIntrinsicWidth(), 8), height = Math.max(drawable.getIntrinsicHeight(), 8);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(width / 2, height / 2);
    }
}
