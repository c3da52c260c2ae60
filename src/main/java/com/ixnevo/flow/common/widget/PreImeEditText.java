/*
 * EditText that intercepts the back key before the input method can act on it and reports each
 * back release to an optional listener.
 */
package com.ixnevo.flow.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PreImeEditText extends EditText {

    public interface OnBackListener {
        void onBack();
    }

    /**
     * Optional. When it is null, back is still swallowed but nobody is notified.
     */
    private OnBackListener backListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Consumes the back key before the IME sees it and reports its release to the listener;
        // other keys go on as usual
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack();
        }
        // Both the down and up events of back return true, so the input method never handles back
        // itself. The listener is responsible for any closing.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEventPreIme(event);
    }
}
