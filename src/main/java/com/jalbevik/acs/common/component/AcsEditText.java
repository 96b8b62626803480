/*
 * EditText that can strip characters in the range U+4E00 to U+9FA5 from input. The filter is
 * active only after applyFilters is called.
 */
package com.jalbevik.acs.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import app.overlay2.VisibilityCallback;

/**
 * 自定义EditView
 *
 */
@SuppressLint("AppCompatCustomView")
public class AcsEditText extends EditText {

	// 监听器
	private VisibilityCallback listener = null;

	public AcsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}

	private void init() {

	}

	/**
	 * 过滤掉输入中的中文字符
	 */
	public void applyFilters() {
		// setFilters replaces every filter already set, such as a length limit, instead of adding
		// to them.
		setFilters(new InputFilter[] { new ChineseCharFilter() });
	}

	/**
	 * 中文字符过滤器
	 *
	 */
	public class ChineseCharFilter implements InputFilter {

		private boolean isChinese(char c) {
			return (c >= 0x4E00 && c <= 0x9FA5);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			// Rebuilds the inserted text from the characters that are kept. Text with one such
			// character between two Latin letters comes back as just the two letters, and text
			// made only of such characters becomes empty, which blocks the insertion.
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (!isChinese(c)) {
					sb.append(c);
				}
			}
			return sb.toString();
		}

	}
}
