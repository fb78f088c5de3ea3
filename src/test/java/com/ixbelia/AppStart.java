/*
 * Boots the app in Robolectric from its launcher intent and follows each activity it starts until
 * one starts nothing further. It then prints that activity's class and its visible texts, which
 * collectTexts gathers depth-first from the decor view.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.launch;
import static com.ixbelia.TestSupport.next;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README: mvn -q test -Dtest=AppStart): starts the server stand-in, launches the app
 * from its launcher entry and prints the screen it landed on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        TestSupport.startServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = launch(launcher);
        // next returning null means the screen started nothing, which ends the chain.
        for (Intent started = next(screen); started != null; started = next(screen)) {
            screen = launch(started);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("The app landed on " + screen.getClass().getName() + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // INVISIBLE and GONE both stop the walk here, skipping the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each found text is printed as [text] in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
