/*
 * Presents a consent row made of a checkbox, an "agree to" label, an underlined protocol link, a
 * start button and a spacer, all inflated from a layout resource into this LinearLayout. The
 * checkbox gates the start button: each change of its checked state reruns the enable check, and
 * tapping the label flips the checkbox. Clicks on the link and on the start button go to an
 * optional ProtocolListener. A start click also stores a boolean preference, which
 * isProtocolAgreed reads later. The setters and getters let callers restyle or reach the children
 * after construction.
 */
package com.ralveren.basic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveren.basic.ResourceIds.Id;
import com.ralveren.basic.ResourceIds.Layout;
import com.ralveren.basic.utils.PrefUtils;

public class ProtocolLayout extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Button startButton;
    private CheckBox checkBox;
    private TextView agreeText, protocolText;
    private View spaceView;
    private ProtocolListener protocolListener;

    public ProtocolLayout(Context context) {
        super(context);
        initView();
    }

    public ProtocolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProtocolLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The children are inflated and bound here, so a layout made in code works as well as
        // one inflated from XML.
        inflate(getContext(), Layout.bs_protocol_layout, this);
        // bindViews must come after inflate, because the findViewById lookups find nothing until
        // the children exist.
        bindViews();
    }

    private void bindViews() {
        startButton = findViewById(Id.bs_protocol_start);
        checkBox = findViewById(Id.bs_protocol_checkbox);
        protocolText = findViewById(Id.bs_protocol_text);
        agreeText = findViewById(Id.bs_agree_to);
        spaceView = findViewById(Id.bs_space);
        // The box is checked before its listener is attached, so no onCheckedChanged fires here;
        // the updateStartButton call at the end of this method sets the first enabled state
        // instead.
        checkBox.setChecked(true);
        protocolText.getPaint().setUnderlineText(true);
        protocolText.getPaint().setAntiAlias(true);

        checkBox.setOnCheckedChangeListener(this);
        startButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        protocolText.setOnClickListener(this);

        // Start button takes two thirds of the screen width and 48dp height
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is multiplied before dividing, so integer truncation happens once: a
        // 1080-pixel-wide screen gives 1080 * 2 / 3 = 720 pixels, and 1081 gives 2162 / 3 = 720.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(metrics.widthPixels * 2 / 3
                , PrefUtils.dpToPx(getContext(), 48.0F));
        startButton.setLayoutParams(layoutParams);
        // The spacer starts at zero height, so it takes no room until setHeightSpace gives it
        // some.
        spaceView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

        updateStartButton();
    }

    /**
     * Reads the preference that a start click writes, so it reflects past start clicks rather than
     * the current checkbox state.
     */
    public boolean isProtocolAgreed() {
        return PrefUtils.getBooleanPref(getContext(), "pref_agree_protocol");
    }

    public void setStartBackground(int backgroundResource) {
        startButton.setBackgroundResource(backgroundResource);
    }

    public void setStartBackground(Drawable background) {
        startButton.setBackground(background);
    }

    public void setStartButtonText(int resid) {
        startButton.setText(resid);
    }

    public void setStartButtonText(CharSequence text) {
        startButton.setText(text);
    }

    public void setStartButtonTextColor(int color) {
        startButton.setTextColor(color);
    }

    /**
     * Replaces the two-thirds-width params that bindViews set.
     */
    public void setStartButtonLayout(LinearLayout.LayoutParams layoutParams) {
        startButton.setLayoutParams(layoutParams);
    }

    public void setStartButtonTextSize(float size) {
        startButton.setTextSize(size);
    }

    public void setAgreeToColor(int color) {
        agreeText.setTextColor(color);
    }

    public void setAgreeToBackground(int background) {
        agreeText.setBackgroundResource(background);
    }

    public void setAgreeToBackground(Drawable background) {
        agreeText.setBackground(background);
    }

    public void setCheckBoxButton(int button) {
        checkBox.setButtonDrawable(button);
    }

    public void setCheckBoxButton(Drawable button) {
        checkBox.setButtonDrawable(button);
    }

    public void setCheckBoxLayout(LinearLayout.LayoutParams layoutParams) {
        checkBox.setLayoutParams(layoutParams);
    }

    public void setProtocolTextColor(int color) {
        protocolText.setTextColor(color);
    }

    /**
     * The height is passed to LayoutParams as is, so it is in pixels, and the spacer keeps the
     * full parent width.
     */
    public void setHeightSpace(int height) {
        spaceView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Null is accepted, because onClick checks for a listener before each callback.
     */
    public void setOnProtocolListener(ProtocolListener protocolListener) {
        this.protocolListener = protocolListener;
    }

    public Button getStartButton() {
        return startButton;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getAgreeTo() {
        return agreeText;
    }

    public TextView getProtocol() {
        return protocolText;
    }

    @Override
    public void onClick(View v) {
        // Toggling the box here triggers onCheckedChanged, which updates the start button, so the
        // label works as a larger tap target for the checkbox.
        if (v.getId() == Id.bs_agree_to) {
            checkBox.setChecked(!checkBox.isChecked());
        } else if (v.getId() == Id.bs_protocol_text) {
            if (protocolListener != null) {
                protocolListener.onProtocolTextClick();
            }
        } else if (v.getId() == Id.bs_protocol_start) {
            // While the box is unchecked the button is disabled and gets no taps. The listener
            // runs before the agreement flag is stored, so a listener that calls isProtocolAgreed
            // on the first start click sees the earlier value.
            if (protocolListener != null) {
                protocolListener.onStartClick();
            }
            PrefUtils.setBooleanPref(getContext(), "pref_agree_protocol", true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == Id.bs_protocol_checkbox) {
            updateStartButton();
        }
    }

    /**
     * The enabled state mirrors the checkbox; it runs once at bind time and again on each checked
     * change.
     */
    private void updateStartButton() {
        startButton.setEnabled(checkBox.isChecked());
    }

    /**
     * Callbacks only for the link and the start button; the label and the checkbox are handled
     * inside the layout.
     */
    public interface ProtocolListener {
        void onProtocolTextClick();

        void onStartClick();
    }
}
