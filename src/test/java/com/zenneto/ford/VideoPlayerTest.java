/*
 * Checks that the video player screen rejects a launch that has no URL extra. It also checks that
 * leaving before playback starts leaves no task of the player waiting on the main looper.
 */
package com.zenneto.ford;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VideoPlayerTest extends AppTest {

    @Test
    public void playerWithoutAVideoSaysSoAndCloses() {
        // Only NAME is given, so the screen shows the parameter-error toast and finishes.
        Activity player = host.launch(new Intent(RuntimeEnvironment.getApplication(), DetailVideosBigActivity.class)
                .putExtra("NAME", "Aster tanıtım filmi"));
        assertEquals("Parametre hatası.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingBeforePlaybackStartsLeavesNothingRunning() throws Exception {
        Activity player = host.launch(new Intent(RuntimeEnvironment.getApplication(), DetailVideosBigActivity.class)
                .putExtra("URL", server.baseUrl() + "/ProjectPool/Files/media/videos/aster_intro.mp4"));
        host.run(300);
        // Back is pressed 300 ms after launch, while the video from the test server may still be
        // preparing.
        player.onBackPressed();
        host.run(300);
        assertNull(host.current());
        assertFalse(playerTaskWaiting());
    }

    /** Whether a task of the player still waits on the main looper. */
    private static boolean playerTaskWaiting() throws Exception {
        // Walks the main looper's pending messages by reading the private MessageQueue.mMessages
        // head and Message.next through reflection.
        Field messages = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        messages.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) messages.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(DetailVideosBigActivity.class.getName()))
                return true;
        return false;
    }
}
