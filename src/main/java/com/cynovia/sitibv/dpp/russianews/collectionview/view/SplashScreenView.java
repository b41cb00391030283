/*
 * Splash screen container that shows the progress of an Operation through a progress wheel, a
 * circular image, a message text and a retry button. It centres these views and stacks the
 * remaining children above and below them. setOperation, which must be called on the main thread,
 * subscribes to the operation's removed signal and to child pause and resume events. Both handlers
 * move to the UI thread, update the message from the state-to-text map, and on failure show an
 * error with the retry button. Each layout pass may start a single background lookup of the image
 * URL, followed by a Glide load. animate hides the view with one of three animations.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.DynamicSizedImageHref;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationChildItemListener;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.ModelObjectException;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.SearchRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The child views with the splashscreen ids must be present once inflation finishes; postConstruct
 * looks them up, and setTitle, setOperation and onLayout depend on them.
 */
public class SplashScreenView extends ViewGroup implements HasOnDoubleTapListener, HasOnGestureListener {

    /**
     * Every type ends with the view's visibility set to GONE once its animation finishes.
     */
    public enum AnimationType
    {
        REVEAL_AND_HIDE, FADE_AND_HIDE, TWO_STAGE_FADE_AND_HIDE
    }

    /**
     * These are filled by the constructor's inject call, so they are usable from any later method.
     */
    @Inject ThreadUtils       _threadUtils;
    @Inject SettingsService   _settingsService;
    @Inject BackgroundExecutor _backgroundExecutor;
    @Inject DeviceUtils      _deviceUtils;
    private TextView                _operationProgressView = null;
    private TextView                _titleView = null;
    private OperationProgressWheel  _progressWheel = null;
    private CircularImageView       _imageView = null;
    private TextView                _downloadThrowableView = null;
    private InvalidateLifecycleButton _retryButton = null;
    private AlertDialog             _previewHintDialog = null;
    private DynamicSizedImageHref   _dynamicImageUrl = null;
    private String                  _parentPath = null;
    /**
     * Switched to true by loadImage through compareAndSet, which lets the image request start at
     * most once even though onLayout runs many times.
     */
    private AtomicBoolean           _isImageLoaded = new AtomicBoolean(false);
    private boolean                 _hasPostConstructed = false;
    private Operation               _operation = null;
    /**
     * Maps each operation state to the text shown for it; when null, pause, resume, complete and
     * cancel events leave the message alone.
     */
    private Map<OperationState, String>  _operationStateTextMap = null;
    private String                  _previousAccessibilityMessage = null;
    /**
     * Set when the operation reports FAILED and reset by setOperation; while it is true, pause and
     * resume events cannot overwrite the error text.
     */
    private boolean                 _hasOperationFailed = false;
    /**
     * Child operations currently paused; it is changed only on the UI thread and cleared whenever
     * a new operation is set.
     */
    private final Set<Operation>    _pausedOperations = new HashSet<Operation>();
    private       Context           _context;
    /**
     * Returns true from onDown, claiming each down event; every other callback keeps the base
     * listener's behaviour.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };
    private final OperationChildItemListener _operationChildItemStateListener = new OperationChildItemListener() {
        @Override
        public void onOperationChildItemStateChange(final Operation<OperationProgress> operation, final OperationState state) {
            // Example: children A and B pause, so the set becomes {A, B} and the PAUSED text
            // shows; A resumes, leaving {B}, so nothing changes; B resumes, leaving an empty set,
            // so the ACTIVE text shows.
            switch (state) {
                case PAUSED:
                case ACTIVE:
                    // The set and the views are touched only inside this UI-thread runnable,
                    // wherever the callback arrives from.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (state == OperationState.PAUSED) {
                                _pausedOperations.add(operation);
                            }
                            else {
                                _pausedOperations.remove(operation);
                                if (!_pausedOperations.isEmpty()) {
                                    // there is still stuff paused, so don't act yet.
                                    return;
                                }
                            }

                            // The map text may be null for a state, which setProgressMessage
                            // treats as clearing the message.
                            if ((_operationStateTextMap != null) && (!_hasOperationFailed)) {
                                setProgressMessage(_operationStateTextMap.get(state), false);
                            }
                        }
                    });
                    break;
                default:
                    break; // Ignore
            }
        }
    };
    /**
     * Keeps the message view hidden until the wheel begins drawing determinate progress.
     */
    private final ProgressWheel.ProgressCallback _progressCallback = new ProgressWheel.ProgressCallback() {

        @Override
        public void onProgressUpdate(float progress) {
            // NOOP
        }

        @Override
        public void onStartedDrawingDeterminateProgress() {
            _operationProgressView.setVisibility(VISIBLE);
        }
    };
    /**
     * Runs when the operation is removed, and is also called directly by setOperation so the view
     * matches the operation's current state. Only FAILED, COMPLETED and CANCELLED change anything.
     */
    private final Signal.Handler<Operation<OperationProgress>> _operationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OperationState state = operation.getState();
                    switch (state) {
                        case FAILED:
                            _hasOperationFailed = true;
                            // show progress message and retry button
                            _operationProgressView.setVisibility(VISIBLE);
                            // An indeterminate wheel would keep spinning after a failure, so it is
                            // hidden; a determinate wheel stays visible at its last progress.
                            if (!_progressWheel.isDeterminate()) {
                                _progressWheel.setVisibility(INVISIBLE);
                            }
                            _retryButton.setVisibility(VISIBLE);
                            _imageView.setHightlightEnabled(true);

                            Throwable throwable = operation.getThrowable();
                            // The message is chosen by error type: an unknown host or a
                            // NETWORK_UNAVAILABLE code gives the network text, another
                            // DistributionException gives its own user-facing text, a model error
                            // from a search refresh gives its text, and anything else gives the
                            // generic failure text. Each of these is announced for accessibility.
                            if (throwable instanceof UnknownHostException) {
                                setProgressMessage(MainApplication.getResourceString(R.string.progress_message_network_error), true);
                            } else if (throwable instanceof DistributionException) {
                                DistributionException error = (DistributionException)throwable;
                                // The preview hint dialog is shown in addition to the error
                                // message, not in place of it.
                                if (isErrorFromNonExistingPreviewPublication(error)) {
                                        showPreviewHintDialog();
                                }
                                if (error.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                                    setProgressMessage(MainApplication.getResourceString(R.string.progress_message_network_error), true);
                                } else {
                                    setProgressMessage(error.getUserFacingErrorMessage(), true);
                                }
                            } else if ((throwable instanceof ModelObjectException) && (operation instanceof SearchRefreshOperation)) {
                                setProgressMessage(((ModelObjectException)throwable).getUserFacingErrorMessage(), true);
                                _retryButton.setVisibility(INVISIBLE);
                                _imageView.setHightlightEnabled(false);
                            } else {
                                setProgressMessage(MainApplication.getResourceString(R.string.progress_message_operation_failed), true);
                            }
                            break;
                        case COMPLETED:
                        case CANCELLED:
                            // Completion and cancellation show the mapped text without an
                            // accessibility announcement.
                            if (_operationStateTextMap != null) {
                                setProgressMessage(_operationStateTextMap.get(state), false);
                            }
                            break;
                        default:
                            return;
                    }
                }
            });
        }
    };

    /**
     * Injection runs first, so every injected field is set before any other method runs. The
     * stored context is later cast to Activity in loadImage, so the view must be inflated with an
     * Activity context.
     */
    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
    }

    /**
     * Idempotent: it looks up the children once, after which the flag blocks later lookups. It is
     * called from setOperation and onLayout; before inflation finishes, the lookups find nothing.
     */
    public void postConstruct() {
        if (!_hasPostConstructed) {
            _titleView = (TextView)dpsFindViewById(R.id.splashscreen_title);
            _progressWheel = (OperationProgressWheel)dpsFindViewById(R.id.splashscreen_progress_wheel);
            _imageView = (CircularImageView)dpsFindViewById(R.id.splashscreen_image);
            _operationProgressView = (TextView)dpsFindViewById(R.id.splashscreen_progress_message);
            _retryButton = (InvalidateLifecycleButton)dpsFindViewById(R.id.splashscreen_retry_button);
            _retryButton.addOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing the last announced text lets the same error be announced again if
                    // the retry fails the same way.
                    _previousAccessibilityMessage = null;
                }
            });
            _hasPostConstructed = true;
        }
    }

    View dpsFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Requires postConstruct to have run; before that, the title view is still null.
     */
    public void setTitle(String title) {
        _titleView.setText(title);
    }

    /**
     * The values are only stored here; loading waits for the next layout, when the image view has
     * a size.
     */
    public void setImageViewUrl(String parentPath, DynamicSizedImageHref dynamicUrl) {
        _parentPath = parentPath;
        _dynamicImageUrl = dynamicUrl;
    }

    public void setThrowable(Throwable throwable) {
        // NOOP
    }

    /**
     * Order matters: find the children, reset the failure and pause state, unsubscribe from the
     * old operation, subscribe to the new one, then dispatch once. Passing null detaches
     * everything and hands the wheel a null operation.
     */
    public void setOperation(Operation operation, Map<OperationState, String> operationStateTextMap) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must set Operation from main thread.");
        }

        SplashScreenView.this.postConstruct();

        _operationStateTextMap = operationStateTextMap;
        _hasOperationFailed = false;
        // Entries in the set belong to the previous operation's children, so they cannot carry
        // over.
        _pausedOperations.clear();

        // Unsubscribing first keeps late events from the old operation from changing this view.
        if (_operation != null) {
            if (_operation instanceof OperationList) {
                ((OperationList)_operation).removeOperationChildItemListener(this);
            }
            else if (_operation instanceof OperationBucket) {
                ((OperationBucket)_operation).removeOperationChildItemListener(this);
            }

            _operation.getRemovedSignal().remove(_operationRemovedHandler);
        }

        _operation = operation;

        if (_operation != null) {
            // Resets the view to the running look: no message, wheel shown, retry hidden,
            // highlight off.
            setProgressMessage(null, false);
            _progressWheel.setVisibility(VISIBLE);
            _retryButton.setVisibility(INVISIBLE);
            _imageView.setHightlightEnabled(false);

            if (_operation instanceof OperationList) {
                ((OperationList)_operation).addOperationChildItemListener(this, _operationChildItemStateListener);
            }
            else if (_operation instanceof OperationBucket) {
                ((OperationBucket)_operation).addOperationChildItemListener(this, _operationChildItemStateListener);
            }

            _operation.getRemovedSignal().add(_operationRemovedHandler);
            // Syncs the view with a state the operation may already have reached, so an operation
            // that has already failed or completed is shown correctly without waiting for a
            // signal.
            _operationRemovedHandler.onDispatch(_operation);
        }

        // The wheel gets the callback and the operation even when the operation is null.
        _progressWheel.setCallback(_progressCallback);
        _progressWheel.setOperation(_operation);
    }

    /**
     * Skips the update when the message equals the text already shown, and a null message always
     * clears the text. An announcement also needs the flag, a non-null message and a message
     * different from the last one announced.
     */
    private void setProgressMessage(String message, boolean announceForAccessibility) {
        // Avoid announcing the same error message multiple times
        if ((message == null) || (!message.equals(_operationProgressView.getText()))) {
            _operationProgressView.setText(message);
            if ((message != null) && (announceForAccessibility) && (!message.equals(_previousAccessibilityMessage))) {
                _previousAccessibilityMessage = message;
                _operationProgressView.announceForAccessibility(message);
            }
        }
    }

    /**
     * Both getters return the same listener object, which serves for both single and double taps.
     */
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * FADE_AND_HIDE fades the whole view over 150 ms. REVEAL_AND_HIDE shrinks a circle from the
     * centre on Lollipop and later, and falls back to the two-stage fade on older versions.
     * TWO_STAGE_FADE_AND_HIDE fades only the children for 150 ms, then runs FADE_AND_HIDE on the
     * view itself, about 300 ms in all.
     */
    @SuppressLint("NewApi")
    public void animate(AnimationType animationType) {
        switch (animationType){

            case FADE_AND_HIDE: {
                final ObjectAnimator animator = ObjectAnimator.ofFloat(SplashScreenView.this, View.ALPHA, 1f, 0f);
                animator.setDuration(150);
                animator.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SplashScreenView.this.setVisibility(GONE);
                    }
                });
                animator.start();
                break;
            }

            case REVEAL_AND_HIDE: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Example: a 1080 by 1920 view gives centre (540, 960) and a starting radius
                    // of 960, which shrinks to 0.
                    int finalRadius = Math.max(SplashScreenView.this.getMeasuredWidth(), SplashScreenView.this.getMeasuredHeight())/2;
                    final Animator anim = ViewAnimationUtils.createCircularReveal(SplashScreenView.this,
                            SplashScreenView.this.getMeasuredWidth()/2, SplashScreenView.this.getMeasuredHeight()/2, finalRadius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation){
                            super.onAnimationEnd(animation);
                            SplashScreenView.this.setVisibility(GONE);
                        }
                    });
                    anim.start();
                } else {
                    //fall back to a two stage fade on pre lollipop devices
                    this.animate(AnimationType.TWO_STAGE_FADE_AND_HIDE);
                }
                break;
            }

            case TWO_STAGE_FADE_AND_HIDE: {
                final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.setDuration(150);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Only the children's alpha changes here; the view's own alpha is left for
                        // the second stage.
                        float alpha = (float) animation.getAnimatedValue();
                        for (int i = 0; i < SplashScreenView.this.getChildCount(); i++) {
                            View child = SplashScreenView.this.getChildAt(i);
                            child.setAlpha(alpha);
                        }
                    }
                });
                animator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                    @Override public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The second stage fades the view and sets it to GONE, which ends this
                        // type.
                        SplashScreenView.this.animate(AnimationType.FADE_AND_HIDE);
                    }
                });

                animator.start();
                break;
            }

            default: {
                //NOOP
                break;
            }

        }
    }

    /**
     * Children receive MarginLayoutParams, which onLayout relies on when it casts their params to
     * read margins.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * The view takes the full size from both specs, whatever their mode. Children that are not
     * GONE are measured against it: MATCH_PARENT becomes AT_MOST at the full size, WRAP_CONTENT
     * becomes UNSPECIFIED, and a fixed size becomes EXACTLY. Example: in a view 1080 wide, a 200
     * px child gets EXACTLY 200, and a MATCH_PARENT child gets AT_MOST 1080. Margins are not
     * subtracted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullWidth = MeasureSpec.getSize(widthMeasureSpec);
        int fullHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(fullWidth, fullHeight);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                LayoutParams params = child.getLayoutParams();
                int width = (params.width == LayoutParams.MATCH_PARENT ? fullWidth : params.width);
                int height = (params.height == LayoutParams.MATCH_PARENT ? fullHeight : params.height);

                int widthMode =
                        (params.width == LayoutParams.MATCH_PARENT ? MeasureSpec.AT_MOST :
                        params.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.UNSPECIFIED :
                                MeasureSpec.EXACTLY);
                int heightMode =
                        (params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.AT_MOST :
                        params.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.UNSPECIFIED :
                                MeasureSpec.EXACTLY);

                child.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
            }
        }
    }

    /**
     * The wheel, image and retry button are each centred. Children before the wheel in child order
     * stack upward from the wheel's top, and children after the retry button stack downward from
     * the wheel's bottom. Children between the wheel and the retry button get no placement other
     * than these three.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!_hasPostConstructed) {
            postConstruct();
        }

        int ownWidth = getMeasuredWidth();
        int ownHeight = getMeasuredHeight();
        int width = _progressWheel.getMeasuredWidth();
        int height = _progressWheel.getMeasuredHeight();
        int left = Math.round((ownWidth - width) / 2);
        int top = Math.round((ownHeight - height) / 2);
        int lowerWheelPoint = top + height;
        _progressWheel.layout(left, top, left + width, top + height);

        width = _imageView.getMeasuredWidth();
        height = _imageView.getMeasuredHeight();
        left = Math.round((ownWidth - width) / 2);
        int imageViewTop = Math.round((ownHeight - height) / 2);
        _imageView.layout(left, imageViewTop, left + width, imageViewTop + height);

        width = _retryButton.getMeasuredWidth() + _retryButton.getPaddingLeft() + _retryButton.getPaddingRight();
        height = _retryButton.getMeasuredHeight() + _retryButton.getPaddingTop() + _retryButton.getPaddingBottom();
        left = Math.round((ownWidth - width) / 2);
        int retryButtonTop = Math.round((ownHeight - height) / 2);
        _retryButton.layout(left, retryButtonTop, left + width, retryButtonTop + height);

        // layout first elements backwards from wheel
        for (int i = (indexOfChild(_progressWheel) - 1); i >= 0; i--) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                left = Math.round((ownWidth - width) / 2);
                height += params.bottomMargin;
                top -= height;
                child.layout(left, top, left + width, top + height);
            }
        }

        // layout rest of elements forwards from retry button
        for (int i = (indexOfChild(_retryButton) + 1); i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                left = Math.round((ownWidth - width) / 2);

                child.layout(left, lowerWheelPoint + params.topMargin, left + width, lowerWheelPoint + height + params.topMargin);
                lowerWheelPoint += (params.topMargin + height);
            }
        }

        // Called on every layout, but the flag in loadImage limits it to one start.
        this.loadImage();
    }

    /**
     * All four must hold: the app is in preview mode, the response was 404, the URL ends with the
     * publication href, and the current publication is a shell.
     */
    private boolean isErrorFromNonExistingPreviewPublication(DistributionException error) {
        return _settingsService.isPreview() && error.getResponseCode() == 404
                && error.getUrl().toString().endsWith(_settingsService.getPublicationHref())
                && MainApplication.getPublication().getCurrent().isShell();
    }

    /**
     * The dialog is built once and reused, and it is shown only if it is not already showing, so
     * repeated failures never stack dialogs.
     */
    private void showPreviewHintDialog() {
        if (_previewHintDialog == null) {
            _previewHintDialog = new AlertDialog.Builder(_context).setTitle(R.string.preview_hint_title)
                    .setMessage(R.string.preview_hint_message).setPositiveButton(android.R.string.yes, null).create();
        }
        if (!_previewHintDialog.isShowing()) {
            _previewHintDialog.show();
        }
    }

    private void loadImage() {
        // It needs both URL parts set; compareAndSet claims the single load, so a call before
        // setImageViewUrl leaves the flag false and a later layout can still start it.
        if ((_dynamicImageUrl != null) && (_parentPath != null) && _isImageLoaded.compareAndSet(false, true)) {
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL is sized to the image view's laid-out width and height, scaled
                        // by the device's image size percent.
                        final String url = _settingsService.createDeliveryUrl(_parentPath,
                                _dynamicImageUrl.getHrefForSize(_imageView.getWidth(), _imageView.getHeight(),
                                        _deviceUtils.getImageSizePercent()));

                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "splashscreen size %s x %s url: %s",
                                _imageView.getWidth(), _imageView.getHeight(), url);

                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Fetching splash screen icon %s", url);

                                // A null URL loads nothing.
                                if (url != null) {
                                    Activity activity = (Activity)_context;
                                    // Glide rejects loads for a destroyed activity, so the load is
                                    // skipped once the activity is destroyed.
                                    if (!activity.isDestroyed()) {
                                        Glide.with(activity)
                                             .load(url)
                                             .centerCrop()
                                             .crossFade()
                                             .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                             .into(_imageView);
                                    }
                                }
                            }
                        });
                    }
                    catch (IOException e) {
                        // Only logged; the flag stays set, so no later layout attempts the load
                        // again.
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Failed to get splashscreen thumbnail url");
                    }
                }
            });
        }
    }
}
