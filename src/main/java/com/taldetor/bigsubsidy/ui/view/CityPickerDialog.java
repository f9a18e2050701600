/*
 * Shows a dialog with two linked wheels: one lists provinces, the other lists the cities of the
 * chosen province. Both come from a ProvinceCity tree whose top list holds provinces, and each
 * province's list holds its cities. show() inflates the layout, wires the buttons, fills the
 * wheels through initWheels() and sizes the window. This object listens to both wheels, and
 * onChanged() keeps selectedProvince and selectedCity in step with them. Confirm dismisses the
 * dialog and hands the two indices to OnCityConfirmListener, so the caller maps them back into the
 * same data; cancel only dismisses.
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
import com.taldetor.bigsubsidy.bean.ProvinceCity;
import com.taldetor.bigsubsidy.ui.view.wheel.ArrayWheelAdapter;
import com.taldetor.bigsubsidy.ui.view.wheel.CityPicker;
import com.taldetor.bigsubsidy.ui.view.wheel.OnWheelChangedListener;
import com.taldetor.bigsubsidy.ui.view.wheel.WheelView;
import com.taldetor.bigsubsidy.util.DateUtils;

/**
 * 城市选择滚轮
 *
 */
public class CityPickerDialog implements OnWheelChangedListener {
    /* 选择地址成功 */
    public OnCityConfirmListener listener;

    /* 省 */
    private WheelView provinceWheel;
    /* 市 */
    private WheelView cityWheel;
    /* 省下标 */
    private int selectedProvince=0;
    //市下标
    private int selectedCity=0;

    public Context context;

    /**
     * A new Dialog replaces this on each show(); the button handlers dismiss whichever dialog the
     * field holds at click time.
     */
    private Dialog dialog;

    /**
     * The province tree, read by index both when the wheels are filled and on every province
     * change.
     */
    private ProvinceCity data;

    /**
     * 创建城市选择对话框
     */
    public CityPickerDialog(Context context, ProvinceCity data, OnCityConfirmListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    /**
     * 初始化滚轮的View
     *
     * @param view
     */
    private void initWheels(View view) {
        // add province wheel
        provinceWheel = (WheelView) view.findViewById(R.id.province);
        // Registering this object lets onChanged() track the wheel positions; without it confirm
        // would keep reporting the initial indices of 0.
        provinceWheel.addChangedListener(this);

        // add city wheel
        cityWheel = (WheelView) view.findViewById(R.id.city);
        cityWheel.addChangedListener(this);

        // set city picker
        CityPicker picker = new CityPicker(provinceWheel, cityWheel);
        // Province names are taken in list order, so a wheel index equals the index into
        // data.getList().
        String province_array[] = new String[data.getList().size()];
        for (int i = 0; i < data.getList().size(); i++) {
            province_array[i] = data.getList().get(i).getCityname();
        }
        // The city wheel starts with the first province's cities, matching selectedProvince's
        // initial 0; this needs at least one province, or get(0) throws.
        String city_array[] = new String[data.getList().get(0).getList().size()];
        for (int i = 0; i < data.getList().get(0).getList().size(); i++) {
            city_array[i] = data.getList().get(0).getList().get(i).getCityname();
        }
        picker.setData(province_array, city_array);
    }


    /**
     * 展示
     *
     * @param title 标题
     */
    public void show(String title) {
        final View wheelView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_chose_city, null);
        assert wheelView != null;
        wheelView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button btn_confirm = (Button) wheelView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Indices are passed, not names; selectedCity counts within the selected
                // province's city list.
                listener.onConfirm(selectedProvince,selectedCity);
            }
        });
        Button btn_cancel = (Button) wheelView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_title = (TextView) wheelView.findViewById(R.id.dialog_title);
        tv_title.setText(title);

        initWheels(wheelView);

        if (dialog != null) {
            dialog = null;
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(wheelView);
        dialog.show();


        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Width is the display width in pixels minus 40dp converted by DateUtils.dpToPx, and the
        // window is centered, so the margin is shared by both sides.
        p.width = d.getWidth() - DateUtils.dpToPx(context, 40.0F);    //宽度设置为屏幕宽度减去边距
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * 当前地区选择的位置
     *
     * @param wheel    滚轮
     * @param oldValue 老数值
     * @param newValue 新数值
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        switch (wheel.getId()) {
            case R.id.province:
                selectedProvince=newValue;
                // Rebuilds the city names from the newly selected province; moving to index 2
                // loads the cities of data.getList().get(2).
                String city_array[] = new String[data.getList().get(selectedProvince).getList().size()];
                for (int i = 0; i < data.getList().get(selectedProvince).getList().size(); i++) {
                    city_array[i] = data.getList().get(selectedProvince).getList().get(i).getCityname();
                }


                cityWheel.setAdapter(new ArrayWheelAdapter<String>(city_array));

                cityWheel.setCyclic(false);

                // selectedCity is also reset by hand, so it is 0 whether or not setCurrentItem
                // notifies listeners, and it never keeps an index from the previous province's
                // list.
                cityWheel.setCurrentItem(0);
                selectedCity=0;
                break;

            case R.id.city:
                selectedCity=newValue;
                break;

            default:
                break;
        }
    }


    /**
     * 城市选择后的回调事件
     */
    public interface OnCityConfirmListener {
        public void onConfirm(int province, int city);
    }

}
