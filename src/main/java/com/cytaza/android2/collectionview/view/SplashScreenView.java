package com.cytaza.android2.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.DynamicSizedImageHref;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Placeholder over a page while its content downloads or updates: the element's thumbnail, its
 * title, the progress of an operation with a status text per state, or an error. It takes the
 * touches on it, so the content beneath gets none; paging and the HUD still work.
 */
public class SplashScreenView extends FrameLayout implements HasOnGestureListener
{
	public enum AnimationType
	{
		/** Fades out, then hides. */
		FADE_AND_HIDE,
		/** Fades out the title and progress, then the background, then hides. */
		TWO_STAGE_FADE_AND_HIDE
	}

	private static final int FADE_DURATION_MS = 300;

	@Inject
	SettingsService _settingsService;
	@Inject
	BackgroundExecutor _executor;

	private ImageView _imageView;
	private LinearLayout _metadataGroup;
	private TextView _titleView;
	private OperationProgressWheel _progressWheel;
	private TextView _statusView;
	private Operation<OperationProgress> _operation = null;
	private HashMap<OperationState, String> _statusTexts = null;

	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}
	};

	private final Runnable _updateStatusRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			final Operation<OperationProgress> operation = _operation;
			final String text = operation == null || _statusTexts == null ? null : _statusTexts.get(operation.getState());
			_statusView.setText(text);
			_statusView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			post(_updateStatusRunnable);
		}
	};

	public SplashScreenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);

		final Context context = getContext();
		final float density = getResources().getDisplayMetrics().density;
		if (getBackground() == null)
		{
			setBackgroundColor(Color.DKGRAY);
		}

		_imageView = new ImageView(context);
		_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		_metadataGroup = new LinearLayout(context);
		_metadataGroup.setOrientation(LinearLayout.VERTICAL);
		_metadataGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(_metadataGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		_titleView = createTextView(context, 24);
		_progressWheel = new OperationProgressWheel(context, null);
		_progressWheel.setVisibility(View.GONE);
		final int margin = Math.round(16 * density);
		final LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wheelParams.setMargins(0, margin, 0, margin);
		_metadataGroup.addView(_progressWheel, wheelParams);
		_statusView = createTextView(context, 14);
	}

	private TextView createTextView(Context context, int sizeSp)
	{
		final TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setShadowLayer(2, 1, 1, Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		textView.setGravity(Gravity.CENTER);
		textView.setVisibility(View.GONE);
		_metadataGroup.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	public void setTitle(String title)
	{
		_titleView.setText(title);
		_titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Loads the image, sized for the screen, into the background. Relative hrefs resolve against
	 * selfHref.
	 */
	public void setImageViewUrl(final String selfHref, final DynamicSizedImageHref imageHref)
	{
		if (imageHref == null || imageHref.getDefaultHref() == null)
		{
			return;
		}
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Building the delivery URL may need the network.
					final String url = _settingsService.createDeliveryUrl(selfHref, imageHref.getHrefForSize(metrics.widthPixels, metrics.heightPixels));
					post(new Runnable()
					{
						@Override
						public void run()
						{
							final Context context = getContext();
							// Glide refuses loads for a destroyed activity.
							if (!(context instanceof Activity) || !((Activity)context).isDestroyed())
							{
								Glide.with(context).load(new GlideUrl(url)).centerCrop().crossFade().into(_imageView);
							}
						}
					});
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to load the splash screen image");
				}
			}
		});
	}

	/**
	 * Shows the progress of operation, and the text statusTexts holds for its state (none when
	 * statusTexts is null). A null operation hides both.
	 */
	public void setOperation(Operation<OperationProgress> operation, HashMap<OperationState, String> statusTexts)
	{
		if (_operation != null)
		{
			_operation.getStateChangeSignal().remove(_stateChangeHandler);
		}
		_operation = operation;
		_statusTexts = statusTexts;
		if (operation != null)
		{
			operation.getStateChangeSignal().add(_stateChangeHandler);
		}
		_progressWheel.setOperation(operation);
		_progressWheel.setVisibility(operation == null ? View.GONE : View.VISIBLE);
		post(_updateStatusRunnable);
	}

	/** Shows the error state. */
	public void setThrowable(Throwable throwable)
	{
		setOperation(null, null);
		removeCallbacks(_updateStatusRunnable);
		_statusView.setText(R.string.errorStateDialogContent);
		_statusView.setVisibility(View.VISIBLE);
	}

	/** Fades the view out and then hides it (GONE). */
	public void animate(AnimationType animationType)
	{
		final Runnable hide = new Runnable()
		{
			@Override
			public void run()
			{
				// Past the override, which would cancel the fade that is just ending.
				SplashScreenView.super.setVisibility(View.GONE);
				setAlpha(1f);
				_metadataGroup.setAlpha(1f);
			}
		};
		if (animationType == AnimationType.TWO_STAGE_FADE_AND_HIDE)
		{
			_metadataGroup.animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(new Runnable()
			{
				@Override
				public void run()
				{
					animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(hide);
				}
			});
		}
		else
		{
			animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(hide);
		}
	}

	/** Any change of visibility ends a running fade and makes the view opaque again. */
	@Override
	public void setVisibility(int visibility)
	{
		if (_metadataGroup != null)
		{
			animate().cancel();
			_metadataGroup.animate().cancel();
			setAlpha(1f);
			_metadataGroup.setAlpha(1f);
		}
		super.setVisibility(visibility);
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}
}
