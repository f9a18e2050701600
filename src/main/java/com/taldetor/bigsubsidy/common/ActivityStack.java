/*
 * Keeps every live BaseActivity in one static stack so any code can reach the foreground activity
 * or close groups of activities. BaseActivity pushes itself in onCreate and removes itself in
 * onDestroy, so entries follow the activity lifecycle, and the finish methods also drop entries
 * themselves.
 */
package com.taldetor.bigsubsidy.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taldetor.bigsubsidy.ui.act.MainActivity;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    private static Stack<BaseActivity> activities = new Stack<BaseActivity>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(BaseActivity activity) {
        activities.add(activity);
    }

    public void remove(BaseActivity activity) {
        activities.remove(activity);
    }

    public BaseActivity top() {
        // Throws NoSuchElementException when the stack is empty, for example before any
        // BaseActivity has been created.
        return activities.lastElement();
    }

    public void finishActivity(BaseActivity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishAll() {
        for (int i = 0; i < activities.size(); i++) {
            BaseActivity activity = activities.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        // The list is cleared after the loop, so the later onDestroy removals find nothing.
        activities.clear();
    }

    public void finishAllWithContext(Context context) {
        // The context argument is not used; this behaves exactly like finishAll.
        finishAll();
    }

    public static void hideKeyboard(View tokenView) {
        if (tokenView == null) {
            // With no view given, the focused view of the top activity supplies the window token;
            // if nothing has focus there is nothing to hide.
            tokenView = instance.top().getCurrentFocus();
            if (tokenView == null) {
                return;
            }
        }
        InputMethodManager inputMethodManager = (InputMethodManager) instance.top().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(tokenView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void finishAllExceptMain() {
        if(activities == null || activities.size() == 0) return;
        int i = 0;
        // finishActivity removes the finished entry, so the next entry slides into index i, and i
        // only advances past MainActivity entries. Example: [Main, A, B] keeps i at 1 twice,
        // finishing A and then B, and stops at size 1.
        while (true) {
            if (activities.size() <= i) break;
            BaseActivity act = activities.get(i);
            if(act instanceof MainActivity) {
                i++;
                continue;
            }
            finishActivity(act);
        }
    }
}
