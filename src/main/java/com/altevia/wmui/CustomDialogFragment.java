/*
 * Shows a two-button dialog whose title, body text, background, button labels and button actions
 * can be set before or after its view exists. Each setter stores its value in a field and, if the
 * matching view is already inflated, applies it at once. onCreateView finds the views and replays
 * any stored values onto them. A button click goes to its registered OnBtnClickListener, or
 * dismisses the dialog when none is set. The Dialog built in onCreateDialog sends back presses to
 * OnCancelListener and can close on touches outside the window.
 */
package com.altevia.wmui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevia.phone.util.StringUtil;

public class CustomDialogFragment extends DialogFragment {

    public interface OnBtnClickListener {
        void onClick(View clickedBtn);
    }

    public interface OnCancelListener {
        void onCancel(CustomDialogFragment dialog);
    }

    /**
     * Only enables or disables the ignore button; back presses and outside touches are governed
     * separately.
     */
    private boolean canCancel = true;
    /**
     * When true, a touch outside the window dismisses the dialog and touch events are reported as
     * handled.
     */
    private boolean ifCloseWhenTouchBlank = true;

    public void setIfCloseWhenTouchBlank(boolean ifCloseWhenTouchBlank) {
        this.ifCloseWhenTouchBlank = ifCloseWhenTouchBlank;
    }

    /**
     * Safe to call before the view exists, because onCreateView applies the stored flag to the
     * ignore button later.
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        if (ignoreBtn != null)
            ignoreBtn.setEnabled(canCancel);
    }

    private OnCancelListener onCancelListener;

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public TextView titleTextView;
    public TextView contentTextView;
    public Button confirmBtn;
    public Button ignoreBtn;
    /**
     * These fields hold values set before inflation so that onCreateView can apply them once the
     * views exist.
     */
    private String title;
    private String content;
    /**
     * Zero means no background was chosen, and onCreateView then leaves the layout's own
     * background in place.
     */
    private int backgroundDrawableID;
    private LinearLayout background;
    private String confirmText;
    private String ignoreText;

    private OnBtnClickListener ignoreBtnOnBtnClickListener;
    private OnBtnClickListener confirmBtnOnBtnClickListener;

    public String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public String getContent() {
        return content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmBtn != null) {
            confirmBtn.setText(confirmText);
        }
    }

    /**
     * Sets the label of the ignore button, which this class also calls the cancel button.
     */
    public void setCanncelText(String ignoreText) {
        this.ignoreText = ignoreText;
        if (ignoreBtn != null) {
            ignoreBtn.setText(ignoreText);
        }
    }

    public synchronized void setContent(String content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    public void setBackground(int backgroundDrawableID) {
        this.backgroundDrawableID = backgroundDrawableID;
        if (background != null) {
            background.setBackgroundResource(backgroundDrawableID);
        }
    }

    public void setIgnoreBtnOnBtnClickListener(OnBtnClickListener ignoreBtnOnBtnClickListener) {
        this.ignoreBtnOnBtnClickListener = ignoreBtnOnBtnClickListener;
    }

    public void setConfirmBtnOnBtnClickListener(OnBtnClickListener confirmBtnOnBtnClickListener) {
        this.confirmBtnOnBtnClickListener = confirmBtnOnBtnClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a null parent, the layout_ attributes on the layout's root element are not applied.
        View v = inflater.inflate(R.layout.fragment_dialog, null);
        titleTextView = v.findViewById(R.id.title);
        contentTextView = v.findViewById(R.id.update_content);
        // Lets long update text scroll inside the TextView instead of being cut off.
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        background = v.findViewById(R.id.back_layout);
        // Replays values stored before inflation; each setter now sees a non-null view and applies
        // its value.
        if (backgroundDrawableID != 0) {
            setBackground(backgroundDrawableID);
        }
        if (title != null) {
            setTitle(title);
        }
        if (content != null) {
            setContent(content);
        }
        ignoreBtn = v.findViewById(R.id.ignore_btn);
        // Applies a canCancel value that may have been stored before the button existed.
        ignoreBtn.setEnabled(canCancel);
        confirmBtn = v.findViewById(R.id.confirm_btn);
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener fully replaces the default, so it must call dismiss itself
                // if the dialog should close.
                if (ignoreBtnOnBtnClickListener != null) {
                    ignoreBtnOnBtnClickListener.onClick(v);
                } else {
                    dismiss();
                }

            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmBtnOnBtnClickListener != null) {
                    confirmBtnOnBtnClickListener.onClick(v);
                } else {
                    dismiss();
                }

            }
        });

        // Labels are applied only when StringUtil.isEmpty reports text, so otherwise the layout's
        // default labels remain.
        if (!StringUtil.isEmpty(ignoreText)) {
            setCanncelText(ignoreText);
        }
        if (!StringUtil.isEmpty(confirmText)) {
            setConfirmText(confirmText);
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides the Dialog's input handling while keeping the fragment's theme.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The dialog is not dismissed here; with no listener, a back press does nothing.
                if (onCancelListener != null) {
                    onCancelListener.onCancel(CustomDialogFragment.this);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                View decor = getWindow().getDecorView();
                // Coordinates are relative to the window, so a touch at x = -10, or at x = 610 on
                // a 600-pixel-wide decor view, counts as outside.
                if (ifCloseWhenTouchBlank && (event.getX() < 0 || event.getY() < 0
                        || event.getX() > decor.getWidth() || event.getY() > decor.getHeight()))
                    dismiss();
                // Returning false when outside touches are disabled reports the event as
                // unhandled.
                return ifCloseWhenTouchBlank;
            }
        };
    }

}
