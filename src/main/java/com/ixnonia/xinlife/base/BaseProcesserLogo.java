/*
 * Same helper base as BaseProcesser, but it extends the plain Activity and has no action bar
 * setup. The activity constructor takes a wrapped activity and derives the loading dialog, the
 * BaseApplication and the FinalDb from it. sortSession writes the session preference through that
 * activity.
 */
package com.ixnonia.xinlife.base;

import android.app.Activity;
import android.os.Bundle;

import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.dialog.FlippingLoadingDialog;
import com.ixnonia.xinlife.setting.PrefsUtils;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class BaseProcesserLogo extends Activity {
    public interface onUpdateViewListener<T> {
        void onUpdateView(Object result);
    }

    protected Activity context;
    protected FlippingLoadingDialog mLoadingDialog;

    protected FinalBitmap couponsImage;
    protected BaseApplication baseApplication;
    protected FinalDb db;
    protected onUpdateViewListener updateViewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public BaseProcesserLogo(Activity activity) {
        this.context = activity;
        mLoadingDialog = new FlippingLoadingDialog(context, "请求提交中");
        baseApplication = (BaseApplication) activity.getApplicationContext();
        db = FinalDb.create(context);
    }

    /**
     * Fields stay null here, so the helpers need the activity constructor.
     */
    public BaseProcesserLogo() {

    }

    public void setOnUpdateViewListener(onUpdateViewListener listener) {
        this.updateViewListener = listener;
    }

    /**
     * The split happens at every sess_id=, so with two markers only the text between them becomes
     * the session.
     */
    protected String sortSession(String response) {
        String temp[] = response.split("sess_id=");
        if (temp.length >= 2 && !temp[1].equals(baseApplication.sessionId)) {
            PrefsUtils.setValue(context, "SESSION", temp[1]);
            baseApplication.sessionId = temp[1];
        }
        return temp[0];
    }

    protected void showLoadingDialog(String msg) {
        // Passing null shows the dialog with whatever text it last had.
        if (msg != null)
            mLoadingDialog.setText(msg);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public static enum FETCH_DATA_TYPE {
        FETCH_DATA_INIT, FETCH_DATA_BY_INSERT, FETCH_DATA_BY_FLUSH
    }
}
