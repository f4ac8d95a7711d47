package com.zenneto.ford;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoPlayerTest extends AppTest {

    @Test
    public void playerWithoutAVideoSaysSoAndCloses() {
        Activity player = host.launch(new Intent(RuntimeEnvironment.getApplication(), DetailVideosBigActivity.class)
                .putExtra("NAME", "Aster tanıtım filmi"));
        assertEquals("Parametre hatası.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
