package com.zenneto.ford;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppTest {

    @Test
    public void playerWithoutAVideoSaysSoAndCloses() {
        Activity player = host.launch(new Intent(RuntimeEnvironment.getApplication(), DetailVideosBigActivity.class)
                .putExtra("NAME", "Aster tanıtım filmi"));
        assertEquals("Parametre hatası.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingBeforePlaybackStartsLeavesNothingRunning() {
        Activity player = host.launch(new Intent(RuntimeEnvironment.getApplication(), DetailVideosBigActivity.class)
                .putExtra("URL", server.baseUrl() + "/ProjectPool/Files/media/videos/aster_intro.mp4"));
        host.run(300);
        player.onBackPressed();
        host.run(300);
        assertNull(host.current());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
