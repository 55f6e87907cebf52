/*
 * Restarts the game from scratch and checks four things: start initialises the channel SDK, a
 * UnityPlayer becomes the content view's first child and takes the activity, PlayerPrefs can be
 * used, and after destroy a login call sends the script no callback.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cymerex.sdk.ThirdSdkUtil;
import com.pririfen.base.util.PlayerPrefs;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GameActivityTest extends GameHost {

    @Test
    public void startsWithTheChannelSdkAndUnityPlayerAndUnregistersOnDestroy() {
        // The activity from GameHost is torn down first, so this start is the only live one.
        controller.pause().stop().destroy();
        // A one-element array lets the lambda hand the controller out of capture.
        ActivityController<GameActivity>[] started = new ActivityController[1];
        String out = capture(() -> started[0] = start());
        assertTrue(out, out.contains("UCGameSdk.initSdk"));
        GameActivity game = started[0].get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(game, UnityPlayer.currentActivity);
        PlayerPrefs.setIntForKey("score", 12);
        assertEquals(12, PlayerPrefs.getIntForKey("score", 0));

        started[0].pause().stop().destroy();
        // No func_id in the output shows that the login callback is not delivered once the
        // activity is destroyed.
        String afterDestroy = capture(() -> ThirdSdkUtil.sdkLogin("", 7));
        assertFalse(afterDestroy, afterDestroy.contains("func_id"));
    }
}
