/*
 * Renders one card of a browse list as a custom ViewGroup. setDistilledTemplate looks up the child
 * views and applies the template's margins, colors and text styles, setCard fills the three text
 * fields and the accessibility description, and onMeasure and onLayout force the card, image and
 * text group to the template's exact pixel sizes and positions. Until the template is initialized,
 * measuring falls back to the parent's specs and a signal handler re-requests layout once
 * distillation completes. The first initialized measure starts the thumbnail load, which ends in
 * onThumbnailDone to notify a listener and request or cancel a prefetch. Taps arrive through a
 * custom gesture listener and open an article or collection, or follow a banner's link.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.browseview.utils.ReplacementTokenParser;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAt;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.glide.DpsGlideUrl;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.vo.CardTemplateDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FontUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Touches are handled by whatever gesture framework asks getOnGestureListener for the listener
 * built in the constructor; onTouchEvent itself consumes nothing.
 */
public class CardView extends ViewGroup implements HasOnGestureListener {
    /**
     * These fields are filled by the inject call in the constructor, so they are null only before
     * that line runs.
     */
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject CollectionEvents _collectionEvents;
    @Inject ArticleEvents _articleEvents;
    @Inject BannerEvents _bannerEvents;
    @Inject FontUtils _fontUtils;
    @Inject PrefetchManager _prefetchManager;
    @Inject ApplicationDownloadManager _downloadManager;
    @Inject DeviceUtils _deviceUtils;


    /**
     * The parent element may stay null. In that case openNewFragment skips saving the scroll
     * position and tracking analytics, and navigates with a null target.
     */
    private CollectionElement _collectionElement = null;
    private CollectionContext _collectionContext = null;
    private Card _card;

    /**
     * loadImage casts this to Activity, so the view must be inflated with an Activity context or
     * thumbnail loading throws ClassCastException.
     */
    private Context _context;

    private ImageView _thumbnail;                   // reference to the article's thumbnail
    /**
     * These child references stay null until setDistilledTemplate looks them up. setCard writes to
     * the three text fields without null checks, so a template must be set before the first card.
     */
    private View _thumbnailBackground;
    private LinearLayout _metadataGroup;            // UI layout group for metadata title, subtitle, and description
    private TextView _field1;                       // UI reference to Title metadata field
    private TextView _field2;                       // UI reference to Subtitle metadata field
    private TextView _field3;                       // UI reference to Description metadata field
    /**
     * The transition view is measured with the incoming specs and laid out over the whole card.
     */
    private View _transitionView;                   // UI reference to the background view for transition animations


    // contains structured data necessary for layout of the card view and its children
    private DistilledCardTemplate _distilledTemplate = null;

    // a flag to ensure that we only render the thumbnail image of a given card once
    private AtomicBoolean _thumbnailImageLoaded = new AtomicBoolean(false);

    private OnGestureListener _gestureListener;

