/*
 * Shows a title and a message whose string resource IDs arrive as the int extras title_ref and
 * message_ref. The screen closes at once if neither could be shown.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class InfoActivity extends BasePicoActivity {

    /**
     * Returns true only when the view exists and the extra is present. A missing extra defaults to
     * -1, which marks it as absent. On special devices the text is also aligned to the start.
     */
    private boolean showTextFromExtra(final String extra, final int viewId) {
        final TextView textView = (TextView) findViewById(viewId);
        if (BasePicoActivity.isSpecialDevice()) {
            textView.setGravity(Gravity.START);
        }
        final int messageRef = getIntent().getIntExtra(extra, -1);
        boolean result;
        if (textView != null && messageRef != -1) {
            textView.setText(getString(messageRef));
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.infoLayout);

        final boolean isTitleSet = showTextFromExtra("title_ref", ViewIds.infoTitle);
        final boolean isMessageSet = showTextFromExtra("message_ref", ViewIds.infoMessage);

        // Closing needs both to be missing. For example, with only title_ref given the screen
        // stays open and the message view keeps its layout text.
        if (!isTitleSet && !isMessageSet){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
