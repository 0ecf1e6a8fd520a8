/*
 * Base for centered pop-up dialogs that inflate a given layout resource, set it as content, and
 * hand the inflated view to subclasses through getDialogViewInstance. Subclasses fill in
 * initDialog and onClickDialogListener, and report confirmation through onDialogOK, which forwards
 * to the listener set by setOnDialogOKListener.
 */
package com.dalretra.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dalretra.book.c000000553203.listeners.OnDialogOKListner;
import com.dalretra.cartoonbook.R;

public abstract class CustomDialog extends Dialog {
    /**
     * @Fields inflater : 获取布局实例
     */
    private LayoutInflater inflater = null;

    /**
     * @Fields dialogView : 加载布局后的视图
     */
    private View dialogView = null;

    OnDialogOKListner onDialogOKListner;

    /**
     * @param dialoglayout 加载布局的R.layout资源
     */
    public CustomDialog(Context context, int dialoglayout) {
        // Every dialog built from this base gets the same theme; only the content layout varies.
        super(context, R.style.Theme_CustomAlertDialog);
        this.initUi(context, dialoglayout);
    }

    /**
     * @param dialoglayout 加载布局的R.layout资源
     */
    private void initUi(Context context, int dialoglayout) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's own layout params do not apply until the
        // dialog sets it as content.
        dialogView = inflater.inflate(dialoglayout, null);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(dialogView);
    }

    /**
     * @return 返回LayoutInflater实例
     */
    public LayoutInflater getInflaterInstance() {
        return inflater;
    }

    /**
     * @return 返回加载布局后的View视图
     */
    public View getDialogViewInstance() {
        return dialogView;
    }

    /**
     * 初始化CustomDialog
     */
    public abstract void initDialog();

    /**
     * 点击Dialog监听事件
     */
    public abstract void onClickDialogListener();

    public void onDialogOK() {
        // setOnDialogOKListener must be called first; with no listener set, this call throws a
        // NullPointerException.
        onDialogOKListner.onOKKeyDown();
    }

    public void onDialogOK(Object obj) {
        onDialogOKListner.onOKKeyDown(obj);
    }

    public void setOnDialogOKListener(OnDialogOKListner onDialogOKListner) {
        this.onDialogOKListner = onDialogOKListner;
    }
}
