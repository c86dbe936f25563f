/*
 * Builds a title bar by inflating common_custom_title_bar into itself and setting its left button,
 * title, right button, side texts and right-button badge from the common_title_bar styled
 * attributes. All setup happens once in the constructor. Afterwards only the click listeners and
 * the badge text change through methods, while leftBtn and titleView are public for direct access.
 * The left button starts with this class as its listener, which finishes the hosting Activity.
 */
package com.altevia.wmui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
	public ImageButton leftBtn;
	private ImageButton rightBtn;
	public TextView titleView;
	private TextView leftTextView;
	private TextView rightTextView;
	private TextView rightBtnFlag;

	/**
	 * Replaces the default listener, so the left button no longer finishes the Activity.
	 */
	public void setLeftClickListener(OnClickListener leftClickListener) {
		this.leftBtn.setOnClickListener(leftClickListener);
	}

	/**
	 * The right button has no click listener until this is called.
	 */
	public void setRightClickListener(OnClickListener rightClickListener) {
		this.rightBtn.setOnClickListener(rightClickListener);
	}
	 
	public void updateRightFlag(String tip) {
		this.rightBtnFlag.setText(tip);
	}

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// In layout previews the constructor stops here, so every child field stays null.
		if (isInEditMode()) return;
		TypedArray types = context.obtainStyledAttributes(attrs,
				R.styleable.common_title_bar);

		// Falls back to the back-button selector when the attribute is absent.
		int leftIconId = types.getResourceId(
				R.styleable.common_title_bar_common_left_icon_src,
				R.drawable.selector_title_go_back_btn);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, the children are added to this bar and the returned view is the
		// bar itself.
		final RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.common_custom_title_bar, this, true);
		leftBtn = view.findViewById(R.id.left_btn);
		titleView = view.findViewById(R.id.title);
		rightBtn = view.findViewById(R.id.right_btn);
		leftTextView = view.findViewById(R.id.left_text);
		rightTextView = view.findViewById(R.id.right_text);
		rightBtnFlag = view.findViewById(R.id.right_btn_flag);
		leftBtn.setOnClickListener(this);
		{
			Drawable leftIcon = types.getDrawable(R.styleable.common_title_bar_common_left_icon_src);
			// A drawable from the attribute takes priority; otherwise the resource id resolved
			// above is used.
			leftBtn.setImageDrawable(leftIcon != null ? leftIcon : getResources().getDrawable(leftIconId));
		}

		{
			// title text
			String titleName = types
					.getString(R.styleable.common_title_bar_common_title_name);
			// The 16sp default is converted to pixels, and the text size is then set in pixel
			// units so it is not scaled twice.
			float textSize = types.getDimension(
					R.styleable.common_title_bar_common_title_text_size,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
			titleView.setText(titleName);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		{
			//right icon
			Drawable rightIcon = types.getDrawable(R.styleable.common_title_bar_common_right_icon_src);
			// Stays without an image when the attribute is unset.
			rightBtn.setImageDrawable(rightIcon);
		}

		{ // Visible
			// By default only the left button is shown.
			leftBtn.setVisibility(types.getInt(R.styleable.common_title_bar_common_left_btn_visible, View.VISIBLE));
			// Attribute values go straight to setVisibility, so they must be the View visibility
			// constants.
			rightBtn.setVisibility(types.getInt(R.styleable.common_title_bar_common_right_btn_visible, View.GONE));
			leftTextView.setVisibility(types.getInt(R.styleable.common_title_bar_common_left_text_visible, View.GONE));
			leftTextView.setText(types.getString(R.styleable.common_title_bar_common_left_text));

			rightTextView.setVisibility(types.getInt(R.styleable.common_title_bar_common_right_text_visible, View.GONE));
			rightTextView.setText(types.getString(R.styleable.common_title_bar_common_right_text));
			
			rightBtnFlag.setVisibility(types.getInt(R.styleable.common_title_bar_common_right_btn_flag_visible, View.GONE));
			rightBtnFlag.setText(types.getString(R.styleable.common_title_bar_common_right_btn_flag_text));

		}

		// Recycled only after the last attribute read, since a recycled TypedArray must not be
		// used again.
		types.recycle();
	}

	@Override
	public void onClick(View v) {
		// Finishes only when the view's context is an Activity; otherwise the click does nothing.
		if (v.getContext() instanceof Activity) {
			Activity a = (Activity) v.getContext();
			a.finish();
		}
	}

}
