/*
 * Base fragment that gives subclasses a loading dialog, an afinal FinalDb handle, the
 * BaseApplication and a session helper. Only the context constructor builds these, and the
 * no-argument one leaves them null. Raw responses can go through sortSession, which strips the
 * text after sess_id= and stores it as the session. Results can be passed back through a listener
 * set with setOnUpdateViewListener.
 */
package com.ixnonia.xinlife.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.MainActivity;
import com.ixnonia.xinlife.dialog.FlippingLoadingDialog;
import com.ixnonia.xinlife.setting.PrefsUtils;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    protected Context context;
    protected FlippingLoadingDialog mLoadingDialog;
    protected View mView;

    protected FinalBitmap couponsImage;
    public BaseApplication baseApplication;
    protected FinalDb db;
    public MainActivity mActivity;
    protected onUpdateViewListener updateViewListener;

    /**
     * T is never used, because onUpdateView receives the result as a plain Object.
     */
    public interface onUpdateViewListener<T> {
        void onUpdateView(Object result);
    }

    @SuppressLint("ValidFragment")
    public BaseFragment(Context context) {
        this.context = context;
        baseApplication = (BaseApplication) context.getApplicationContext();
        mLoadingDialog = new FlippingLoadingDialog(context, "请求提交中");
        db = FinalDb.create(context);
    }

    /**
     * Leaves context, the dialog, baseApplication and db null, so the helpers below need the
     * context constructor.
     */
    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * mActivity is a public field that callers assign, and nothing in this class sets it.
     */
    protected void showSlidingMenu() {
        mActivity.showMenu();
    }

    protected void showLoadingDialog(String msg) {
        if (msg != null)
            mLoadingDialog.setText(msg);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void setOnUpdateViewListener(onUpdateViewListener listener) {
        this.updateViewListener = listener;
    }

    /**
     * Example: "ok sess_id=abc" returns "ok " and stores abc both in memory and under SESSION,
     * skipping the store when abc is already current. A response without the marker is returned
     * whole.
     */
    protected String sortSession(String response) {
        String temp[] = response.split("sess_id=");
        if (temp.length >= 2 && !temp[1].equals(baseApplication.sessionId)) {
            PrefsUtils.setValue(baseApplication, "SESSION", temp[1]);
            baseApplication.sessionId = temp[1];
        }
        return temp[0];
    }

    protected void showShortToast(final int id) {
        // The text comes from the fragment's resources, so the fragment must be attached, while
        // the toast uses the constructor's context.
        Toast.makeText(context, getString(id), Toast.LENGTH_SHORT).show();
    }
}
