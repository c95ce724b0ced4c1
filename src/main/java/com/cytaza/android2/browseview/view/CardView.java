/*
 * A card in a RecyclerView browse list: a custom ViewGroup that sizes and positions a thumbnail,
 * its background, a metadata group of three text fields and a shared-element transition view from
 * a DistilledCardTemplate, not from child layout params. setDistilledTemplate must run before
 * setCard, measuring, layout or drawing, because it looks up the child views they use. Until the
 * template's initialized flag is set, measuring uses the parent's specs and subscribes once to
 * distillationComplete, which later posts a fresh layout pass. Taps come through the exposed
 * gesture listener and end in navigation or a banner web link. Thumbnail URLs are resolved on the
 * background executor and loaded by Glide on the UI thread, and completion is reported to a
 * CardViewListener at most once.
 */
package com.cytaza.android2.browseview.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Strings;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.BannerEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.browseview.utils.ReplacementTokenParser;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.glide.DpsGlideUrl;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.Card;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.DistilledCardTemplate;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.FontUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * onTouchEvent consumes nothing, so the gesture code that obtains _gestureListener through
 * HasOnGestureListener is what turns touches into presses and clicks.
 */
public class CardView extends ViewGroup implements HasOnGestureListener {
    @Inject
    SettingsService _settingsService;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ArticleEvents _articleEvents;
    @Inject
    BannerEvents _bannerEvents;
    @Inject
    FontUtils _fontUtils;
    /**
     * Drawn above the children and borders in draw(); the drawable-state, size, hotspot and jump
     * overrides keep it in step with this view.
     */
    private Drawable _foregroundDrawable;
    private ImageView _thumbnail;
    private View _thumbnailBackground;
    private LinearLayout _metadataGroup;
    private TextView _field1;
    private TextView _field2;
    private TextView _field3;
    private Context _context;
    /**
     * Set by setParentCollectionElement. When it stays null, openNewActivity saves no scroll
     * position, tracks no click and navigates with a null LoadAt.
     */
    private CollectionElement _collectionElement = null;
    private CollectionContext _collectionContext = null;
    private OnGestureListener _gestureListener;
    private Card _card;
    private DistilledCardTemplate _distilledTemplate = null;
    /**
     * onMeasure calls loadImage on every pass, so this flag, switched with compareAndSet, lets
     * only the first pass start a load; setCard resets it for the next card.
     */
    private AtomicBoolean _thumbnailImageLoaded = new AtomicBoolean(false);

