/*
 * Wraps an AlertDialog, holding its title, message, icon and up to three buttons so the
 * AlertDialog can be rebuilt on each show. A button click notifies the listener with the button
 * type, then dismisses the dialog, which notifies the listener again. Back or an outside tap
 * notifies the listener only when cancelable. hide closes the dialog silently, so the caller can
 * queue it and show it again later.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import java.util.Vector;

public class DeviceDialog {
    private DeviceDialogListener mDeviceDialogListener;
    private AlertDialog mDialog = null;
    private PlatformActivity mContext = null;
    private DialogInterface.OnClickListener mDialogClickListener = null;
    private boolean mCancelable = true;
    private String mTitle = null;
    private String mMessage = null;
    private Drawable mIcon = null;
    public class ButtonObj {
        public ButtonObj(String name, int type){
            this.label = name;
            this.type = type;
        }
        public String label;
        public int type;
    }
    /**
     * Kept in adding order and applied to the AlertDialog on each show.
     */
    private Vector<ButtonObj> mButtonLabels = new Vector<ButtonObj>();
    public static interface DeviceDialogListener {
        public void onClick(DeviceDialog dialog, int which);
        public void onDismiss(DeviceDialog dialog);
    }

    public DeviceDialog(PlatformActivity context) {
        mContext = context;
        mDialogClickListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Reports the click first, then dismisses, so the listener sees onClick before
                // onDismiss.
                click(which);
                dismiss();
            }
        };
    }
    public DeviceDialog setListener(DeviceDialogListener listener) {
        mDeviceDialogListener = listener;
        return this;
    }
    public DeviceDialog setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }
    public DeviceDialog setTitle(String title) {
        mTitle = title;
        return this;
    }
    public DeviceDialog setMessage(String message) {
        mMessage = message;
        return this;
    }
    public DeviceDialog setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }
    public int getButtonsCount() {
        return mButtonLabels.size();
    }

    public int addAlertButton(int buttonType, final String buttonLabel) {
        // Extra buttons beyond three are dropped; the current count is still returned.
        if (mButtonLabels.size() >= 3)
            return mButtonLabels.size();
        ButtonObj btn_obj = new ButtonObj(buttonLabel, buttonType);
        mButtonLabels.add(btn_obj);
        return mButtonLabels.size();
    }

    public boolean isShowing()
    {
        if (mDialog == null)
            return false;
        return mDialog.isShowing();
    }
    /**
     * Closes without notifying the listener and drops the AlertDialog, so a later show rebuilds
     * it.
     */
    public void hide() {
        if (mDialog == null)
            return;
        if (mDialog != null && isShowing())
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    public void click(int which) {
        if (mDeviceDialogListener != null)
        {
            mDeviceDialogListener.onClick(this, which);
        }
    }
    public void dismiss(){
        // The listener fires only if the dialog was on screen, so repeated calls notify once.
        if (mDialog != null && isShowing())
        {
            mDialog.dismiss();
            if (mDeviceDialogListener != null)
            {
                mDeviceDialogListener.onDismiss(this);
            }
            mDialog = null;
        }
    }
    public void show(){
        // Calling show while already showing closes the dialog instead, without notifying the
        // listener.
        if(mDialog != null && isShowing()){
            mDialog.dismiss();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(mCancelable)
                .setTitle(mTitle)
                .setMessage(mMessage);
        mDialog = builder.create();
        // A cancelable dialog closed by back or an outside tap notifies the listener like dismiss().
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDeviceDialogListener != null)
                {
                    mDeviceDialogListener.onDismiss(DeviceDialog.this);
                }
                mDialog = null;
            }
        });
        if (mTitle != null && mTitle.length() > 0 && mIcon != null) {
	        mDialog.setIcon(mIcon);
        }
        for (int i = 0; i < mButtonLabels.size(); i ++)
        {
            // Each button goes into its type's slot, so two buttons of the same type leave only
            // the later label.
            mDialog.setButton(mButtonLabels.elementAt(i).type, mButtonLabels.elementAt(i).label, mDialogClickListener);
        }
        mDialog.show();
    }
}