    /**
     * The handler is registered only while the template is not yet initialized. post() moves
     * requestLayout onto the UI thread whatever thread dispatches the signal, and the next measure
     * then takes the initialized branch.
     */
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void arg) {
            CardView.this.post(new Runnable() {
                @Override
                public void run() {
                    // this will implicitly call onMeasure() and onLayout()
                    CardView.this.requestLayout();
                }
            });
        }
    };

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;
        // Injection runs first so the injected services exist before any other method can use
        // them.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // The click listener field is initialized before the constructor body runs, so it is
        // already non-null here.
        setOnClickListener(_cardViewOnClickListener);

        // enable the standard Android foreground drawable animations
        int[] attrsArray = new int[]{android.R.attr.selectableItemBackground};
        // Uses the theme's selectableItemBackground as a foreground press drawable. The theme must
        // define it, or getDrawable returns null and setCallback throws. Setting this view as the
        // callback lets the drawable's animations invalidate the card.
        TypedArray ta = context.obtainStyledAttributes(attrsArray);
        _foregroundDrawable = ta.getDrawable(0);
        ta.recycle();
        _foregroundDrawable.setCallback(this);

        // this is the canonical algorithm for a custom gesture listener.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            // a down motion has been initiated -- we want to consume following gestures
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // if there's a touch down motion, but it has not necessarily handled any single tap or longpress yet
                if(isClickable()) { setPressed(true); }
            }

            // Clickability doubles as a one-click latch. It is cleared before performClick, and
            // the click handlers set it back, so a second tap before handling ends is swallowed.
            // Cards that setCard made non-clickable, such as a banner without a web link, still
            // have the tap consumed (true) but get no press feedback.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // we only care about this if the view hasn't been 'clickified' yet.
                if(isClickable()) {
                    // prevent multiple click events on card if user taps over the thumbnail and graphic area
                    // where touch has been passed on without actual active gesture listener.
                    setClickable(false);

                    setPressed(true);
                    // The pressed state is shown for the platform's standard pressed duration and
                    // then cleared, because no real touch-up reaches the View's own press
                    // handling.
                    postDelayed(new Runnable() { @Override public void run() { setPressed(false); }}, ViewConfiguration.getPressedStateDuration());
                    return performClick();
                }
                else {
                    return true;
                }
            }

            // A long press does not clear clickability, so a tap after it is still accepted.
            @Override
            public void onLongPress(MotionEvent e) {
                // if there's a touch down motion, but it has not necessarily handled any single tap or longpress yet
                if(isClickable()) {
                    setPressed(true);
                    postDelayed(new Runnable() { @Override public void run() { setPressed(false); }}, ViewConfiguration.getPressedStateDuration());
                    performLongClick();
                }
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                // fires after a complete drag cycle, or once a holds & longpress has resolved
                if(isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    // Focus is requested only when the view can take focus in touch mode and does
                    // not already have it.
                    requestFocus();
                }

                return true;
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
                // we've walked away from the pressed gesture
                setPressed(false);

                // when scrolling begins, untoggle all pressed state
                return null;
            }
        };
    }

    /**
     * Identity comparison means setting the same template instance again skips the lookups and
     * restyling. The child views must already be inflated because they are found by id here. Each
     * call gives the transition view a fresh random name, so cards sharing a template still get
     * distinct shared-element names.
     */
    public void setDistilledTemplate(DistilledCardTemplate template) {
        if(template != _distilledTemplate) {
            _distilledTemplate = template;

            _thumbnail = (ImageView)findViewById(R.id.card_image);
            _thumbnailBackground = findViewById(R.id.card_image_container);
            _metadataGroup = (LinearLayout)findViewById(R.id.card_text_container);
            _field1 = (TextView)findViewById(R.id.card_field1);
            _field2 = (TextView)findViewById(R.id.card_field2);
            _field3 = (TextView)findViewById(R.id.card_field3);
            _transitionView = findViewById(R.id.transition_background);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _transitionView.setTransitionName(UUID.randomUUID().toString());
            }

            updateTemplateProperties();
        }
    }

    public DistilledCardTemplate getDistilledCardTemplate() {
        return _distilledTemplate;
    }

    /**
     * Does nothing until the template is initialized; onMeasure calls it again on every
     * initialized pass, so styles arrive once distillation completes. The layout params are cast
     * to RecyclerView.LayoutParams, so the card must sit in a RecyclerView.
     */
    @SuppressLint("NewApi")
    private void updateTemplateProperties() {
        if (_distilledTemplate.initialized) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft,
                    _distilledTemplate.marginTop,
                    _distilledTemplate.marginRight,
                    _distilledTemplate.marginBottom);
            setLayoutParams(lp);

            setBackgroundColor(_distilledTemplate.backgroundColor);

            // With SRC_OVER the overlay color is painted over the image, so its alpha sets the
            // tint strength; a fully transparent overlay leaves the image unchanged.
            _thumbnail.setColorFilter(_distilledTemplate.image.overlayColor, PorterDuff.Mode.SRC_OVER);
            _thumbnailBackground.setBackgroundColor(_distilledTemplate.image.backgroundColor);

            DistilledCardTemplate.DistilledTextField field;

            field = _distilledTemplate.metadataGroup.field1;
            // A field is shown only if the template defines it and setCard already put non-empty
            // text into it. For example, a field1 whose tokens parse to "" is hidden even though
            // the template has it.
            if (field != null && _field1.getText().length() != 0) {
                _field1.setVisibility(View.VISIBLE);

                // Fresh WRAP_CONTENT params are built each pass, and the template's fixed width is
                // applied through setWidth instead.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);

                _field1.setWidth(field.width);
                _field1.setBackgroundColor(field.backgroundColor);
                _field1.setTextColor(field.fontColor);
                _field1.setTextSize(field.fontSize);
                // Adds the template's extra height in pixels to each line while keeping the
                // line-height multiplier at 1.
                _field1.setLineSpacing(field.addedLineHeight, 1);
                _field1.setTypeface(_fontUtils.getFontFace(field.fontFace));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     _field1.setLetterSpacing(field.letterSpacing);
                }
                switch (field.align) {
                    case CENTER:
                        _field1.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field1.setGravity(Gravity.RIGHT);
                        break;
                    default:    // LEFT and FULL
                        _field1.setGravity(Gravity.LEFT);
                        break;
                }
                _field1.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field1.setLayoutParams(llp);
            } else {
                _field1.setVisibility(View.GONE);
            }

            field = _distilledTemplate.metadataGroup.field2;
            if (field != null && _field2.getText().length() != 0) {
                _field2.setVisibility(View.VISIBLE);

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
                    case RIGHT:
                        _field2.setGravity(Gravity.RIGHT);
                        break;
                    default:    // LEFT and FULL
                        _field2.setGravity(Gravity.LEFT);
                        break;
                }
                _field2.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field2.setLayoutParams(llp);
                _field2.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field2.setVisibility(View.GONE);
            }

            field = _distilledTemplate.metadataGroup.field3;
            if (field != null && _field3.getText().length() != 0) {
                _field3.setVisibility(View.VISIBLE);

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
                    case RIGHT:
                        _field3.setGravity(Gravity.RIGHT);
                        break;
                    default:    // LEFT and FULL
                        _field3.setGravity(Gravity.LEFT);
                        break;
                }
                _field3.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field3.setLayoutParams(llp);
                _field3.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field3.setVisibility(View.GONE);
            }

            // Padding and gravity of the text group decide where the visible fields sit vertically
            // inside its fixed template height.
            _metadataGroup.setPadding(_distilledTemplate.metadataGroup.paddingLeft, _distilledTemplate.metadataGroup.paddingTop, _distilledTemplate.metadataGroup.paddingRight, _distilledTemplate.metadataGroup.paddingBottom);
            switch (_distilledTemplate.metadataGroup.align) {
                case BOTTOM:
                    _metadataGroup.setGravity(Gravity.BOTTOM);
                    break;
                case CENTER:
                    _metadataGroup.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                default:    // TOP
                    _metadataGroup.setGravity(Gravity.TOP);
                    break;
            }
            _metadataGroup.setBackgroundColor(_distilledTemplate.metadataGroup.backgroundColor);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The transition view is measured in both branches, because onLayout always lays it out.
        _transitionView.measure(widthMeasureSpec, heightMeasureSpec);
        // When initialized, the card ignores the parent's specs and takes the template's exact
        // width and height. The image views and text group are also measured at exact template
        // sizes. loadImage runs on every such pass, but its own guard lets only the first one
        // start a download.
        if(_distilledTemplate.initialized) {
            updateTemplateProperties();
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));

            _thumbnailBackground.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _thumbnail.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));

            _metadataGroup.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));
            loadImage();
        }
        else {
            // View.onMeasure only sets this view's size from the parent specs, so the children
            // other than the transition view stay unmeasured until the refresher handler triggers
            // another pass.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Coordinates are relative to this view, so a card placed from l=10 to r=310 gives its
        // transition view the box 0 to 300.
        _transitionView.layout(0, 0, r - l, b - t);
        if(_distilledTemplate.initialized) {
            // When the template hides the image, the image views are not positioned here.
            if(_distilledTemplate.image.isVisible) {
                _thumbnailBackground.layout(_distilledTemplate.image.left, _distilledTemplate.image.top, _distilledTemplate.image.right, _distilledTemplate.image.bottom);
                _thumbnail.layout(_distilledTemplate.image.left, _distilledTemplate.image.top, _distilledTemplate.image.right, _distilledTemplate.image.bottom);
            }
            _metadataGroup.layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top, _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
     /*
     * if there's an override of dispatchDraw at a viewGroup level, that means that its children won't get
     * called for Android-ful drawing routines, unless you 'call them yourself back in.'
     *
     * The card borders are drawn on top of everything in this class but the foreground drawable.
     */
    public void dispatchDraw(Canvas canvas) {
        // lets call all of our children to draw themselves before we draw our own border
        super.dispatchDraw(canvas);
        // Borders are drawn after the children so they sit on top of them. Each edge is a filled
        // rectangle of the stroke width; with a width of 300 and a right stroke of 2, the right
        // border covers x from 298 to 300. The Paint is created anew on every draw.
        if(_distilledTemplate.initialized) {
            int displayWidth = this.getMeasuredWidth();
            int displayHeight = this.getMeasuredHeight();

            Paint p = new Paint();
            // draw the borders
            p.setColor(_distilledTemplate.borderRight.color);
            canvas.drawRect(displayWidth - _distilledTemplate.borderRight.stroke, 0, displayWidth, displayHeight, p);

            p.setColor(_distilledTemplate.borderLeft.color);
            canvas.drawRect(0, 0, _distilledTemplate.borderLeft.stroke, displayHeight, p);

            p.setColor(this._distilledTemplate.borderBottom.color);
            canvas.drawRect(0, displayHeight - _distilledTemplate.borderBottom.stroke, displayWidth, displayHeight, p);

            p.setColor(this._distilledTemplate.borderTop.color);
            canvas.drawRect(0, 0, displayWidth, _distilledTemplate.borderTop.stroke, p);
        }
    }





    /**
     * The drawable is assigned in the constructor, and the overrides below keep its state, bounds,
     * hotspot and drawing in step with this view.
     */
    private Drawable _foregroundDrawable;
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies pressed and focused state to the foreground so the selection highlight follows
        // the card's press state.
        _foregroundDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The foreground always covers the whole card.
        _foregroundDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The foreground is drawn after super.draw, which includes dispatchDraw, so it lies above
        // both the children and the borders.
        _foregroundDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations requested by the foreground's own animations would be
        // ignored.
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
        // Moves the ripple origin to the touch point; onTouchEvent feeds it on Lollipop and later.
        _foregroundDrawable.setHotspot(x, y);
    }

    /**
     * Clears the old thumbnail and resets the load flag so the next initialized measure loads this
     * card's image. The content description joins the parsed texts with spaces. For example, with
     * field1 absent, field2 "Sports" and field3 "Today", it becomes " Sports Today".
     */
    public void setCard(Card card) {
        this._card = card;

        if (_thumbnail != null) {
            _thumbnail.setImageResource(android.R.color.transparent);
        }
        _thumbnailImageLoaded.set(false);   // enable the loading of this card's thumbnail

        ContentElement<?> contentElement = card.getContentElement();
        CardTemplateDescriptor.MetadataGroup metadataGroup = card.getTemplate().getMetadataGroup();
        String contentDescription = "";

        if(metadataGroup.field1 != null) {
            String parsedStr = ReplacementTokenParser.parseTokenString(metadataGroup.field1.text, contentElement, _context);
            _field1.setText(parsedStr);
            contentDescription = parsedStr;
        }
        else { _field1.setText(""); }

        if(metadataGroup.field2 != null) {
            String parsedStr = ReplacementTokenParser.parseTokenString(metadataGroup.field2.text, contentElement, _context);
            _field2.setText(parsedStr);
            contentDescription += " " + parsedStr;
        }
        else { _field2.setText(""); }

        if(metadataGroup.field3 != null) {
            String parsedStr = ReplacementTokenParser.parseTokenString(metadataGroup.field3.text, contentElement, _context);
            _field3.setText(parsedStr);
            contentDescription += " " + parsedStr;
        }
        else { _field3.setText(""); }

        // An empty joined text, which happens when all three fields are absent, falls back to the
        // default description string resource.
        setContentDescriptionForAccessibility(contentDescription);
        setClickable(isContentClickable(contentElement));
    }

    /**
     * Non-banner content is always clickable. A banner is clickable only with the WEB_LINK tap
     * action and a non-null URL, so a WEB_LINK banner without a URL gets no click.
     */
    private boolean isContentClickable(ContentElement contentElement) {
        boolean ret = true;
        if (contentElement instanceof Banner) {
            Banner b = (Banner) contentElement;
            if (b.getTapAction() != Banner.TapAction.WEB_LINK || b.getWebLinkUrl() == null) {
               ret = false;
            }
        }
        return ret;
    }

    public void setParentCollectionElement(CollectionElement parentCollectionElement) {
        this._collectionElement = parentCollectionElement;
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        this._collectionContext = collectionContext;
    }

    public Card getCard() {
        return _card;
    }

    /**
     * Only moves the foreground hotspot and returns false without calling super. Standard View
     * click detection never runs, so clicks come solely from the gesture listener's performClick.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onTouchEvent(MotionEvent event) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableHotspotChanged(event.getX(), event.getY());
        }

        return false;
    }

    /**
     * sets that field for contentDescription, but will also substitute in the
     * application's default content description string resource if the passed in
     * string is null or empty
     *
     * @param cd    The intended content description.
     */

    public void setContentDescriptionForAccessibility(String cd)
    {
        if (!Strings.isNullOrEmpty(cd)) {
            setContentDescription(cd);
        }
        else {
            setContentDescription(getResources().getString(R.string.default_content_description));
        }
    }

    /**
     * Only collections can skip the browse level, either when the SkipCollectionBrowsePage
     * preference is on (default false) or when the collection opens to its content view. Articles
     * and banners always return false.
     */
    private boolean shouldSkipLevel(ContentElement<?> contentElement) {
        boolean ret = false;

        boolean skipCollectionBrowsePageOnClick =  _preferencesService.getBoolean("SkipCollectionBrowsePage", false);

        if (contentElement instanceof Collection) {
            Collection c = (Collection) contentElement;
            ret = (skipCollectionBrowsePageOnClick || Collection.OpenTo.CONTENT_VIEW == c.getOpenTo());
        }

        return ret;
    }

    // the global view onclick handler
    private void openNewFragment() {
        // With no current activity, it only logs and re-enables the click latch. Otherwise it
        // refreshes an unversioned element, saves the parent's scroll position at this card's
        // content name, and picks where to navigate.
        Activity host = MainApplication.getCurrentActivity();
        if (host == null) {
            DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Current activity was null when trying to open a new activity.");
            // Enable the next click.
            setClickable(true);
        } else {
            if(!_card.getCollectionElement().isVersioned()) {
                _card.getCollectionElement().getUnversionedReference().update(false);
            }

            final ContentElement<?> content = _card.getContentElement();
            LoadAt target = null;
            if (_collectionElement != null) {
                _collectionElement.setScrollPosition(
                        new CollectionScrollPosition(content.getName()),
                        new NavigationController.ScrollDescriptor(this, false),
                        false);
                _collectionElement.backgroundPersist();
                final ContentElement<?> parentContentElement = _collectionElement.getContentElement();
                if (parentContentElement instanceof Collection &&
                    ((Collection)parentContentElement).isSearch()) {

                    // Inside search results, navigation goes by keyword plus a target typed VIEW
                    // for a collection and ARTICLE for anything else.
                    final LoadAt.TargetType targetType = content instanceof Collection ? LoadAt.TargetType.VIEW : LoadAt.TargetType.ARTICLE;
                    final String targetValue = content.getName();

                    final LoadAt.Target searchTarget = new LoadAt.Target(targetType, targetValue);

                    final String searchKeyword = ((Collection)parentContentElement).getSearchKeyword();
                    target = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH_RESULT, searchKeyword, searchTarget);
                }
                else {
                    // Skipping loads the card's own element directly, in place of the parent
                    // element, and checks its unversioned reference for updates on the background
                    // executor unless the content is only a shell.
                    if (shouldSkipLevel(content)) {
                        target = new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID, _card.getCollectionElement().getId(), null, null, _collectionContext, null);

                        _executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!content.isShell()) {
                                    _card.getCollectionElement().getUnversionedReference().checkForUpdate();
                                }
                            }
                        });
                    }
                    else {
                        target = new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID, _collectionElement.getId(), null, null, _collectionContext, null);
                    }
                }

                if (content instanceof Collection) {
                    _collectionEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                } else {
                    _articleEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                }
            }

            // _collectionContext must be set before any click. target stays null when no parent
            // element was set.
            _collectionContext.getActivity().navigateTo(target, this);

            // enable the next click
            setClickable(true);
        }
    }

    /**
     * Dispatches by content type: articles and collections navigate, and banners follow their
     * link. Every branch re-enables the latch that onSingleTapUp cleared.
     */
    View.OnClickListener _cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ContentElement<?> content = _card.getContentElement();

            if (content instanceof Article || content instanceof Collection) {
                // open the content described by the card
                openNewFragment();
            } else if (content instanceof Banner) {
                final Banner b = (Banner) content;

                _bannerEvents.trackClick(_card.getCollectionElement(),_collectionElement);

                // Through the gesture listener, a banner only gets here while clickable, which
                // isContentClickable allows only with a non-null URL.
                final Uri uri = Uri.parse(b.getWebLinkUrl());
                final String scheme = uri.getScheme();

                // Schemes are compared case-insensitively, so "NAVTO" is handled the same way as
                // "navto".
                if ("navto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleNavToUri(uri, CardView.this);
                } else if ("goto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleGoToUri(uri);
                } else {
                    // Any other scheme goes to UriUtils, with the flag set only for http or file
                    // URIs.
                    UriUtils.handleUri(null, uri, UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri));
                }

                // enable the next click
                setClickable(true);

            } else {
                // enable the next click
                setClickable(true);

                // Clickability is restored before throwing so the card does not stay unclickable.
                throw new IllegalStateException("Illegal ContentElement card clicked: " + content);
            }
        }
    };

    /* called to animate the shared background view for seamless transitions */
    public void showTransitionView() {
        // Below Lollipop neither transition method does anything. This one fades from 10% to full
        // opacity over 200 ms.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setVisibility(VISIBLE);
            AlphaAnimation transition = new AlphaAnimation(0.1f, 1.0f);
            transition.setDuration(200);
            _transitionView.startAnimation(transition);
        }
    }

    /* called to animate the shared background view for seamless transitions */
    public void hideTransitionView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation transition = new AlphaAnimation(1.0f, 0.0f);
            transition.setDuration(200);
            transition.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                // An alpha animation does not keep its end state, so the view is hidden explicitly
                // once the fade-out ends.
                @Override public void onAnimationEnd(Animation animation) { _transitionView.setVisibility(INVISIBLE); }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            _transitionView.startAnimation(transition);
        }
    }

    /* provide a reference to the shared background view for transition animations */
    public View getTransitionView() {
        return _transitionView;
    }

    /**
     * Without a default thumbnail href, it reports done at once and requests a prefetch, which
     * repeats on every initialized measure. compareAndSet allows one load until setCard or
     * detaching resets the flag.
     */
    private void loadImage() {
        final ContentElement<?> content = _card.getContentElement();
        if(content.getDynamicThumbnailHref() == null ||
           content.getDynamicThumbnailHref().getDefaultHref() == null) {
            onThumbnailDone(true);
            return;
        }
        if(!_thumbnailImageLoaded.compareAndSet(false, true)) {
            return;
        }

        // load the image ...
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // image size optimization
                    final String downSampledUrl = _settingsService.createDeliveryUrl(
                            content.getSelfHref(),
                            content.getDynamicThumbnailHref().getHrefForSize(
                                    _distilledTemplate.image.width,
                                    _distilledTemplate.image.height,
                                    _deviceUtils.getImageSizePercent()
                            )
                    );
                    DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "thumbnail size %s x %s url: %s", _distilledTemplate.image.width, _distilledTemplate.image.height, downSampledUrl);
                    // fallback url
                    final String fallbackUrl = _settingsService.createDeliveryUrl(
                            content.getSelfHref(),
                            content.getDynamicThumbnailHref().getDefaultHref());

                    // The fallback is dropped when it equals the resized URL, so a failed load
                    // does not retry the same address.
                    final String fallbackUrlValue =
                            fallbackUrl.equals(downSampledUrl) ? null : fallbackUrl;

                    // Glide has to be started on the UI thread, and it is skipped if the activity
                    // was destroyed in the meantime.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = (Activity) _context;
                            if (!activity.isDestroyed()) {
                                // Registered as pending before loading; the Glide listener's
                                // onThumbnailDone removes it again.
                                _downloadManager.registerPendingGlideView(CardView.this);
                                Glide.with(_context)
                                        .load(new DpsGlideUrl(
                                                _collectionElement.getContentElement(),
                                                downSampledUrl,
                                                fallbackUrlValue))
                                        .listener(_glideListener)
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(_thumbnail);
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure it only logs; the load flag stays set, so no retry happens until
                    // it is reset.
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to load thumbnail url");
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels the prefetch, removes the pending registration and clears the load
        // flag, so reattaching reloads the image.
        super.onDetachedFromWindow();

        onThumbnailDone(false);
        _thumbnailImageLoaded.set(false);
    }

    // this method is only called on the UI thread
    private void onThumbnailDone(boolean prefetch) {
        _downloadManager.unregisterPendingGlideView(this);

        // getAndSet ensures the listener is notified at most once, and this class never resets the
        // flag, so later cards shown in this view do not notify again.
        if (!_isThumbnailDone.getAndSet(true) && _cardViewListener != null) {
            _cardViewListener.onThumbnailDone();
        }
        if (prefetch) {
            _prefetchManager.requestPrefetch(_card);
        } else {
            _prefetchManager.cancelPrefetch(_card);
        }
    }

    /**
     * Success and failure both count as done and request a prefetch. Returning false leaves
     * Glide's default handling of the result in place.
     */
    private final RequestListener _glideListener = new RequestListener<DpsGlideUrl, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
            onThumbnailDone(true);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            onThumbnailDone(true);
            return false;
        }
    };

    private final AtomicBoolean _isThumbnailDone = new AtomicBoolean(false);
    /**
     * volatile so a listener set from another thread is seen. A listener set after the thumbnail
     * finished gets no callback and should check isThumbnailDone.
     */
    private volatile CardViewListener _cardViewListener = null;

    public void setCardViewListener(CardViewListener cardViewListener) {
        _cardViewListener = cardViewListener;
    }

    public boolean isThumbnailDone() {
        return _isThumbnailDone.get();
    }

    // CardViewListener is only interested in the on UI thread change of state
    public interface CardViewListener {
        /**
         * Called at most once per CardView, from onThumbnailDone.
         */
        void onThumbnailDone();
    }
}
