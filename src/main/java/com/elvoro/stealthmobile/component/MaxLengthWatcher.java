/*
 * Caps an EditText by the GB2312 byte length of its text rather than its character count. Each
 * change that fits is remembered, and a change that goes past mMaxLen is undone by restoring the
 * last text that fitted.
 */
package com.elvoro.stealthmobile.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class MaxLengthWatcher implements TextWatcher
{
	private int mMaxLen = 1;
	private EditText mEditText = null;
	private String mOldText = "";
	private int mOldFocus = 0;

	public MaxLengthWatcher(int maxLen, EditText edittext)
	{
		mMaxLen = maxLen;
		mEditText = edittext;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (mEditText != null)
		{
			String text = mEditText.getText().toString();

			if (text != null)
			{
				try
				{
					byte[] byteArray = text.getBytes("GB2312");

					if (byteArray != null && byteArray.length != 0)
					{
						// With mMaxLen 4, "ab" plus one two-byte GB2312 character is 4 bytes and
						// is kept; typing another letter makes 5 bytes and is rejected.
						if (byteArray.length <= mMaxLen)
						{
							mOldText = text;
						}
						else
						{
							// The cursor goes back to where the rejected edit began, clamped to
							// the restored length. setText re-enters this method with text that
							// fits.
							mOldFocus = start;
							mEditText.setText(mOldText);

							if (mOldFocus > mEditText.length())
							{
								mOldFocus = mEditText.length();
							}

							mEditText.setSelection(mOldFocus);
						}
					}
					else
					{
						// Emptied text resets the remembered text, so a later overflow restores an
						// empty field.
						mOldText = "";
					}

				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		
	}
}
