/*
 * Checks the about screen's version text and what each of its three rows does when clicked. The
 * rate row shows a RateDialog, the feedback row starts a chooser wrapping an email send intent,
 * and the policy row opens a web page.
 */
package com.selvevik.master.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selvevik.master.dialogs.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import messenger.master.social.chat.apps.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsVersionAndOpensRateFeedbackAndPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.ms_version)).getText().toString());

        about.findViewById(R.id.ms_rate_us_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        about.findViewById(R.id.ms_feedback_layout).performClick();
        // The chooser carries the real intent in EXTRA_INTENT, so it is unpacked before the
        // checks.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type keeps the chooser to apps that handle email.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body must contain the app version, the device model, the OS and the screen size in
        // pixels, written as width x height.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("System info\\(App 1\\.0, Model .+, OS .+, Screen \\d+x\\d+\\)"));

        about.findViewById(R.id.ms_policy_layout).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy-policy.example/", policy.getDataString());
    }
}
