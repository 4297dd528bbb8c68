/*
 * Shows camera autofocus progress as the view's background and keeps the focus state that drives
 * it. Callers set a state, and updateFocusIndicator maps FOCUSING and FOCUSING_SNAP_ON_FINISH to
 * the focusing drawable, success and fail to their own drawables, and anything else to no
 * background. The inner AutoFocusCallback is handed to the camera and turns the focus result into
 * success or fail, then redraws. In the snap-on-finish state it also notifies a custom callback.
 */
package com.brimevel.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.brimevel.R;

public class FocusRectangle extends View {

	private static final String TAG = "FocusRectangle";
	public final int FOCUS_NOT_STARTED = 0;
	public final int FOCUSING = 1;
	public final int FOCUSING_SNAP_ON_FINISH = 2;
	public final int FOCUS_SUCCESS = 3;
	public final int FOCUS_FAIL = 4;
	/**
	 * Public, and also changed directly by AutoFocusCallback; a state change that should be
	 * visible must be followed by updateFocusIndicator.
	 */
	public int mFocusState = FOCUS_NOT_STARTED;

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setDrawable(int resid) {
		setBackgroundDrawable(getResources().getDrawable(resid));
	}

	public void showStart() {
		setDrawable(R.drawable.focus_focusing);
	}

	public void showSuccess() {
		setDrawable(R.drawable.focus_focused);
	}

	public void showFail() {
		setDrawable(R.drawable.focus_focus_failed);
	}

	public void clear() {
		setBackgroundDrawable(null);
	}
	
	public int getCurFocusState(){
		return mFocusState;
	}
	
	public void setCurFocusState(int newFocusState){
		mFocusState = newFocusState;
	}
	
	public void clearFocusState(){
		mFocusState = FOCUS_NOT_STARTED ;
		updateFocusIndicator() ;
	}
	public void updateFocusIndicator(int newFocusState){
		setCurFocusState(newFocusState);
		updateFocusIndicator();
	}
	
	public void updateFocusIndicator() {
		if(mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH ){
			showStart();
		}else if(mFocusState == FOCUS_SUCCESS ){
			showSuccess();
		}else if(mFocusState == FOCUS_FAIL ){
			showFail();
		}else{
			clear();
		}
	}
	
	/**
	 * True for focusing, success and fail; false for not started and for focusing with snap on
	 * finish.
	 */
	public boolean isCancel(){
		if(mFocusState == FOCUSING  ||  mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL ){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isSnapOnFinish(){
		return mFocusState == FOCUSING_SNAP_ON_FINISH;
	}
	
	public boolean isFucusSuccessOrFail(){
		return mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL;
	}
	
	public boolean isFocusing(){
		return mFocusState == FOCUSING;
	}
	
	public boolean isFocusNotStated(){
		return mFocusState == FOCUS_NOT_STARTED;
	}
	
	public com.brimevel.view.FocusRectangle.AutoFocusCallback getAutoFocusCallback(){
		return new com.brimevel.view.FocusRectangle.AutoFocusCallback();
	}
	
	/**
	 * An inner rather than static class, so it reads and writes the state of the FocusRectangle
	 * that created it.
	 */
	public class AutoFocusCallback implements Camera.AutoFocusCallback {
		private CustomAutoFocusCallback mCallBack = null;
		public void setCustomAutoFocusCallback(CustomAutoFocusCallback callBack){
			mCallBack = callBack;
		}
		
		@Override
		public void onAutoFocus(boolean focused, Camera camera) {			
			// The custom callback is called only in the snap-on-finish state, so it must be set
			// before focusing starts in that state; in any state other than the two focusing ones,
			// the result leaves the state unchanged and only the indicator is redrawn.
			if (FocusRectangle.this.isSnapOnFinish()) {
				if (focused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}
				mCallBack.onAutoFocus();
			}else if (mFocusState == FocusRectangle.this.FOCUSING) {
				if (focused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}
			}
			
			FocusRectangle.this.updateFocusIndicator() ;
		}
	}
	/**
	 * 内部接口，自动对焦完成时回调
	 *
	 */
	public interface CustomAutoFocusCallback {
		void onAutoFocus();
	}
	
}
