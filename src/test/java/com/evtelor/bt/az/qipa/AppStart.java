package com.evtelor.bt.az.qipa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import publisher.PublisherServer;

/**
 * The app's start under Robolectric (README): App and MainActivity as the manifest has them, with
 * the publisher server stand-in running; prints what the game view loads. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PublisherServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("game view loaded: " + GamePage.lastUrl(activity));
        GamePage.page(activity, "tensky_game_keys&CSGame_Init");
        System.out.println("page told: " + GamePage.lastUrl(activity));
        GamePage.page(activity, "tensky_game_keys&CSGame_Login");
        GamePage.await(() -> GamePage.lastUrl(activity).contains("onSDKLogin"));
        System.out.println("page told: " + GamePage.lastUrl(activity));
    }
}