    /**
     * post() queues requestLayout on the view's message queue, so the relayout runs on the UI
     * thread whichever thread dispatches the signal.
     */
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    };

    /**
     * Article and Collection content navigates, and a Banner records a click and opens its web
     * link. Any other content throws.
     */
    View.OnClickListener _cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentElement<?> content = _card.getContentElement();
            if (content instanceof Article || content instanceof Collection) {
                openNewActivity();
            } else if (content instanceof Banner) {
                Banner banner = (Banner) content;
                _bannerEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                // Open the banner's web link.
                UriUtils.handleUri(null, UriUtils.stringToAndroidUri(banner.getWebLinkUrl()), true);
                // Restores clicks that onSingleTapUp turned off before calling performClick.
                setClickable(true);
            } else {
                setClickable(true);
                // Clicks are turned back on before throwing, so the card does not stay
                // unclickable.
                throw new IllegalStateException("Illegal ContentElement card clicked: " + content);
            }
        }
    };

    /**
     * volatile because onThumbnailDone reads it from the executor thread when a thumbnail URL
     * fails to build.
     */
    private volatile CardViewListener _cardViewListener = null;

    public interface CardViewListener{
        void onThumbnailDone();
    }

    /**
     * Only onThumbnailDone sets it, and nothing here clears it, so the listener is notified once
     * for the life of this view.
     */
    private final AtomicBoolean _isThumbnailDone = new AtomicBoolean(false);
    /**
     * Failure and success both count as done. Returning false leaves Glide to do its normal
     * handling of the target.
     */
    private final RequestListener _glideListener = new RequestListener<DpsGlideUrl, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
            onThumbnailDone();
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            onThumbnailDone();
            return false;
        }
    };

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        // Injection happens first so the injected services are set before any later step or click
        // can use them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setOnClickListener(_cardViewOnClickListener);

        // Foreground drawable
        int[] customAttrs = {android.R.attr.selectableItemBackground};
        // Reads the theme's selectableItemBackground to use as the press feedback foreground; the
        // TypedArray is recycled once the drawable is taken.
        TypedArray typedArray = context.obtainStyledAttributes(customAttrs);
        _foregroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        // With this view as the callback, and verifyDrawable accepting it, the drawable's own
        // invalidations redraw this card.
        _foregroundDrawable.setCallback(this);

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if ( isClickable() )
                    setPressed(true);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean handled = true;
                if ( isClickable() ) {
                    setClickable(false); // disable clicks until performClick() is complete
                    setPressed(true);
                    // The pressed state is cleared after the platform's pressed duration, so a
                    // quick tap still shows visible feedback.
                    postDelayed(new Runnable() { @Override public void run() { setPressed(false); }}, ViewConfiguration.getPressedStateDuration());
                    // When the card is not clickable, handled stays true, so the tap is still
                    // reported as handled.
                    handled = performClick();
                }
                return handled;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if ( isClickable() ) {
                    setPressed(true);
                    postDelayed(new Runnable() { @Override public void run() { setPressed(false); } }, ViewConfiguration.getPressedStateDuration());
                    performLongClick();
                }
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                // Focus is requested only on release, and only when the card can take focus in
                // touch mode and doesn't already have it.
                if ( isFocusable() && isFocusableInTouchMode() && !isFocused() ) {
                    requestFocus();
                }
                return true;
            }

            @Override
            public ScrollDescriptor canScroll(Vector2D scrollDelta) {
                // Any scroll clears the press highlight, so a card touched at the start of a list
                // scroll does not stay lit.
                setPressed(false);
                return null;
            }
        };
    }

    /**
     * Compared by identity, so passing the same template again does nothing. A new one re-finds
     * the children by id, which must exist in the inflated layout, and restyles them.
     */
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        if (distilledTemplate != _distilledTemplate) {
            _distilledTemplate = distilledTemplate;
            _thumbnail = findViewById(R.id.thumbnail);
            _thumbnailBackground = findViewById(R.id.thumbnail_holder_background);
            _metadataGroup = findViewById(R.id.metadata_group);
            _field1 = findViewById(R.id.field1);
            _field2 = findViewById(R.id.field2);
            _field3 = findViewById(R.id.field3);
            _transitionView = findViewById(R.id.shared_element_transition_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A random UUID gives each card's transition view its own name, so shared-element
                // transitions can tell cards apart.
                _transitionView.setTransitionName(UUID.randomUUID().toString());
            }
            updateTemplateProperties();
        }
    }

    public DistilledCardTemplate getDistilledCardTemplate() {
        return _distilledTemplate;
    }

    @SuppressLint({"NewApi"})
    private void updateTemplateProperties() {
        if ( _distilledTemplate.initialized ) {
            // set the position and width
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop, _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            setLayoutParams(lp);

            setBackgroundColor(_distilledTemplate.backgroundColor);

            // SRC_OVER draws the overlay color over the image, tinting it by the overlay's alpha.
            _thumbnail.setColorFilter(_distilledTemplate.image.overlayColor, PorterDuff.Mode.SRC_OVER);
            _thumbnailBackground.setBackgroundColor(_distilledTemplate.image.backgroundColor);

            DistilledCardTemplate.DistilledTextField field = _distilledTemplate.metadataGroup.field1;
            // A field is shown only when the template defines it and setCard gave it non-empty
            // text. For example, if field1 exists but its parsed text is "", the view becomes
            // GONE, so setCard must run before measuring for text to show.
            if (field != null && _field1.getText().length() != 0) {
                _field1.setVisibility(VISIBLE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);
                _field1.setWidth(field.width);
                _field1.setBackgroundColor(field.backgroundColor);
                _field1.setTextColor(field.fontColor);
                _field1.setTextSize(field.fontSize);
                // Adds addedLineHeight pixels per line, while the multiplier of 1 keeps the font's
                // normal line height.
                _field1.setLineSpacing(field.addedLineHeight, 1);
                _field1.setTypeface(_fontUtils.getFontFace(field.fontFace));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field1.setLetterSpacing(field.letterSpacing);
                }
                // CENTER maps to center-horizontal and RIGHT to right, and any other value falls
                // to the default of left; every case breaks, so the order of the cases has no
                // effect.
                switch (field.align) {
                    case CENTER:
                        _field1.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    default:
                        _field1.setGravity(Gravity.LEFT);
                        break;
                    case RIGHT:
                        _field1.setGravity(Gravity.RIGHT);
                        break;
                }

                _field1.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field1.setLayoutParams(llp);
            } else {
                _field1.setVisibility(GONE);
            }

            // Field2 follows the same show/hide and styling rules as field1.
            field = _distilledTemplate.metadataGroup.field2;
            if (field != null && _field2.getText().length() != 0) {
                _field2.setVisibility(VISIBLE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);
                _field2.setWidth(field.width);
                _field2.setBackgroundColor(field.backgroundColor);
                _field2.setTextColor(field.fontColor);
                _field2.setTextSize(field.fontSize);
                _field2.setLineSpacing(field.addedLineHeight, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field2.setLetterSpacing(field.letterSpacing);
                }
                switch (field.align) {
                    case CENTER:
                        _field2.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    default:
                        _field2.setGravity(Gravity.LEFT);
                        break;
                    case RIGHT:
                        _field2.setGravity(Gravity.RIGHT);
                        break;
                }
                _field2.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field2.setLayoutParams(llp);
                _field2.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field2.setVisibility(GONE);
            }

            // Field3 follows the same rules again.
            field = _distilledTemplate.metadataGroup.field3;
            if (field != null && _field3.getText().length() != 0) {
                _field3.setVisibility(VISIBLE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);
                _field3.setWidth(field.width);
                _field3.setBackgroundColor(field.backgroundColor);
                _field3.setTextColor(field.fontColor);
                _field3.setTextSize(field.fontSize);
                _field3.setLineSpacing(field.addedLineHeight, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field3.setLetterSpacing(field.letterSpacing);
                }
                switch (field.align) {
                    case CENTER:
                        _field3.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    default:
                        _field3.setGravity(Gravity.LEFT);
                        break;
                    case RIGHT:
                        _field3.setGravity(Gravity.RIGHT);
                        break;
                }
                _field3.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field3.setLayoutParams(llp);
                _field3.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field3.setVisibility(GONE);
            }

            _metadataGroup.setPadding(_distilledTemplate.metadataGroup.paddingLeft, _distilledTemplate.metadataGroup.paddingTop, _distilledTemplate.metadataGroup.paddingRight, _distilledTemplate.metadataGroup.paddingBottom);
            // Vertical placement of the fields: CENTER maps to center-vertical, BOTTOM to bottom,
            // and any other value to top.
            switch (_distilledTemplate.metadataGroup.align) {
                case CENTER:
                    _metadataGroup.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                default:
                    _metadataGroup.setGravity(Gravity.TOP);
                    break;
                case BOTTOM:
                    _metadataGroup.setGravity(Gravity.BOTTOM);
                    break;
            }
            _metadataGroup.setBackgroundColor(_distilledTemplate.metadataGroup.backgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The transition view is measured with the parent's specs on every pass, initialized or
        // not, since onLayout always places it.
        _transitionView.measure(widthMeasureSpec, heightMeasureSpec);
        if (_distilledTemplate.initialized) {
            updateTemplateProperties();
            // EXACTLY specs force the card to the template size. For example, a template width of
            // 300 gives a measured width of 300 whatever the parent offered.
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
            _thumbnailBackground.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _thumbnail.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _metadataGroup.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));
            // Runs on every initialized pass; the _thumbnailImageLoaded flag keeps it to one load
            // per card.
            loadImage();
        } else {
            // The handler posts requestLayout when distillation completes, so measuring runs again
            // on the initialized path.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The transition view always covers the whole card, in the card's own coordinates (0, 0 to
        // width, height).
        _transitionView.layout(0, 0, r - l, b - t);
        if (_distilledTemplate.initialized) {
            // A hidden image is not laid out this pass, while the metadata group is always placed;
            // the LinearLayout positions the text fields inside it.
            if (_distilledTemplate.image.isVisible) {
                _thumbnailBackground.layout(_distilledTemplate.image.left, _distilledTemplate.image.top, _distilledTemplate.image.right, _distilledTemplate.image.bottom);
                _thumbnail.layout(_distilledTemplate.image.left, _distilledTemplate.image.top, _distilledTemplate.image.right, _distilledTemplate.image.bottom);
            }
            _metadataGroup.layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top, _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The borders are painted after the children, so they sit on top of them.
        super.dispatchDraw(canvas);
        if (_distilledTemplate.initialized) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            final Paint paint = new Paint();
            paint.setColor(_distilledTemplate.borderRight.color);
            // Each border is a filled strip along one edge. For example, with width 300 and a
            // right stroke of 2, the strip spans x 298 to 300; a stroke of 0 draws nothing.
            canvas.drawRect(width - _distilledTemplate.borderRight.stroke, 0, width, height, paint);

            paint.setColor(_distilledTemplate.borderLeft.color);
            canvas.drawRect(0, 0, _distilledTemplate.borderLeft.stroke, height, paint);

            paint.setColor(_distilledTemplate.borderBottom.color);
            canvas.drawRect(0, height - _distilledTemplate.borderBottom.stroke, width, height, paint);

            paint.setColor(_distilledTemplate.borderTop.color);
            canvas.drawRect(0, 0, width, _distilledTemplate.borderTop.stroke, paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The foreground takes the pressed and focused states from this view, and invalidate()
        // redraws it with them.
        _foregroundDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // The foreground always fills the whole card.
        _foregroundDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so it covers the children and borders drawn in dispatchDraw.
        _foregroundDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == _foregroundDrawable;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        _foregroundDrawable.jumpToCurrentState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Moves the ripple's origin to the touch point.
        _foregroundDrawable.setHotspot(x, y);
    }

    /**
     * Requires setDistilledTemplate to have run first, since the field views are used without null
     * checks. Clearing the image to transparent keeps a recycled card from showing the previous
     * card's thumbnail, and resetting the flag lets the next measure load the new one.
     */
    public void setCard(Card card) {
        _card = card;
        if (_thumbnail != null)
            _thumbnail.setImageResource(android.R.color.transparent);
        _thumbnailImageLoaded.set(false);
        ContentElement<?> content = card.getContentElement();
        String contentDescription = "";
        // The template's metadata group decides which fields get parsed text; a field with no
        // template entry gets "".
        CardTemplateDescriptor.MetadataGroup group = card.getTemplate().getMetadataGroup();
        if (group.field1 != null) {
            String text = ReplacementTokenParser.parseTokenString(group.field1.text, content, _context);
            _field1.setText(text);
            contentDescription = text;
        } else {
            _field1.setText("");
        }

        if (group.field2 != null) {
            String text = ReplacementTokenParser.parseTokenString(group.field2.text, content, _context);
            _field2.setText(text);
            contentDescription += " " + text;
        } else {
            _field2.setText("");
        }

        if (group.field3 != null) {
            String text = ReplacementTokenParser.parseTokenString(group.field3.text, content, _context);
            _field3.setText(text);
            // The description is the texts joined by spaces. For example, "Title", no field2 and
            // "Author" give "Title Author"; with no field1 and field2 "X" it becomes " X".
            contentDescription += " " + text;
        } else {
            _field3.setText("");
        }
        setContentDescriptionForAccessibility(contentDescription);
        setClickable(isContentClickable(content));
    }

    /**
     * Only a Banner can be unclickable: it needs the WEB_LINK tap action and a non-null URL. All
     * other content is clickable.
     */
    private boolean isContentClickable(ContentElement content) {
        boolean isClickable = true;
        if (content instanceof Banner) {
            Banner banner = (Banner)content;
            if (banner.getTapAction() != Banner.TapAction.WEB_LINK || banner.getWebLinkUrl() == null) {
                isClickable = false;
            }
        }
        return isClickable;
    }

    public void setParentCollectionElement(CollectionElement collectionElement) {
        _collectionElement = collectionElement;
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public Card getCard() {
        return _card;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the ripple hotspot is updated here. Returning false leaves the touch
            // unconsumed.
            drawableHotspotChanged(event.getX(), event.getY());
        }
        return false;
    }

    public void setContentDescriptionForAccessibility(String string) {
        // Only an all-empty result, for example when no field is defined, gets the placeholder
        // string; " X" is not empty, so it is used as is.
        if (!Strings.isNullOrEmpty(string)) {
            setContentDescription(string);
        } else {
            setContentDescription(getResources().getString(R.string.unknown_cms_article_title));
        }
    }

    private boolean shouldSkipLevel(ContentElement<?> content) {
        boolean result = false;
        // The preference is read on every call and defaults to false; only Collection content can
        // ever skip a level.
        boolean preferenceSkipCollectionBrowsePage = _preferencesService.getBoolean("SkipCollectionBrowsePage", false);
        if(content instanceof Collection){
            Collection contentCollection = (Collection) content;
            if ( preferenceSkipCollectionBrowsePage || Collection.OpenTo.CONTENT_VIEW == contentCollection.getOpenTo() ) {
                result = true;
            }
        }
        return result;
    }

    private void openNewActivity() {
        // The transition view is shown before the activity check, so it also appears when
        // navigation is abandoned.
        showTransitionView();
        final Activity activity = MainApplication.getCurrentActivity();
        if ( activity == null ) {
            DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Current activity was null when trying to open a new activity.");
            // Clicks are restored here, since this path never reaches the setClickable(true) at
            // the end.
            setClickable(true);
        } else {
            if (!_card.getCollectionElement().isVersioned()) {
                _card.getCollectionElement().getUnversionedReference().update(false);
            }

            final ContentElement<?> content = _card.getContentElement();


            LoadAt loadAt = null;
            LoadAt.Type loadAtType;

            if (_collectionElement != null) {
                // Saves the parent's scroll position under the content's name and persists it in
                // the background.
                _collectionElement.setScrollPosition(new CollectionScrollPosition(content.getName()), new NavigationController.ScrollDescriptor(this, false), false);
                _collectionElement.backgroundPersist();

                if (shouldSkipLevel(content)) {
                    loadAtType = LoadAt.Type.LOAD_VIA_ELEMENT_ID;
                    // Skip-level loads the card's own element id and checks for updates off the UI
                    // thread unless the content is a shell; otherwise the parent collection
                    // element id is loaded.
                    loadAt = new LoadAt(loadAtType, _card.getCollectionElement().getId(), null, null, _collectionContext, null);
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!content.isShell()) {
                                _card.getCollectionElement().getUnversionedReference().checkForUpdate();
                            }
                        }
                    });
                } else {
                    loadAtType = LoadAt.Type.LOAD_VIA_ELEMENT_ID;
                    loadAt = new LoadAt(loadAtType, _collectionElement.getId(), null, null, _collectionContext, null);
                }

                if (content instanceof Collection) {
                    _collectionEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                } else {
                    _articleEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                }
            }

            // _collectionContext must be set, and loadAt is still null here when
            // _collectionElement is null.
            _collectionContext.getActivity().navigateTo(loadAt, this);

            // Re-enables the clicks that onSingleTapUp turned off.
            setClickable(true);
        }
    }

    private View _transitionView;

    public void showTransitionView() {
        // On versions before Lollipop this and hideTransitionView do nothing; the view fades in
        // from 10% to full opacity over 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setVisibility(View.VISIBLE);

            // Animate the transition view slowly
            Animation alphaRemoveAnimation = new AlphaAnimation(0.1f, 1f);
            alphaRemoveAnimation.setDuration(200);
            _transitionView.startAnimation(alphaRemoveAnimation);
        }
    }

    public void hideTransitionView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Animate the transition view slowly
            Animation alphaRemoveAnimation = new AlphaAnimation(1f, 0f);
            alphaRemoveAnimation.setDuration(200);
            alphaRemoveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Without this the view would snap back to full opacity once the fade ends,
                    // because the animation does not change visibility. INVISIBLE still keeps it
                    // in the layout.
                    _transitionView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            _transitionView.startAnimation(alphaRemoveAnimation);
        }
    }

    public View getTransitionView() {
        return _transitionView;
    }


    /**
     * A load starts only when the content has a default thumbnail href and the flag was still
     * false. If there is no href and no load is running, the thumbnail counts as done at once. If
     * a load is already running, neither branch acts and the Glide listener reports completion.
     */
    private void loadImage() {
        final ContentElement content = _card.getContentElement();
        if (content.getDynamicThumbnailHref() != null && content.getDynamicThumbnailHref().getDefaultHref() != null
                && _thumbnailImageLoaded.compareAndSet(false, true)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String downSampledUrl = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getHrefForSize(
                                        _distilledTemplate.image.width, _distilledTemplate.image.height));
                        DpsLog.d(DpsLogCategory.DOWNSAMPLING, "thumbnail size %s x %s url: %s", _distilledTemplate.image.width, _distilledTemplate.image.height, downSampledUrl);
                        String originalUrl = _settingsService.createDeliveryUrl(content.getSelfHref(), content.getDynamicThumbnailHref().getDefaultHref());
                        // When the size-specific URL is the same as the default one, the original
                        // is passed as null.
                        if (originalUrl.equals(downSampledUrl)) {
                            originalUrl = null;
                        }
                        final String downSampledUrl2 = downSampledUrl;
                        final String originalUrl2 = originalUrl;
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Glide is started on the UI thread and skipped if the activity is
                                // destroyed; _context must be an Activity. The model uses the
                                // parent collection element's content, so _collectionElement must
                                // be set.
                                if (!((Activity) _context).isDestroyed()) {
                                    Glide.with(_context).load(new DpsGlideUrl(_collectionElement.getContentElement(), downSampledUrl2, originalUrl2))
                                            .listener(_glideListener)
                                            .centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(_thumbnail);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // The failure is logged and the thumbnail counts as done, so the listener
                        // is not left waiting.
                        DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to load thumbnail url");
                        onThumbnailDone();
                    }
                }
            });
        } else if (!_thumbnailImageLoaded.get()) {
            onThumbnailDone();
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reports the thumbnail as done if the view leaves the window before its image finishes,
        // so a waiting listener is not left hanging.
        onThumbnailDone();
    }

    private void onThumbnailDone() {
        // The flag is set even when no listener is registered, so a listener added later is not
        // called for this view; isThumbnailDone gives the current state.
        if (!_isThumbnailDone.getAndSet(true) && _cardViewListener != null) {
            _cardViewListener.onThumbnailDone();
        }
    }

    public void setCardViewListener(CardViewListener listener){
        _cardViewListener = listener;
    }

    public boolean isThumbnailDone() {
        return _isThumbnailDone.get();
    }
}
