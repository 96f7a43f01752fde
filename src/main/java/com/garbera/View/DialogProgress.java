/*
 * Keeps one shared full-screen progress dialog with no title, a blank background and no window
 * animation, which a touch outside does not close. getInstance() returns the stored instance while
 * the same Context object is passed. Otherwise it closes the old dialog and builds a new one for
 * the new context. show() closes any showing dialog before showing it again, and dismiss() closes
 * it only if it is showing.
 */
package com.garbera.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.garbera.R;
import com.rey.material.drawable.BlankDrawable;

public class DialogProgress {
	private final Dialog dialogProgress;
	private Context mContext;
	private static DialogProgress mInstance;
	private DialogProgress(Context context) {
		mContext = context;
		dialogProgress = new Dialog(context);
		dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The blank window background leaves only the progress_view layout visible over the whole
		// screen.
		dialogProgress.getWindow().setBackgroundDrawable(BlankDrawable.getInstance());
		WindowManager.LayoutParams layout = dialogProgress.getWindow().getAttributes();
		layout.width = WindowManager.LayoutParams.MATCH_PARENT;
		layout.height = WindowManager.LayoutParams.MATCH_PARENT;
		layout.windowAnimations = R.style.DialogNoAnimation;
		dialogProgress.getWindow().setAttributes(layout);
		dialogProgress.setContentView(R.layout.progress_view);
		dialogProgress.setCanceledOnTouchOutside(false);
	}
	
	private static void init(Context context){
		mInstance = new DialogProgress(context);
	}
	
	public static DialogProgress getInstance(Context context){
		// Rebuilt whenever the context passed in is not the same object as the stored one. The old
		// dialog is closed first.
		if (mInstance == null || mInstance.mContext != context ) {
			if (mInstance != null && mInstance.dialogProgress.isShowing())
				mInstance.dialogProgress.dismiss();
			init(context);
		} else {
			if (!context.getClass().equals(mInstance.mContext.getClass())) {
				if (mInstance.dialogProgress != null && mInstance.dialogProgress.isShowing())
					mInstance.dialogProgress.dismiss();
				init(context);
			}
		}
		return mInstance;
	}
	
	
	public void show(){
		dismiss();
		dialogProgress.show();
	}
	
	public void dismiss(){
		if (dialogProgress.isShowing())
			dialogProgress.dismiss();
	}
}
