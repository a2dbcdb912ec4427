package com.evbevan.www.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位数字密码输入框。
 */
public class MyEditText extends EditText {
	public static final int LENGTH = 6;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
	}

	/** 已输入的数字 */
	public String getEditNumber() {
		return getText().toString();
	}
}
