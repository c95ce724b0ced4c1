/*
 * Renders one page of a PDF asset into a reference-counted bitmap. Setters such as
 * setScalingFactor, setViewport and the justification and window-size setters store state.
 * render() copies that state into a PdfPageBitmapRequest, along with a source rectangle from
 * calculateSrcRect. It then passes the request to one of two backends chosen by
 * PdfUtils.enableMuPDF: a synchronous call, or an asynchronous call whose result arrives through a
 * PdfDocumentAdviseSink while the rendering thread waits with a timeout. Both backends open a
 * PdfDocument and cache it in _pdfDoc, where it stays across renders until unload() releases it.
 */
package com.cytaza.android2.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.HorizontalJustification;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.ScalingBehavior;
import com.cytaza.android2.articlemodel.VerticalJustification;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.BitmapFactory;
import com.cytaza.android2.image.RefCountedBitmap;
import com.cytaza.android2.image.RefCountedPdfBitmap;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.pdf.PdfDocument;
import com.cytaza.android2.pdf.PdfManager;
import com.cytaza.android2.pdf.PdfPageBitmapRequest;
import com.cytaza.android2.pdf.PdfPageBitmapResponse;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.PdfUtils;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskScheduler;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class PdfAssetRenderer extends AbstractRenderer{

    final FileUtils _fileUtils;

    ThreadUtils _threadUtils;
    BitmapFactory _bitmapFactory;

    private final PdfAsset _asset;
    private PdfManager _pdfManager = null;
    /**
     * Upper bound for the anchor scaling factor of non-scalable renderers, computed once from the
     * asset; setScalingFactor applies it.
     */
    private final float _maxAnchorScalingFactor;

    private boolean _isOverlay = false;
    private boolean _isViewportScalable = false;
    private float _scalingFactor = 1f;
    private float _anchorScalingFactor = 1f;
    /**
     * Viewport used by the previous render(). It stays empty until a render runs with a non-empty
     * viewport, and render() compares against it to refuse viewport changes on non-scalable
     * renderers.
     */
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();
    private Dimension _contentDeclaredSize = null;
    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;
    /**
     * Sink of the asynchronous render in progress. It is kept in a field so that unload(), called
     * from the timeout path, can detach it from _pdfDoc.
     */
    private PdfDocumentAdviseSink _sink = null;

    /**
     * Created and opened by the first render and reused by later ones. unload() releases it and
     * sets it to null, so the next render creates a new document for the file.
     */
    private PdfDocument _pdfDoc = null;

    /**
     * The article is checked for null but not stored.
     */
    public PdfAssetRenderer(Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> executor, PdfManager pdfManager, boolean isViewportScalable, ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils){
        super(executor);

        if( null == article ) {
            throw new IllegalArgumentException("Article is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(_asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        // Check if we are on the main thread.
        if( _threadUtils.isMainThread() ) {
            // we should never render on the main thread!
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // A non-scalable renderer draws a fixed region. Once a render has used a non-empty
        // viewport, a later render with a different viewport is refused. Scalable renderers may
        // change the viewport between renders.
        if( !_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable ) {
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }

        // update viewport.
        _prevViewportRect.set(_viewportRect);
        // normalize the file path.
        final String pdfFilePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // The asset's pageIndex is one-based and the request's pageNum is zero-based. For example,
        // pageIndex 3 gives page 2, and pageIndex 0 or a negative index clamps to page 0.
        final int pageNum = Math.max(_asset.pageIndex - 1, 0);

        // setup request
        final PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = pdfFilePath;
        request.pageNum = pageNum;
        request.zoomLevel = _scalingFactor;
        request.anchorZoomLevel = _anchorScalingFactor;

        request.scalingBehavior = _scalingBehavior;
        // Recomputed on each render because it depends on the current scaling factor, viewport,
        // window size, justification and overlay state.
        request.srcRect = calculateSrcRect();
        request.declaredSize =_contentDeclaredSize;
        request.viewportRect = _viewportRect;
        request.windowSize = _windowSize;
        request.horizontalJustification = _horizontalJustification;
        request.verticalJustification = _verticalJustification;
        request.isOverlay = _isOverlay;

        // render.
        RefCountedPdfBitmap refPdfBitmap = null;
        // Whichever backend is chosen, its status code decides below whether render() returns a
        // bitmap or throws.
        final PdfPageBitmapResponse response =
                PdfUtils.enableMuPDF
                ? getPageBitmapViaMuPDF(request)
                : getPageBitmapViaTetra(request);
        if(response != null) {
            // status codes: 0 ok, 1 failed, 5 timed out, 6 aborted, 7 out of memory
            if (response.status == 7) {
                // Status 7 becomes OutOfMemoryError and statuses 5 and 6 become
                // CancellationException. Any other nonzero status, or a status-0 response without
                // a bitmap, becomes IllegalStateException.
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 6 ||
                    response.status == 5) {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status != 0 ||
                       response.refPdfBitmap == null) {
                throw new IllegalStateException("getPageBitmap failed");
            }
            if (response.refPdfBitmap != null) {
                // Records on the bitmap the source rectangle, scaling factor and crop box it was
                // rendered with; the crop box is null on the synchronous path.
                response.refPdfBitmap.setViewport(request.srcRect);
                response.refPdfBitmap.setScalingFactor(_scalingFactor);
                response.refPdfBitmap.setCropBox(response.cropBox);
                refPdfBitmap = response.refPdfBitmap;
            }
        }
        return refPdfBitmap;
    }

    /**
     * Asynchronous backend. It attaches a fresh sink, starts getPageBitmapAsync and blocks on the
     * sink's signal object until the sink sets a status, the thread is interrupted, or 15 seconds
     * pass. Interruption cancels the library request and reports status 6. A timeout, or status 7
     * from the library, closes and unloads the document so the next render starts with a new one.
     */
    private PdfPageBitmapResponse getPageBitmapViaTetra( PdfPageBitmapRequest request ) {
        if( null == _pdfDoc ) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument( request.filePath );
            if( null == _pdfDoc ) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // signal.
        final Object responseReadySignal = new Object();
        // Each call waits on its own new signal object, and the sink notifies only that object.
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);
        if( !_pdfDoc.isOpened() && !_pdfDoc.open() ) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }
        final long START_TIME = System.currentTimeMillis();
        final long TIME_OUT = 15000;
        // The request starts before the lock is taken. If the sink has already delivered by then,
        // _status is no longer -1, the loop is skipped, and no notify is lost.
        _pdfDoc.getPageBitmapAsync(request);
        synchronized( responseReadySignal ) {
            // -1 means the response is still pending
            while( -1 == _sink._status ) {
                try {
                    // wait() can return on notify, on its own timeout, or spuriously, so the
                    // elapsed-time check below decides whether the request has timed out. For
                    // example, a wakeup after 3000 ms with _status still -1 gives timeSpent 3000 <
                    // 15000, and the loop waits again.
                    responseReadySignal.wait(TIME_OUT);
                } catch( InterruptedException e ) {
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", request.filePath, request.pageNum, (System.currentTimeMillis() - START_TIME));
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }
                long timeSpent = System.currentTimeMillis() - START_TIME;
                // Measured from before the request was started, so the 15000 ms limit covers the
                // whole wait, not each round.
                if( timeSpent >= TIME_OUT ) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", request.filePath, request.pageNum, timeSpent);
                    _sink._status = 5;
                }
                if (_sink._status == 5 ||
                        _sink._status == 7) {
                    // unload() also detaches the sink and sets _pdfDoc to null, so the detach
                    // after the loop is skipped on this path.
                    _pdfDoc.close();
                    unload();
                    break;
                }
            }
        }
        // detach signal.
        if( null != _pdfDoc ) {
            _pdfDoc.detachSink(_sink);
        }

        // Only status 0 with the requested page number counts as success; a result for a different
        // page is turned into status 1.
        PdfPageBitmapResponse response = new PdfPageBitmapResponse();
        response.status = _sink._status;
        if (response.status == 0) {
            if(request.pageNum != _sink._pageNum) {
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d",
                        request.filePath, request.pageNum, (System.currentTimeMillis() - START_TIME));
                response.status = 1;
            } else {
                response.pageNum = _sink._pageNum;
                if (_sink._bitmap != null) {
                    try {
                        // The sink's bitmap is copied into a reference-counted bitmap. If the copy
                        // runs out of memory, the response becomes status 7 without a bitmap.
                        // Status 0 with a null sink bitmap leaves refPdfBitmap null, which
                        // render() rejects.
                        response.refPdfBitmap =
                                _bitmapFactory.copyAndCreateRefCountedPdfBitmap(
                                        _sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError e) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        response.status = 7;
                    }
                }
            }
        }
        // The request is finished, so the field no longer refers to a sink in progress.
        _sink = null;
        return response;
    }

    /**
     * Synchronous backend: the calling thread blocks inside getPageBitmapSync. A null bitmap is
     * reported as status 6, which render() turns into CancellationException, and OutOfMemoryError
     * is reported as status 7. It opens the cached document the same way as the asynchronous path
     * but attaches no sink.
     */
    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request) {
        if( null == _pdfDoc ) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument( request.filePath );
            if( null == _pdfDoc ) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        if( !_pdfDoc.isOpened() && !_pdfDoc.open() ) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        RefCountedBitmap bitmap = null;
        PdfPageBitmapResponse response = null;
        try {
            bitmap = _pdfDoc.getPageBitmapSync(request);
            response = new PdfPageBitmapResponse();
            if (bitmap != null) {
                response.status = 0;
                // The response keeps the value returned by toPdf(), not the bitmap from
                // getPageBitmapSync.
                response.refPdfBitmap = bitmap.toPdf();
                response.cropBox = null;
            } else {
                response.refPdfBitmap = null;
                response.status = 6;
            }
        } catch (OutOfMemoryError e) {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            if (response == null) {
                response = new PdfPageBitmapResponse();
            }
            response.refPdfBitmap = null;
            response.status = 7;
        } finally {
            if (bitmap != null) {
                // The finally block runs on every path, including OutOfMemoryError from toPdf(),
                // so the synchronous result is always released here.
                bitmap.release();
            }
        }
        return response;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor( float anchorScalingFactor, float scalingFactor) {
        // Non-scalable renderers use one capped value for both factors and ignore scalingFactor.
        // For example, with a cap of 3, a request of (4, 2) stores 3 and 3. Scalable renderers
        // store both values unchanged.
        if( !_isViewportScalable ) {
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        } else {
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewport) {
        if( !_isViewportScalable ) {
            // Because this throws, non-scalable renderers keep their initial empty viewport and
            // calculateSrcRect renders the whole scaled page.
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }
        // We will ignore null or empty Rect.rect
        if( null != viewport && !viewport.isEmpty() ) {
            // Rect.set copies the coordinates, so the caller's Rect can change afterwards without
            // affecting the stored viewport.
            _viewportRect.set(viewport);
        }
    }

    /**
     * Accessor to getting the viewport rectangle.
     * @return the current viewport rectangle of the PdfAssetRenderer.
     */
    @Override
    public Rect getViewport() {
        // Returns the internal Rect itself, so a caller that changes it alters the viewport used
        // by the next render.
        return _viewportRect;
    }

    @Override
    public void setContentDeclaredSize(Dimension contentDeclaredSize) {
        _contentDeclaredSize = contentDeclaredSize;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
        // Any viewport that sets a scaling behavior is by definition an overlay viewport.
        _isOverlay = true;
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize){
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    @Override
    public void unload() {
        // Does nothing when no document is held, so repeated calls only release once. The next
        // render reopens the file.
        if( null != _pdfDoc ) {
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    /**
     * Starts from the whole page at the current scale and clips it to the viewport. For example, a
     * 400x300 asset at factor 2 gives (0,0,800,600); with viewport (100,100,500,500), intersect
     * yields (100,100,500,500). A viewport that does not overlap leaves the full rectangle,
     * because Rect.intersect changes nothing when there is no overlap.
     */
    private Rect calculateSrcRect(){
        final int srcRectWidth = Math.round(_asset.size.width * _scalingFactor);
        final int srcRectHeight = Math.round(_asset.size.height * _scalingFactor);
        Rect srcRect = new Rect(0, 0, srcRectWidth, srcRectHeight);

        if(_isOverlay){
            // For an overlay, PdfUtils computes the rectangle from window size, scaling behavior
            // and justification, replacing the full-page rectangle built above.
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize, _asset.size, _viewportRect,
                                                                        _scalingBehavior, _scalingFactor,
                                                                        _verticalJustification, _horizontalJustification);
        }
        else if( null != _viewportRect && !_viewportRect.isEmpty() ) {
            // We want the render sources rectangle to be clipped to the viewport rectangle
            srcRect.intersect(_viewportRect);
        }

        // A null window size or viewport is logged as zeros.
        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
                _windowSize != null ? _windowSize.width : 0, _windowSize != null ? _windowSize.height : 0,
                _viewportRect != null ? _viewportRect.left : 0, _viewportRect != null ? _viewportRect.top : 0,
                _viewportRect != null ? _viewportRect.right : 0, _viewportRect != null ? _viewportRect.bottom : 0);

        return srcRect;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }

    /**
     * Receives the library's callback for one asynchronous request. Its public fields are read by
     * getPageBitmapViaTetra after the wait loop ends.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        /**
         * -1 means no result has been delivered yet. getPageBitmapViaTetra also writes 5 or 6 here
         * itself on timeout or interruption.
         */
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;
        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(final Object responseReadySignal) {
            _responseReadySignal = responseReadySignal;
        }

        @Override
        public void onPageBitmapReady(int status,int pageNum, Bitmap bitmap, Rect cropBox) {
            // All fields are written under the lock, so the single waiter in getPageBitmapViaTetra,
            // which checks _status under it, sees them all once _status is set.
            synchronized(_responseReadySignal) {
                _status = status;
                _pageNum = pageNum;
                _cropBox = cropBox;
                _bitmap = bitmap;
                _responseReadySignal.notify();
            }
        }
    }
}
