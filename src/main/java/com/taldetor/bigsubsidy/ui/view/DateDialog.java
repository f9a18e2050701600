/*
 * Shows a dialog with year, month and day wheels for a date kept as text of three parts separated
 * by "-". The constructor stores the caller's string, and initWheels() parses its parts into the
 * wheels through DatePicker. Each time a wheel moves, onChanged() rewrites one part of the string.
 * For year and month changes it also resizes the day wheel to that month's length. Confirm
 * dismisses the dialog and passes the string as it then stands to OnDateConfirmListener; cancel
 * only dismisses. The string must keep three "-"-separated parts throughout, since every step
 * reads them with split.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.view.wheel.DatePicker;
import com.taldetor.bigsubsidy.ui.view.wheel.NumericWheelAdapter;
import com.taldetor.bigsubsidy.ui.view.wheel.OnWheelChangedListener;
import com.taldetor.bigsubsidy.ui.view.wheel.WheelView;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 时间选择滚轮
 * <br/>
 * <br/>
 * 类名称：DateDialog
 * <br/>
 */
public class DateDialog implements OnWheelChangedListener {
    /* 选择日期成功 */
    public OnDateConfirmListener listener;

    /* 年 */
    private WheelView yearWheel;
    /* 月 */
    private WheelView monthWheel;
    /* 天 */
    private WheelView dayWheel;

    public Context context;

    private Dialog dialog;

    /**
     * The selection as year, month and day text; onChanged() edits it, and confirm reports it.
     */
    private String date;

    /**
     * 初始化年月日
     * @param time
     */
    public DateDialog(Context context, String time, OnDateConfirmListener listener) {
        this.context = context;
        this.date=time;
        this.listener = listener;
    }

    /**
     * 初始化滚轮的View
     *
     * @param view
     */
    private void initWheels(View view) {
        // add year wheel
        yearWheel = (WheelView) view.findViewById(R.id.year);
        yearWheel.addChangedListener(this);

        // add month wheel
        monthWheel = (WheelView) view.findViewById(R.id.month);
        monthWheel.addChangedListener(this);

        // add day wheel
        dayWheel = (WheelView) view.findViewById(R.id.day);
        dayWheel.addChangedListener(this);

        // set current year
        DatePicker picker = new DatePicker(yearWheel, monthWheel, dayWheel);
        // Each part goes through Integer.valueOf, so the string needs three numeric parts or this
        // throws NumberFormatException; a padded part such as "03" parses to 3.
        picker.setCurrentDate(Integer.valueOf(date.split("-")[0]), Integer.valueOf(date.split("-")[1]), Integer.valueOf(date.split("-")[2]));
    }


    /**
     * 展示
     * @param title 标题
     */
    public void show(String title) {
        final View wheelView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_chose_date, null);
        assert wheelView != null;
        wheelView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btn_confirm = (Button) wheelView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reports the string as onChanged() left it; any part whose wheel never moved
                // keeps the caller's original text.
                listener.onConfirm(date);
            }
        });
        Button btn_cancel = (Button) wheelView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_title= (TextView) wheelView.findViewById(R.id.dialog_title);
        tv_title.setText(title);

        initWheels(wheelView);

        if(dialog!=null){
            dialog=null;
        }
        dialog = new Dialog(context,R.style.MyDialog);
        dialog.setContentView(wheelView);
        dialog.show();


        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width  = d.getWidth()-DateUtils.dpToPx(context, 40.0F);    //宽度设置为屏幕宽度减去边距
        p.gravity= Gravity.CENTER;
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * 处理滚轮变化的事件
     *
     * @param wheel    滚轮
     * @param oldValue 老数值
     * @param newValue 新数字
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        //day计算
        String temp ;

        // Months with 31 and 30 days, held as strings and compared against the 1-based month taken
        // from a wheel index; among 1 to 12 only 2 matches neither list and falls to the February
        // branch.
        String months_big[] = { "1", "3", "5", "7", "8","10", "12" };
        String months_little[] = { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        switch (wheel.getId()) {

            case R.id.year:
                // The year wheel index counts from 1900, so index 100 gives 2000; the month and
                // day text are carried over unchanged.
                date=(1900+newValue) + "-" + date.split("-")[1]+ "-"+ date.split("-")[2];


                // The month is the month wheel's current item plus 1; the day wheel then gets 31
                // or 30 days, or 29 or 28 for February.
                if (list_big.contains(String
                        .valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                }
                //小月
                else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                }
                // 闰年
                else {
                    // Leap rule on the year wheel's current item plus 1900: 2000 is leap because
                    // it divides by 400, 1900 is not because it divides by 100 but not 400, and
                    // 2004 is leap.
                    if (((yearWheel
                            .getCurrentItem() + 1900) % 4 == 0 && (yearWheel
                            .getCurrentItem() + 1900) % 100 != 0)|| (yearWheel.getCurrentItem() + 1900) % 400 == 0)
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));

                }

                break;

            case R.id.month:
                // The wheel index is 0-based, so index 0 becomes "01", index 8 becomes "09" and
                // index 9 becomes "10"; only indices below 9 need the leading zero.
                temp=String.valueOf(newValue + 1);
                if(newValue<9)
                    temp="0"+temp;
                date=date.split("-")[0]+"-"+temp+"-"+date.split("-")[2];




                //大月
                if (list_big.contains(String.valueOf(newValue + 1))) {
                    // Same month-length choice as for a year change, but keyed on the new month
                    // and with days shown zero-padded through "%02d".
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                }
                //小月
                else if (list_little.contains(String.valueOf(newValue + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                }
                // 闰年
                else {
                    if (((yearWheel
                            .getCurrentItem() + 1900) % 4 == 0 && (yearWheel
                            .getCurrentItem() + 1900) % 100 != 0)|| (yearWheel.getCurrentItem() + 1900) % 400 == 0)
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    else
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));

                }


                break;
            case R.id.day:

                // A day index maps to its day number the same way, so index 0 gives "01" and index
                // 14 gives "15".
                temp=String.valueOf(newValue + 1);
                if(newValue<9)
                    temp="0"+temp;
                date=date.split("-")[0]+"-"+date.split("-")[1]+"-"+temp;
                break;


            default:
                break;
        }
    }



    /**
     * 日期选择后的回调事件
     */
    public interface OnDateConfirmListener {
        /**
         * 回调
         */
        public void onConfirm(String date);
    }

}
