/*
 * Builds a centered alert whose title, message and buttons come from a custom layout rather than
 * from the AlertDialog builder. The constructor already shows the dialog and installs the layout,
 * so the setters and add methods change a dialog that is already visible. A confirm and a cancel
 * button sit side by side in buttonLayout in the order they were added, and setCancelable also
 * lets the back key trigger the confirm listener.
 */
package com.taldetor.bigsubsidy.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.util.DateUtils;

public class MyAlertDialog {

    Context context;
    AlertDialog dialog;
    Button confirmButton;
    Button cancelButton;
    TextView titleView;
    TextView messageView;
    LinearLayout buttonLayout;
    View.OnClickListener confirmListener;
    /**
     * This flag only gates the back-key handler; the dialog's own cancel behavior changes only
     * when setCancelable is called.
     */
    private boolean cancelable = false;

    public MyAlertDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Fires on key release only and relies on confirmListener having been set by
                // addConfirmButton. Returning false keeps the dialog's own back handling, which
                // cancels it when it is cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cancelable) {
                    confirmListener.onClick(confirmButton);
                }
                return false;
            }
        });
        // AlertDialog installs its own content when first shown, so the custom layout is set
        // afterwards to replace it and the title, message and button views are looked up in that
        // layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_my_alert);
        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);

        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();


        // The width is the display width reduced by DateUtils.dpToPx(context, 40), and the dialog
        // is centered on screen.
        lp.width = outSize.x - DateUtils.dpToPx(context, 40);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageGravity(int gravity){
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Touching outside and system cancel follow the same flag as the back-key handler.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
    }

    /**
     * With no cancel button yet, confirm gets the single-button background; otherwise the existing
     * cancel button becomes the left one, a divider 2 pixels wide is added, and confirm goes to
     * its right. A weight of 1 makes both buttons share the row width equally.
     */
    public void addConfirmButton(String text, View.OnClickListener listener) {
        this.confirmListener = listener;
        confirmButton = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.button_height), 1);
        if (cancelButton == null) {
            confirmButton.setBackgroundResource(R.drawable.my_alert_one_btn);
            confirmButton.setTextColor(context.getResources().getColor(R.color.text_green));
            confirmButton.setText(text);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            confirmButton.setLayoutParams(params);
            confirmButton.setOnClickListener(listener);
        } else {
            cancelButton.setBackgroundResource(R.drawable.my_alert_left_btn);
            TextView tvLine = new TextView(context);
            tvLine.setHeight((int) context.getResources().getDimension(R.dimen.button_height));
            tvLine.setWidth(2);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            confirmButton.setBackgroundResource(R.drawable.my_alert_right_btn);
            confirmButton.setTextColor(context.getResources().getColor(R.color.text_green));
            confirmButton.setText(text);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            confirmButton.setLayoutParams(params);
            confirmButton.setOnClickListener(listener);

            buttonLayout.addView(tvLine);
        }
        buttonLayout.addView(confirmButton);
    }

    public void addDefaultConfirmButton(View.OnClickListener listener) {
        addConfirmButton(context.getString(R.string.confirm), listener);
    }

    /**
     * Mirrors addConfirmButton with gray text: the button added second always takes the right-hand
     * background and follows a divider, so adding cancel first and confirm second puts cancel on
     * the left.
     */
    public void addCancelButton(String text, View.OnClickListener listener) {
        cancelButton = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.button_height), 1);
        if (confirmButton == null) {
            cancelButton.setBackgroundResource(R.drawable.my_alert_one_btn);
            cancelButton.setTextColor(context.getResources().getColor(R.color.text_gray));
            cancelButton.setText(text);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cancelButton.setLayoutParams(params);
            cancelButton.setOnClickListener(listener);
        } else {
            confirmButton.setBackgroundResource(R.drawable.my_alert_left_btn);
            TextView tvLine = new TextView(context);
            tvLine.setHeight((int) context.getResources().getDimension(R.dimen.button_height));
            tvLine.setWidth(2);
            tvLine.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            cancelButton.setBackgroundResource(R.drawable.my_alert_right_btn);
            cancelButton.setTextColor(context.getResources().getColor(R.color.text_gray));
            cancelButton.setText(text);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            cancelButton.setLayoutParams(params);
            cancelButton.setOnClickListener(listener);

            buttonLayout.addView(tvLine);
        }
        buttonLayout.addView(cancelButton);
    }

    public void addDefaultCancelButton(View.OnClickListener listener) {
        addCancelButton(context.getString(R.string.cancel), listener);
    }


    public void dismiss() {
        dialog.dismiss();
    }
}
