/*
 * The README's start command: the stand-in update server on this machine, the example host under
 * Robolectric, its launcher opening the debug menu, and the menu's screen text printed.
 */
package com.example.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import updateserver.UpdateServer;

import static org.junit.Assert.assertNotNull;

/**
 * Starts a local UpdateServer on a free port and puts its address in update.server.host before the
 * host app starts, then opens MainActivity. When that launched another screen, builds it from the
 * started intent's class name, and prints the visible text of the shown screen's view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static UpdateServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the data folder is relative to the working
        // directory.
        sServer = UpdateServer.start(0, new File("../stubs/server/data"));
        // The static setup runs before Robolectric creates the HostApplication, whose onCreate
        // reads this property.
        System.setProperty("update.server.host", "localhost:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        Activity shown = main;
        // No started intent means the tool is off, and the launcher's own text is printed.
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        StringBuilder text = new StringBuilder();
        collect(shown.getWindow().getDecorView(), text);
        System.out.println("== " + shown.getClass().getSimpleName() + " ==\n" + text);
        assertNotNull(text);
    }

    private static void collect(View view, StringBuilder text) {
        // Depth first, parent before children; only a TextView's own visibility is checked, so
        // text inside a hidden group is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
