/*
 * A RecyclerView subclass that lays out cards on a column-by-row card matrix taken from its
 * CardAdapter. setAdapter reads the matrix, the collection and each template's distilled form,
 * then clears the cached dimensions. onMeasure turns the layout's margin, gutter and aspect-ratio
 * settings into a whole-pixel cell width and a total height. If any template lacks a distilled
 * form for the current orientation, the first measure with a positive cell width hands
 * distillation to the executor, which fills the placeholders and posts a countdown of the ready
 * latch. Callers wait on getReadyLatch to learn that cell sizes and templates are settled.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.browseview.BrowseViewLayoutManager;
import com.cynovia.sitibv.dpp.russianews.browseview.CardAdapter;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.DpsRecyclerView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.CardMatrix;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class BrowseView extends DpsRecyclerView {

    @Inject
    BackgroundExecutor _executor;

    @Inject
    CollectionEvents _collectionEvents;

    CardMatrix _matrix = null;

    @Inject
    DeviceUtils _deviceUtils;

    private CollectionElement _collectionElement = null;

    private int _lateralMarginPx = -1;
    private int _lateralErrorPx = 0;
    private int _topMarginPx = -1;
    private int _gutterPx = -1;
    private Collection _collection = null;

    private int _cellWidth = 0;
    private float _cellAspectRatio = -1;
    private SparseArray<DistilledCardTemplate> _distilledTemplates = new SparseArray<>();

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection fills _executor, _collectionEvents, _deviceUtils and the inherited fields,
        // which stay null until this call returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected boolean canScrollVertically() {
        // Requires setLayoutManager to have been called first; otherwise _layoutManager is null
        // and this throws.
        return _layoutManager.canScrollVertically();
    }

    @Override
    protected void trackScroll() {
        _collectionEvents.trackScroll(_collectionElement);
    }

    /**
     * A count of one means not ready. It is counted down once all templates are distilled and a
     * cell width is known. resetView replaces a spent latch, so callers should fetch it again
     * after setAdapter.
     */
    private CountDownLatch _readyLatch = new CountDownLatch(1);

    public CountDownLatch getReadyLatch() {
        return _readyLatch;
    }

    private BrowseViewLayoutManager _layoutManager;

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // Any other manager type fails this cast with a ClassCastException.
        this._layoutManager = (BrowseViewLayoutManager) layoutManager;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The adapter must be a CardAdapter whose collection is non-null, or the casts and the
        // layout loop below throw.
        _matrix = ((CardAdapter) adapter).getCardMatrix();
        _collectionElement = ((CardAdapter) adapter).getCollectionElement();
        _collection = ((CardAdapter) adapter).getCollection();

        // Starts true and turns false as soon as one template lacks a distilled form for the
        // current orientation; onMeasure then distills every template.
        _isDistilled = true;
        for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates()) {
            CardTemplate template = layoutTemplate.getCardTemplate();
            if (template.hasDistilled(_matrix, _deviceUtils.getCurrentOrientation())) {
                _distilledTemplates.put(template.getIndex(), template.getDistilled(_matrix, _deviceUtils.getCurrentOrientation()));
            } else {
                _isDistilled = false;
                // An empty placeholder is stored under the template's index, and the adapter
                // receives the same map, so the distill runnable can later fill this object in
                // place.
                _distilledTemplates.put(template.getIndex(), new DistilledCardTemplate());
            }
        }
        ((CardAdapter)adapter).setDistilledTemplates(_distilledTemplates);

        // The cached margins, gutter, cell width and aspect ratio belong to the previous
        // collection, so they are cleared before the superclass starts a new layout.
        resetView();
        super.setAdapter(adapter);
    }

    /**
     * Determines whether this browse view is the view currently shown on screen
     */
    private boolean _isOnFocus = false;

    public void setIsOnFocus(boolean isOnFocus) {
        _isOnFocus = isOnFocus;
    }

    public boolean getIsOnFocus() {
        return _isOnFocus;
    }

    // -----
    // DIMENSION STUFF
    // -----

    private DisplayMetrics _displayMetrics;

    public int getLateralMarginPx() {
        return getLateralMarginPx(this.getMeasuredWidth());
    }

    public int getTopMarginPx() {
        return getTopMarginPx(this.getMeasuredHeight());
    }

    public int getGutterPx() {
        return getGutterPx(this.getMeasuredWidth());
    }

    /**
     * -1 marks an unresolved value. UiUtils converts the layout's string once, using the given
     * view size and the display metrics, and the result is cached until resetView. With no
     * collection, this returns -1.
     */
    private int getLateralMarginPx(int viewWidth) {
        if (_collection != null && _lateralMarginPx == -1) {
            _lateralMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getLateralMargin(), 0, viewWidth, _displayMetrics);
        }
        return _lateralMarginPx;
    }

    private int getTopMarginPx(int viewHeight) {
        if (_collection != null && _topMarginPx == -1) {
            _topMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getTopMargin(), 0, viewHeight, _displayMetrics);
        }
        return _topMarginPx;
    }

    private int getGutterPx(int viewWidth) {
        if (_collection != null && _gutterPx == -1) {
            _gutterPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getGutter(), 0, viewWidth, _displayMetrics);
        }
        return _gutterPx;
    }

    public int getCellWidth() {
        return _cellWidth;
    }

    public int getCellsPerLine() { return _matrix.getWidth(); }

    /**
     * @return the cell aspect ratio defined by the collection's layout
     */
    public float getCellAspectRatio() {
        if (_collection != null && _cellAspectRatio == -1) {
            _cellAspectRatio = _collection.getLayout().getCellAspectRatio();
        }
        return _cellAspectRatio;
    }

    /**
     * @return the height of a cell in its actual screen resolution.
     */
    public int getCellHeight() {
        // Integer division truncates: a 235px cell with aspect ratio 1.5 gives 156px. With no
        // collection the ratio stays -1 and the height comes out negative.
        return (int) (_cellWidth / getCellAspectRatio());
    }

    private void resetView() {
        // A latch still at one is kept, so threads already waiting on it are released by the next
        // ready signal.
        if (_readyLatch.getCount() == 0) {
            _readyLatch = new CountDownLatch(1);
        }

        _lateralMarginPx = -1;
        _topMarginPx = -1;
        _gutterPx = -1;
        _cellWidth = 0;
        _cellAspectRatio = -1;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 0;
        int desiredHeight = 0;

        // Without an adapter, both measured dimensions stay 0.
        if (_matrix != null) {
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                case MeasureSpec.AT_MOST:
                    desiredWidth = widthSize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    // With no width constraint, each column gets 100px; for example, 4 columns
                    // request 400px.
                    desiredWidth = _matrix.getWidth() * 100;
                    break;
            }

            // Adjust margins and gutters
            int deadSpace = calculateDeadSpace(widthSize);
            // Triggers when less than one pixel per column would remain. The margin and gutter
            // caches are zeroed, so they stay 0 until resetView, and the recomputed dead space is
            // 0.
            if (deadSpace + _matrix.getWidth() > widthSize) {
                _lateralMarginPx = 0;
                _gutterPx = 0;
                deadSpace = calculateDeadSpace(widthSize);

                DpsLog.w(
                        DpsLogCategory.BROWSE_VIEW,
                        "Layout's gutter and margin are too big. Ignoring them to make viewer usable"
                );


                if (widthSize < _matrix.getWidth()) {
                    DpsLog.e(
                            DpsLogCategory.BROWSE_VIEW,
                            "Number of columns is larger than the device's width size."
                    );
                }
            }

            // With a 1081px width, 140px of dead space and 4 columns: (1081 - 140) / 4 = 235.
            _cellWidth = (desiredWidth - deadSpace) / _matrix.getWidth();

            // Adjust the rounding error of the above calculation
            int error = desiredWidth - (_cellWidth * _matrix.getWidth() + deadSpace);
            if (error != 0) {
                if (getLateralMarginPx() > 0) {
                    DpsLog.d(
                            DpsLogCategory.BROWSE_VIEW,
                            "Adjusting margins by %dpx",
                            error
                    );
                    _lateralErrorPx = error / 2;
                }
                else {
                    DpsLog.d(
                            DpsLogCategory.BROWSE_VIEW,
                            "Adjusting BrowseView width by %dpx",
                            error
                    );
                    desiredWidth -= error;
                }
            }

            // Flex cell height based on new cell width
            desiredHeight = getTopMarginPx(widthSize) + getGutterPx(widthSize) * _matrix.getHeight() + getCellHeight() * _matrix.getHeight();

            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    desiredHeight = heightSize;
                    break;
                case MeasureSpec.AT_MOST:
                    desiredHeight = Math.min(desiredHeight, heightSize);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    // Keep the calculated height
                    break;
            }

            // Readiness is only checked once a cell width exists, because distillation needs it.
            // _isDistilling keeps repeated measure passes from queuing a second distill job.
            if ((_readyLatch.getCount()) > 0 && _cellWidth > 0) {
                if (_isDistilled) {
                    _readyLatch.countDown();
                }
                else if (!_isDistilling) {
                    _isDistilling = true;
                    _executor.execute(_distillTemplatesRunnable);
                }
            }
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    private int calculateDeadSpace(int viewWidth) {
        // Assumes _matrix is set. A single column gives no gutter term.
        return getLateralMarginPx(viewWidth) * 2 + getGutterPx(viewWidth) * (_matrix.getWidth() - 1);
    }

    public Collection getCollection() {
        return _collection;
    }

    private final Runnable _invalidateAndReady = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through post, so the latch opens only after the distill loop
            // has finished writing the templates.
            _readyLatch.countDown();
        }
    };

    private boolean _isDistilled = false;

    /**
     * Volatile because the runnable clears it on the executor's thread while onMeasure reads it.
     */
    private volatile boolean _isDistilling = false;

    private final Runnable _distillTemplatesRunnable = new Runnable() {
        @Override
        public void run() {
            // Fills each placeholder in place, using the cell size, margin and gutter from the
            // latest measure pass.
            for (LayoutCardTemplate template : _collection.getLayout().getCardTemplates()) {
                template.getCardTemplate().distill(
                        _distilledTemplates.get(template.getCardTemplate().getIndex()),
                        getCellWidth(),
                        getCellHeight(),
                        getLateralMarginPx(getMeasuredWidth()),
                        getGutterPx(getMeasuredWidth()),
                        _matrix.getWidth(),
                        _displayMetrics,
                        _matrix,
                        _deviceUtils.getCurrentOrientation()
                );
            }
            // Both flags are set before posting, so any measure pass after the countdown sees the
            // templates as distilled and does not start distilling again.
            _isDistilled = true;
            _isDistilling = false;
            post(_invalidateAndReady);
        }
    };
}
