package com.taldetor.bigsubsidy.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for tab fragments that receive click events for their views through viewOnClick.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * view 的点击事件
     *
     * @param v 被点击的 view
     * @return 是否已处理该点击
     */
    protected abstract boolean viewOnClick(View v);
}
