package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cymerex.sdk.ThirdSdkUtil;
import com.pririfen.base.LuaFunction;
import com.pririfen.base.util.PlayerPrefs;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsWithTheChannelSdkAndUnityPlayerAndUnregistersOnDestroy() {
        ActivityController<GameActivity>[] controller = new ActivityController[1];
        String started = GameHost.capture(() -> controller[0] = GameHost.start());
        assertTrue(started, started.contains("UCGameSdk.initSdk"));
        GameActivity activity = controller[0].get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        PlayerPrefs.setIntForKey("score", 12);
        assertEquals(12, PlayerPrefs.getIntForKey("score", 0));

        LuaFunction.set_lua_event_callback(0);
        controller[0].pause().stop().destroy();
        String afterDestroy = GameHost.capture(() -> ThirdSdkUtil.sdkLogin("", 7));
        assertFalse(afterDestroy, afterDestroy.contains("func_id"));
    }
}
