/*
 * EditText subclass with no added behaviour; it only forwards the code and XML-inflation
 * constructors.
 */
package com.elbevel.utils.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评价内容输入框
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
