package com.cytaza.android2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SmartTextView extends TextView {

	public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Lines that fit the measured height: (100 + 4) / 26 gives 4.
		float fittingLines = (height + getLineSpacingExtra()) / getLineHeight();
		// Exactly one line leaves max lines unchanged; under one hides the view, which only
		// setText makes visible again.
		if (fittingLines > 1) {
			setMaxLines((int) (fittingLines));
		} else if (fittingLines < 1) {
			this.setVisibility(View.INVISIBLE);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if(text == null || text.length() == 0){
			this.setVisibility(View.GONE);			
		}
		else{
			this.setVisibility(View.VISIBLE);
		}
		
		requestLayout();
	}
}
