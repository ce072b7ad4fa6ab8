/*
 * Shows a dialog without a title bar that holds the text given to the constructor until onCreate
 * fills the layout. The yes button reports to the listener and then closes the dialog; the no
 * button closes it without telling anyone.
 */
package com.pelneza.dailyplanner.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelneza.dailyplanner.R;
import com.pelneza.dailyplanner.listeners.SynchingDialogListener;

/**
 * A question with OK and Cancel. OK tells the listener and closes; Cancel only closes.
 */
public class MessageDialog extends Dialog {
    private String title;
    private String message;
    private SynchingDialogListener listener;

    public MessageDialog(Activity activity, String title, String message, SynchingDialogListener listener) {
        super(activity);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told first and the dialog is dismissed after it returns.
                listener.synchingDialogOkClick();
                dismiss();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
