/*
 * A two-button dialog over the window_dialog layout: OK and Cancel both close it, and only OK then
 * calls back through UpdateDialogListener on the context given at construction.
 */
package com.ixtanex.control.controlbyhdmibtcn.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtanex.control.controlbyhdmibtcn.R;

/**
 * Asks whether to download over a network that is not Wi-Fi. Going on calls clickDialogSure on
 * the context, which must implement UpdateDialogListener.
 */
public class CustomUpdateDialog extends Dialog {
    /**
     * Kept only for the cast on OK; a context that does not implement UpdateDialogListener fails
     * with ClassCastException at that click, after the dialog has closed.
     */
    private Context mContext = null;

    public interface UpdateDialogListener {
        void clickDialogSure();
    }

    public CustomUpdateDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_dialog);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with the dialog already gone.
                CustomUpdateDialog.this.dismiss();
                ((UpdateDialogListener) mContext).clickDialogSure();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomUpdateDialog.this.dismiss();
            }
        });
    }
}
