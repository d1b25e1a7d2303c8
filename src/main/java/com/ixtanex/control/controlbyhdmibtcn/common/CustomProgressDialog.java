/*
 * Shows a non-cancel-on-touch dialog built from the updating_dialog layout, with a title, a
 * progress bar, a percentage label and an OK button that hides it. Views are looked up only in
 * onCreate, so the setters do nothing until the dialog has been shown once; each setter checks its
 * view for null before writing to it.
 */
package com.ixtanex.control.controlbyhdmibtcn.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanex.control.controlbyhdmibtcn.R;

public class CustomProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView title;
    private TextView tv_progress;
    private Button btnOk = null;
    private Context mContext = null;

    public CustomProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomProgressDialog(Context context) {
        // Theme 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0, null);
    }

    public CustomProgressDialog(Context context, int theme, String type) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updating_dialog);
        initView();
        // Outside touches no longer dismiss it, though the back key still cancels it unless
        // cancelable is turned off.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        this.title = (TextView) findViewById(R.id.title);
        this.btnOk = (Button) findViewById(R.id.btnOk);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.progressBar.setProgress(0);
        this.tv_progress = (TextView) findViewById(R.id.tv_progress);
        this.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the window and views, so a later show reuses them without running
                // onCreate again and the last progress stays visible.
                CustomProgressDialog.this.hide();
            }
        });
    }

    public void setBtnOKTitle(String titleStr) {
        if (this.btnOk != null) {
            this.btnOk.setText(titleStr);
        }
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence); it writes the
     * layout's title view, not the window title.
     */
    public void setTitle(String titleStr) {
        if (this.title != null) {
            this.title.setText(titleStr);
        }
    }

    public void setDialogProgress(int progress) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }
    }

    public void setProgressPercent(int progress) {
        if (this.tv_progress != null) {
            // Prints the number as given with a percent sign, so 42 becomes "42%"; it is
            // independent of the bar, which setDialogProgress sets separately.
            this.tv_progress.setText(String.valueOf(progress) + "%");
        }
    }
}
