/*
 * Checks the consent row's rules under Robolectric. The checkbox starts checked and the start
 * button enabled, yet consent counts as given only after start is clicked. Unchecking the box
 * disables start. The rules are checked on a row inflated from the splash layout and on one built
 * in code.
 */
package com.ralveren.basic.view;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import messenger.master.social.chat.apps.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProtocolLayoutTest {

    @Test
    public void consentIsAgreedOnlyByStart() {
        // The themed wrapper lets the layout's theme attributes resolve during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ProtocolLayout layout = LayoutInflater.from(context).inflate(R.layout.ms_splash_layout, null)
                .findViewById(R.id.protocol_layout);
        assertTrue(layout.getCheckBox().isChecked());
        assertTrue(layout.getStartButton().isEnabled());
        assertFalse(layout.isProtocolAgreed());

        // This click unchecks the box, so start becomes disabled. The next click checks it again,
        // but consent is still not given.
        layout.getCheckBox().performClick();
        assertFalse(layout.getStartButton().isEnabled());
        layout.getCheckBox().performClick();
        assertFalse(layout.isProtocolAgreed());

        layout.getStartButton().performClick();
        assertTrue(layout.isProtocolAgreed());

        // A row built in code must follow the same checkbox rule, even after its button text is
        // changed.
        ProtocolLayout built = new ProtocolLayout(context);
        built.setStartButtonText("Go");
        built.getCheckBox().performClick();
        assertFalse(built.getStartButton().isEnabled());
    }
}
