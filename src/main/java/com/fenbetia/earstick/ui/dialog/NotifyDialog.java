/*
 * A two-button dialog fragment set up by its Builder, which writes straight into the fragment's
 * fields before the dialog is shown. onCreateView reads those fields once, when it inflates the
 * layout. The title and button labels are string resource ids, while the message is plain text.
 * updateMessage can replace the text while the view exists, or before it exists, in which case
 * onCreateView picks up the stored value.
 */
package com.fenbetia.earstick.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenbetia.earstick.R;

/**
 * A title, a message and two buttons. Each button closes the dialog, then runs its listener.
 */
public class NotifyDialog extends DialogFragment {
    private int mTitleId;
    private String mMessage;
    private int mNegativeTextId;
    private int mPositiveTextId;
    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mPositiveListener;
    /**
     * Stays null until onCreateView runs, which is how updateMessage tells whether a view exists
     * yet.
     */
    private TextView mMessageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notify, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(mTitleId);
        mMessageView = view.findViewById(R.id.dialog_message);
        mMessageView.setText(mMessage);
        bindButton(view.findViewById(R.id.dialog_negative), mNegativeTextId, mNegativeListener);
        bindButton(view.findViewById(R.id.dialog_positive), mPositiveTextId, mPositiveListener);
        return view;
    }

    private void bindButton(Button button, int textId, final View.OnClickListener listener) {
        // Button labels follow the same rule as the title, so both setNegativeButton and
        // setPositiveButton must have been called.
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so it closes whatever the
                // listener does, and a null listener turns the button into a plain close.
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    /**
     * getDialog() is null before creation and after teardown, and both cases read as not showing.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    public void updateMessage(String message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * One builder fills one fragment instance, and create() returns that same instance rather
         * than a copy.
         */
        private final NotifyDialog mDialog = new NotifyDialog();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mDialog.mTitleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            // The resource is resolved at once, with the builder's context.
            return setMessage(mContext.getString(messageId));
        }

        public Builder setMessage(String message) {
            mDialog.mMessage = message;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            mDialog.mNegativeTextId = textId;
            mDialog.mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            mDialog.mPositiveTextId = textId;
            mDialog.mPositiveListener = listener;
            return this;
        }

        public NotifyDialog create() {
            return mDialog;
        }
    }
}
