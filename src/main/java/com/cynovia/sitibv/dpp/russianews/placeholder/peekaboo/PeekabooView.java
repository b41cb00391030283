package com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

/**
 * Draws one peekaboo slot in one of three ways. With no info or controller, it shows a translucent
 * default fill and the header. When bShowContent is set, it draws a snapshot of the controller's
 * view scaled into its bounds. Otherwise it fills with a status color from getColor and writes
 * text lines. setOperation subscribes the view to an operation's progress signal, and each
 * dispatch stores a whole percent and requests a redraw off the UI thread.
 */
public class PeekabooView extends View implements HasOnGestureListener {

    private String _header = "";
    private int _downloadProgress;
    private Operation<OperationProgress> _operation;
    /**
     * Shows the operation's progress as a percent; no operation, or no progress yet, shows 0.
     */
    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            OperationProgress progress = operation != null ? operation.getProgress() : null;
            // The progress value is scaled by 100 and rounded. For example, 0.456 becomes 46.
            _downloadProgress = progress != null ? (int) Math.round(progress.getProgressPercent() * 100) : 0;
            // postInvalidate is used instead of invalidate so that the signal may fire from any
            // thread.
            postInvalidate();
        }
    };
    private Paint _whiteTextPaint;
    private PeekabooInfo _info;
    private Rect _previewBitmapRect = new Rect();
    private int _height;
    private int _width;
    private Dimension _maxDimension;
    private boolean bShowContent;

    public PeekabooView(Context context) {
        super(context);
        _whiteTextPaint = new Paint();
        _whiteTextPaint.setColor(Color.WHITE);
    }

    public void setMaxSize(Dimension maxDimension) {
        _maxDimension = maxDimension;
    }

    /**
     * Every status color has alpha 0x80, so the slot is a half-transparent tint over what lies
     * beneath.
     */
    public static final int DEFAULT =       Color.argb(0x80, 0x00, 0x00, 0x00);
    public static final int GREEN =         Color.argb(0x80, 0x00, 0xFF, 0x00);
    public static final int BLUE =          Color.argb(0x80, 0x00, 0x00, 0xFF);
    public static final int RED =           Color.argb(0x80, 0xFF, 0x00, 0x00);
    public static final int YELLOW =        Color.argb(0x80, 0xFF, 0xFF, 0x00);

    @Override
    protected void onDraw(Canvas canvas) {
        String text;

        int offset = 0;
        // Text lines are 30 px apart, and the baseline of the first line sits at y = 30.
        int advance = 30;
        int nEntities = 0;
        boolean isLegacyArticle = true;
        String articleStorageId = null;

        if (_info != null && _info.viewController != null) {
            if(bShowContent) {
                Bitmap bitmap = loadBitmapFromView(_info.viewController.getView(), _width, _height);
                // The snapshot is stretched into _previewBitmapRect, which onMeasure sets to the
                // view's full size.
                canvas.drawBitmap(bitmap, null, _previewBitmapRect, null);
            } else {
                int color = getColor(_info);

                if (_info.viewController instanceof ArticleViewController) {
                    ArticleViewController avController = (ArticleViewController)_info.viewController;
                    Article article = (Article) avController.getCollectionElement().getContentElement();
                    int index = avController.getCollectionElement().getIndex();
                    isLegacyArticle = article.isLegacyFolioFormat();
                    articleStorageId = article.getLocalStorageId();

                    if (article.getTiles() != null) {
                        nEntities = article.getTiles().size();
                    }

                    canvas.drawColor(color);
                    offset += advance;
                    canvas.drawText(this._header, 10, offset, _whiteTextPaint);
                    offset += advance;
                    text = "isLegacy: " + ((isLegacyArticle == true) ? "1" : "0");
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;
                    // Only the first 8 characters of the storage id are shown.
                    text = "storageID: " + ((articleStorageId != null) ? articleStorageId.substring(0, 8) : "N/A");
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;
                    text = "index: " + Integer.toString(index) + " / " + Integer.toString(_info.currentCollectionSize);
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;
                    text = "numTiles: " + Integer.toString(nEntities);
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;
                    text = "lifecycleState: " + ((_info.state != null) ? _info.state.toString() : "N/A");
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;
                    text = "accessState: " + article.getAccessState();
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;

                    text = "DL_Progress: " + Integer.toString(
                            (color == PeekabooView.GREEN) ? 100 : _downloadProgress);
                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;

                    // With no operation, the state comes only from the downloaded flag. With an
                    // operation, its own state is shown instead.
                    if (_info.operation == null) {
                        text = "DL_State: " + ((_info.downloaded == true) ? "DOWNLOADED" : "UNKNOWN");
                    } else {
                        text = "DL_State: " + _info.operation.getState().toString();
                    }

                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;

                    // The duration line appears only for green slots, and a duration of 0 shows as
                    // N/A.
                    if (color == PeekabooView.GREEN) {
                        if (_info.downloadDuration == 0) {
                            text = "DL_Dur: N/A";
                        } else {
                            text = "DL_Dur: " + Long.toString(_info.downloadDuration);
                        }

                        canvas.drawText(text, 10, offset, _whiteTextPaint);
                        offset += advance;
                    }
                } else {
                    canvas.drawColor(color);
                    offset += advance;
                    canvas.drawText(this._header, 10, offset, _whiteTextPaint);
                    offset += advance;

                    if (_info.operation == null) {
                        text = "DL_State: " + ((_info.downloaded == true) ? "DOWNLOADED" : "UNKNOWN");
                    } else {
                        text = "DL_State: " + _info.operation.getState().toString();
                    }

                    canvas.drawText(text, 10, offset, _whiteTextPaint);
                    offset += advance;

                    if (color == PeekabooView.GREEN) {
                        if (_info.downloadDuration == 0) {
                            text = "DL_Dur: N/A";
                        } else {
                            text = "DL_Dur: " + Long.toString(_info.downloadDuration);
                        }

                        canvas.drawText(text, 10, offset, _whiteTextPaint);
                        offset += advance;
                    }
                }
            }
        } else {
            canvas.drawColor(DEFAULT);
            offset += advance;
            canvas.drawText(this._header, 10, offset, _whiteTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);
        // The preview rectangle is kept equal to the measured size, so the content snapshot always
        // fills the whole view.
        _previewBitmapRect.set(0, 0, _width, _height);
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // The bitmap takes its size from _maxDimension, not the width and height arguments, so
        // setMaxSize must be called before content mode draws. RGB_565 stores no alpha.
        Bitmap b = Bitmap.createBitmap(_maxDimension.width, _maxDimension.height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        // Returning null means this view handles no gestures itself.
        return null;
    }

    public void setOperation(Operation<OperationProgress> operation) {
        // Setting the same operation again does nothing, which avoids adding the handler twice.
        if ( _operation != operation ) {
            if ( _operation != null ) {
                _operation.getProgressSignal().remove(_progressChangeHandler);
            }

            _operation = operation;

            if ( _operation != null ) {
                _operation.getProgressSignal().add(_progressChangeHandler);
            }

            // Dispatching right away refreshes the percent for the new operation, or resets it to
            // 0 when the operation is null.
            _progressChangeHandler.onDispatch(_operation);
        }
    }

    /**
     * The downloaded flag wins and gives GREEN. Otherwise the operation's state picks the color:
     * failed or cancelled gives RED, completed GREEN, active or initialized BLUE, and paused
     * YELLOW. Any other state, or no operation, stays DEFAULT.
     */
    private int getColor(PeekabooInfo info) {
        int color;

        if (info.downloaded) {
            color = GREEN;
        } else {
            color = DEFAULT;
        }

        if ((!info.downloaded) && (info.operation != null)) {
            switch (info.operation.getState()) {
                case FAILED:
                case CANCELLED:
                    color = RED;
                    break;
                case COMPLETED:
                    color = GREEN;
                    break;
                case ACTIVE:
                case INITIALIZED:
                    color = BLUE;
                    break;
                case PAUSED:
                    color = YELLOW;
                    break;
            }
        }

        return color;
    }
}
