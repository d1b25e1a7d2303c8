package com.ixtanex.control.controlbyhdmibtcn.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtanex.control.controlbyhdmibtcn.R;

public class CustomDialog extends Dialog {
    private TextView msg;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        this.msg = (TextView) findViewById(R.id.msg);
    }

    /**
     * The view exists only after onCreate, which runs on the first show, so call this after show.
     */
    public void setMessage(String message) {
        if (this.msg != null) {
            this.msg.setText(message);
        }
    }
}
