/*
 * Guards a subclass screen with a password prompt. onCreate builds a password entry dialog and an
 * error dialog, then locks both against the back key and outside taps. A matching entry calls
 * onValidity(true) from OnValidListener. A wrong or blank entry clears the field and shows the
 * error dialog, and its confirm button reopens the password dialog, so the user loops between the
 * two until the password matches or they press cancel. This class never shows mPasswordDialog
 * itself, and mPassword must hold the expected value before confirm is pressed.
 */
package com.elvoro.stealthmobile.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.login.OnValidListener;

public abstract class PermissionActivity extends Activity implements
        OnValidListener
{
    protected AlertDialog mPasswordDialog;
    protected AlertDialog mErrorDialog;
    private EditText mPasswordEditText;
    /**
     * Expected password. Both it and the entry are trimmed before comparison, so surrounding
     * spaces on either side are ignored. trim() is called on it, so it must be non-null when
     * confirm is pressed.
     */
    protected String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: both dialogs must exist before setListener configures them. Each dialog's
        // button handler refers to the other only through fields read at click time.
        createCheckPasswordDialog();
        createErrorDialog();
        setListener();
    }

    // 创建密码输入框
    private void createCheckPasswordDialog()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with a null parent because AlertDialog.Builder.setView hosts the view inside
        // the dialog.
        final View textEntryView = factory.inflate(
                R.layout.alert_dialog_text_entry, null);
        mPasswordEditText = (EditText) textEntryView
                .findViewById(R.id.password_edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kEnterPassword);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String enteredPassword = mPasswordEditText.getText()
                                .toString().trim();
                        // Accepts only a non-empty trimmed entry equal to the trimmed mPassword.
                        // For example, a stored "1234" matches an entry of " 1234 ".
                        if ((null != enteredPassword)
                                && !enteredPassword.equals("")
                                && enteredPassword.equals(mPassword.trim()))
                        {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(
                                            InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                            onValidity(true);
                        } else
                        {
                            // Clears the field so the next attempt starts empty when the error
                            // dialog's confirm reopens this dialog.
                            mPasswordEditText.setText("");
                            String errorMessage = "";
                            // A non-empty wrong entry gets the wrong-password message. An empty or
                            // all-space entry trims to "" and gets the empty-password message.
                            if ((null != enteredPassword)
                                    && !enteredPassword.equals(""))
                                errorMessage = GlobalApplication
                                        .getInstance()
                                        .getResources()
                                        .getString(
                                                R.string.kErrorApplicationPasswordWrong);
                            else
                                errorMessage = GlobalApplication
                                        .getInstance()
                                        .getResources()
                                        .getString(
                                                R.string.kErrorApplicationPasswordNull);

                            // Replaces the error dialog's message on every failure, overriding the
                            // default text set when it was built.
                            mErrorDialog.setMessage(errorMessage);
                            mErrorDialog.show();
                        }
                    }
                });

        builder.setNegativeButton(R.string.kCancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel finishes the whole activity rather than just closing the dialog,
                        // so the screen is never left open without a password.
                        finish();
                    }
                });
        mPasswordDialog = builder.create();
    }

    /*
     * 创建密码错误的提示框
     */
    private void createErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kPrompt);
        // Default text only, since the confirm handler sets the real message before each show.
        builder.setMessage(R.string.kErrorApplicationPasswordWrong);
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Reopens the password prompt so the user can retry after reading the
                        // error.
                        mPasswordDialog.show();
                    }
                });
        mErrorDialog = builder.create();
    }

    /*
     * 为dialog设置listener，不要触发其他事件。
     */
    private void setListener()
    {
        // A tap outside either dialog must not dismiss it and leave the activity usable without a
        // password.
        mPasswordDialog.setCanceledOnTouchOutside(false);
        mErrorDialog.setCanceledOnTouchOutside(false);

        // Consuming KEYCODE_BACK, for both press and release, keeps the back key from cancelling
        // the prompt. Every other key, including typing keys, returns false and passes through.
        mPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                if (KeyEvent.KEYCODE_BACK == keyCode)
                {
                    return true;
                } else
                {
                    return false;
                }
            }
        });

        // Same back-key block for the error dialog, so the only way out of it is its confirm
        // button.
        mErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                if (KeyEvent.KEYCODE_BACK == keyCode)
                {
                    return true;
                } else
                {
                    return false;
                }
            }
        });
    }

}
