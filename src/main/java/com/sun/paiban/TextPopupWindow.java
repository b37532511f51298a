/*
 * A PopupWindow that shows three buttons from a layout resource and sends their clicks, by button
 * tag, to the three OnMenusSelectListener callbacks. swicthLayoutWords relabels the buttons.
 * showPopupWindow measures the content, centres it on x within the screen width, and places it
 * above y, or below y when there is not enough room.
 */
package com.sun.paiban;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sun.oxford.R;

public class TextPopupWindow extends PopupWindow implements View.OnClickListener {
	private Button mBtnFirst, mBtnSecond, mBtnThrid;
	private LinearLayout mMenuPopupView;
	/**
	 * Set as view tags so the one onClick handler can tell the buttons apart.
	 */
	public static final int TAG_BUTTON_FIRST = 1;
	public static final int TAG_BUTTON_SECOND = 2;
	public static final int TAG_BUTTON_THRID = 3;

	public interface OnMenusSelectListener {
		public void btnfirstClicked();

		public void btnsecondClicked();

		public void btnthridClicked();
	}

	private OnMenusSelectListener mOnMenuSelectListener;
	/**
	 * Set by showPopupWindow: true when the window was placed above y, false when below.
	 */
	private boolean mShowAboveParent = true;
	/**
	 * Screen size is read once in the constructor and used to keep the popup inside the screen.
	 */
	private final int DISPLAY_WIDTH;
	private final int DISPLAY_HEIGHT;
	private final int POPUPWINDOW_OFFSET_Y;

	public TextPopupWindow(Context context) {
		super(context);
		DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
		DISPLAY_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
		mMenuPopupView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.layout_popupwindow_content, null);
		mBtnFirst = (Button) mMenuPopupView
				.findViewById(R.id.popupwindow_btnfirst);
		mBtnSecond = (Button) mMenuPopupView
				.findViewById(R.id.popupwindow_btnsecond);
		mBtnThrid = (Button) mMenuPopupView
				.findViewById(R.id.popupwindow_btnthrid);

		mBtnFirst.setTag(TAG_BUTTON_FIRST);
		mBtnSecond.setTag(TAG_BUTTON_SECOND);
		mBtnThrid.setTag(TAG_BUTTON_THRID);

		mBtnFirst.setOnClickListener(this);
		mBtnSecond.setOnClickListener(this);
		mBtnThrid.setOnClickListener(this);

		setContentView(mMenuPopupView);

		setBackgroundDrawable(null);
		// 弹出菜单时不需要输入法
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
		POPUPWINDOW_OFFSET_Y = 5;

	}

	/**
	 * 根据当前layout类型设置不同的按钮标题
	 * 
	 * @param layoutType 当前layout类型
	 */
	public void swicthLayoutWords(int layoutType) {
		// 0 gives the word actions and 1 gives the Chinese text actions; any other value leaves
		// the labels as they were.
		switch (layoutType) {
		case 0:
			mBtnFirst.setText("单词发音");
			mBtnSecond.setText("查找词典");
			mBtnThrid.setText("复制单词");
			break;
		case 1:
			mBtnFirst.setText("汉英词典");
			mBtnSecond.setText("现代汉语");
			mBtnThrid.setText("复制文本");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored. The tag read below is the Integer that the
		// constructor stored.
		if (mOnMenuSelectListener == null) {
			return;
		}
		int id = (Integer) v.getTag();
		switch (id) {
		case TAG_BUTTON_FIRST:
			mOnMenuSelectListener.btnfirstClicked();
			break;
		case TAG_BUTTON_SECOND:
			mOnMenuSelectListener.btnsecondClicked();
			break;
		case TAG_BUTTON_THRID:
			mOnMenuSelectListener.btnthridClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示菜单窗口
	 * 
	 * @param parent
	 *            在该View方位显示窗口
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void showPopupWindow(View parent, int x, int y) {
		// Measured with no bounds so the window takes the content's natural size.
		mMenuPopupView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = mMenuPopupView.getMeasuredWidth();
		int height = mMenuPopupView.getMeasuredHeight();
		this.setWidth(width);
		this.setHeight(height);
		int tempX, tempY;

		// 确定x坐标
		if (x + width / 2 > DISPLAY_WIDTH) {
			tempX = DISPLAY_WIDTH - width;
		} else {
			tempX = x - width / 2 > 0 ? (x - width / 2) : 0;
		}

		// 确定y坐标
		if (y - height - POPUPWINDOW_OFFSET_Y < 0) {
			tempY = y + POPUPWINDOW_OFFSET_Y;
			mShowAboveParent = false;
		} else {
			tempY = y - height - POPUPWINDOW_OFFSET_Y;
			mShowAboveParent = true;
		}

		// A popup that is already showing is moved and resized in place instead of being shown
		// again.
		if (isShowing()) {
			update(tempX, tempY, width, height);
		} else {
			showAtLocation(parent, Gravity.NO_GRAVITY, tempX, tempY);
		}
	}

	/**
	 * 退出menu
	 */
	public void cancelShow() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void setOnMenusSelectListener(
			OnMenusSelectListener listener) {
		this.mOnMenuSelectListener = listener;
	}

}
