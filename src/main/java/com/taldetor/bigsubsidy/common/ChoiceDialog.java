/*
 * Shows a dialog anchored to the bottom of the screen with a stack of action buttons above a
 * cancel button taken from the layout. Callers add buttons with addButton, each with its own click
 * listener, then call show, which sizes and animates the window; the cancel button and dismiss
 * only close the dialog.
 */
package com.taldetor.bigsubsidy.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.util.DateUtils;

public class ChoiceDialog {
    private Dialog dialog;
    private LinearLayout buttonList;
    private Context context;

    public ChoiceDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.common_chose_dialog);
        buttonList = (LinearLayout) dialog.findViewById(R.id.ll_btn_list);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The window attributes are changed after show: the width is the display width reduced by
        // DateUtils.dpToPx(context, 24), the window is pinned to the bottom and raised by y = 24.
        dialog.show();
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - DateUtils.dpToPx(context, 24);
        lp.gravity = Gravity.BOTTOM;
        lp.y = 24;
        dialog.getWindow().setAttributes(lp);

        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Backgrounds are reassigned so the stack has distinct top, middle and bottom pieces. Starting
     * from an empty list, one button uses item_one; a second turns the first into item_top, adds a
     * thin gray divider and takes item_bottom. Dividers count as children, so with two buttons the
     * count is 3 and a third button turns child 2, the former bottom, into item_middle.
     */
    public void addButton(String name, View.OnClickListener listener) {
        Button btn = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.button_height));
        btn.setLayoutParams(params);
        btn.setText(TextUtils.isEmpty(name) ? "" : name);
        btn.setTextColor(Color.argb(255, 0, 109, 191));
        btn.setOnClickListener(listener);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        if (buttonList.getChildCount() == 0) {
            btn.setBackgroundResource(R.drawable.item_one);
        } else if (buttonList.getChildCount() == 1) {
            ((Button) buttonList.getChildAt(0)).setBackgroundResource(R.drawable.item_top);
            btn.setBackgroundResource(R.drawable.item_bottom);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DateUtils.dpToPx(context, 1));
            textView.setLayoutParams(tvParams);
            textView.setBackgroundColor(Color.rgb(192, 192, 192));

            buttonList.addView(textView);
        } else if (buttonList.getChildCount() > 1) {
            ((Button) buttonList.getChildAt(buttonList.getChildCount() - 1)).setBackgroundResource(R.drawable.item_middle);
            btn.setBackgroundResource(R.drawable.item_bottom);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DateUtils.dpToPx(context, 1));
            textView.setLayoutParams(tvParams);
            textView.setBackgroundColor(Color.rgb(192, 192, 192));

            buttonList.addView(textView);
        }
        buttonList.addView(btn);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
