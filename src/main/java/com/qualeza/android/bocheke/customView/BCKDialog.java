/*
 * Shows a loading-message dialog and keeps the latest one in a static field: each static show
 * overload builds a new dialog through getInstance, which first drops any earlier one, and
 * showDialog then displays it only while the context is an Activity that is not finishing. The
 * message and whether the cancel-button row is visible are fixed when the dialog is built, and the
 * back key and outside touches never cancel it. Cancelling reaches the listener's two-argument
 * onCancel with a static flag that is true for a cancel-button tap and false for closeDialog.
 */
package com.qualeza.android.bocheke.customView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeza.android.bocheke.R;

public class BCKDialog extends Dialog {
	private LayoutInflater mInflater;
	private Context mContext;
	private RelativeLayout mLayout;
	private TextView mMsg;
	private Button mCancel;
	/**
	 * Latest dialog made by getInstance; closeDialog acts on this one only.
	 */
	private static BCKDialog mDialog;
	private RelativeLayout mCancelLayout;
	private OnDialogCancelListener mListener;
	/**
	 * Static, and set just before each cancel() so the cancel listener can tell a button tap
	 * (true) from closeDialog (false).
	 */
	private static boolean isCustomCancel = false;
	
	public BCKDialog(Context context, String msg, OnDialogCancelListener listener, boolean canCancel) {
		super(context, R.style.NobackDialog);
		this.mContext = context;
		this.mListener = listener;
		init(msg, canCancel);
	}
	
	/**
	 * 初始化进度条对话框
	 * @param msg 进度条上显示的信息
	 */
	private void init(String msg, boolean canCancel) {
		if (this.mInflater == null) {
			this.mInflater = LayoutInflater.from(this.mContext);
		}
		this.mLayout = (RelativeLayout) this.mInflater.inflate(R.layout.bckdialog, null);
		this.mCancel = (Button) this.mLayout.findViewById(R.id.dialog_cancel);
		this.mMsg = (TextView) this.mLayout.findViewById(R.id.dialog_msg);
		this.mCancelLayout = (RelativeLayout) mLayout.findViewById(R.id.cancel_layout);
		this.mMsg.setText(msg);
		this.mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					isCustomCancel = true;
					cancel();
				}
			}
		});
		
		// Blocks only the back key; the button still closes the dialog by calling cancel()
		// directly.
		this.setCancelable(false);
		if (canCancel) {
			this.mCancelLayout.setVisibility(View.VISIBLE);
		} else {
			this.mCancelLayout.setVisibility(View.GONE);
		}
		this.setCanceledOnTouchOutside(false);
		// Both cancel paths end here; with a null listener cancelling just closes the dialog.
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null)
					mListener.onCancel(dialog, isCustomCancel);
			}
		});
		this.setContentView(this.mLayout);
	}
	
	private void showDialog() {
		// When skipped, the dialog is built but never shown, though mDialog still refers to it.
		if (this.mContext instanceof Activity && !((Activity) this.mContext).isFinishing()) {
			this.show();
		}
	}
	
	public static void closeDialog() {
		if (BCKDialog.mDialog != null && BCKDialog.mDialog.isShowing()) {
			// Reset so the listener reports this cancel as not coming from the button.
			isCustomCancel = false;
			BCKDialog.mDialog.cancel();
		}
	}
	
	public static void show(Context context, String msg, OnDialogCancelListener listener, boolean canCancel) {
		BCKDialog.getInstance(context, msg, listener, canCancel).showDialog();
	}
	
	public static void show(Context context, OnDialogCancelListener listener) {
		// Uses the default loading text and shows the cancel button.
		BCKDialog.show(context, context.getResources().getString(R.string.data_loading), listener, true);
	}
	
	private static void show(Context context, OnDialogCancelListener listener, boolean canCancel) {
		BCKDialog.show(context, context.getResources().getString(R.string.data_loading), listener, canCancel);
	}
	
	public static void show(Context context) {
		// Null listener, so cancelling reports nothing to the caller.
		BCKDialog.show(context, null, true);
	}
	
	public static void showWithOutCancel(Context context) {
		BCKDialog.show(context, null, false);
	}
	
	private static BCKDialog getInstance(Context context, String msg, OnDialogCancelListener listener, boolean canCancel) {
		// Dismiss, unlike cancel, does not run the OnCancelListener, so a replaced dialog's
		// listener is not called.
		if (BCKDialog.mDialog != null && BCKDialog.mDialog.isShowing()) {
			BCKDialog.mDialog.dismiss();
			BCKDialog.mDialog = null;
		}
		if (BCKDialog.mDialog != null) {
			if (BCKDialog.mDialog.isShowing()) {
				BCKDialog.mDialog.dismiss();
			}
			BCKDialog.mDialog = null;
		}
		BCKDialog.mDialog = new BCKDialog(context, msg, listener, canCancel);
		return BCKDialog.mDialog;
	}
	
	/**
	 * Empty base class to subclass; BCKDialog calls only the two-argument onCancel.
	 */
	public static class OnDialogCancelListener implements OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
		
		public void onCancel(DialogInterface dialog, boolean isCustomCancel) {
			
		}
	}
}
