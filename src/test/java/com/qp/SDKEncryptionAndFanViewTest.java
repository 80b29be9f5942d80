/*
 * Checks that SDKEncryption's encode and decode undo each other, and how FanView reports touches
 * under Robolectric. The cipher test round-trips two strings, one of them Chinese, with keys 16
 * and 99. The fan test puts a 50×50 FanView holding four coloured bitmaps into an activity. It
 * taps to open the fan, moves, then taps an item, and compares the listener's events in order.
 */
package com.qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.qp.util.SDKEncryption;
import com.qp.view.FanView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SDKEncryption's cipher and FanView's touch events. */
@RunWith(RobolectricTestRunner.class)
public class SDKEncryptionAndFanViewTest {

    @Test
    public void encodeAndDecodeAreInverse() {
        for (String text : new String[] {"小黑", "pass word 123?"}) {
            // The encoded text differs from plain Base64 of the same string, so key 16 really
            // changes the output.
            assertNotEquals(SDKEncryption.base64_encode(text), SDKEncryption.encode(text, 16));
            assertEquals(text, SDKEncryption.decode(SDKEncryption.encode(text, 16), 16));
            // a key out of range is 31
            assertEquals(text, SDKEncryption.decode(SDKEncryption.encode(text, 99), 31));
        }
    }

    @Test
    public void theMenuOpensTheFanAndAnItemClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FanView fan = new FanView(activity);
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int color : new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmaps.add(bitmap);
        }
        fan.setBitmaps(bitmaps);
        List<String> heard = new ArrayList<>();
        fan.setListen(new FanView.Listen() {
            @Override
            public void click(int x) {
                heard.add("click " + x);
            }

            @Override
            public void down(MotionEvent event) {
                heard.add("down");
            }

            @Override
            public void move(MotionEvent event) {
                heard.add("move");
            }

            @Override
            public void up(MotionEvent event) {
                heard.add("up");
            }

            @Override
            public void change_sole() {
                heard.add("change_sole");
            }
        });
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(fan, new FrameLayout.LayoutParams(50, 50));
        // Runs the layout pass so the fan has its 50×50 size before it is drawn and touched.
        shadowOf(Looper.getMainLooper()).idle();
        fan.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // A tap at 10,10 inside the closed view opens the fan; after half a second of looper time
        // its layout width is 200.
        tap(fan, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(200, fan.getLayoutParams().width);
        // A move between the taps reaches the listener as move alone.
        fan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 20, 0));
        // The tap at 170,20 lands in the opened area on the first item, heard as click 0 followed
        // by change_sole, and the fan shrinks back to a width of 50.
        tap(fan, 170, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(50, fan.getLayoutParams().width);
        assertEquals(List.of("down", "up", "move", "down", "up", "click 0", "change_sole"), heard);
    }

    /**
     * Sends a down then an up at one point with no move between them, so the listener hears down
     * and up before any click.
     */
    private static void tap(FanView fan, float x, float y) {
        fan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        fan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
