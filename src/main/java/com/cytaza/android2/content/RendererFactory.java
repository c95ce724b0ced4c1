/*
 * Builds renderers for article assets and owns the two task schedulers they run on. Both
 * schedulers are created over the same BackgroundExecutor: one is shared by all PDF renderers and
 * the other by all raster renderers. rendererForAsset picks the renderer type from the asset's
 * runtime class, while rendererForPdfAsset always builds a PDF renderer with the caller's scalable
 * flag. releaseResources cancels work on both schedulers and then queues a release of the PDF
 * library on the PDF scheduler, the same one PDF renders use.
 */
package com.cytaza.android2.content;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.image.BitmapFactory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.pdf.PdfLibrary;
import com.cytaza.android2.pdf.PdfManager;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskScheduler;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

// supply scalable/non-scalable renderers for different types of assets.
/** Creates renderers for assets and releases the PDF library's resources. */
@Singleton
public class RendererFactory {

    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;

    @Inject PdfManager _pdfManager;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;

    @Inject
    public RendererFactory( BackgroundExecutor executor ) {

        _executor = executor;
        // Every renderer this factory creates receives one of these two schedulers rather than a
        // scheduler of its own.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }

    // create a renderer for an asset
    public AbstractRenderer rendererForAsset(Article article, Asset asset) {

        AbstractRenderer renderer = null;

        if( asset instanceof PdfAsset ) {
            PdfAsset pdfAsset = (PdfAsset)asset;
            // Renderers made here are never viewport scalable: setViewport throws on them and
            // their anchor scaling factor is capped.
            renderer = new PdfAssetRenderer( article, pdfAsset, _pdfScheduler, _pdfManager, false, _threadUtils, _bitmapFactory, _fileUtils);
            // The declared size is the asset's size
            renderer.setContentDeclaredSize(asset.size);
        }
        else if( asset instanceof RasterAsset ) {
            renderer = new RasterAssetRenderer( (RasterAsset)asset, _rasterScheduler, _bitmapFactory);
        }
        else {
            // Only PDF and raster assets are accepted; any other asset type throws.
            throw new IllegalArgumentException( "Invalid asset type: " + asset.getClass().getName() );
        }
        return renderer;
    }

    // create a renderer for a PdfAsset
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset asset, boolean overlay, boolean scalable) {

        AbstractRenderer renderer;

        // scalable decides whether the renderer accepts viewports and uncapped scaling factors.
        renderer = new PdfAssetRenderer(article, asset, _pdfScheduler, _pdfManager, scalable, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(asset.size);
        return renderer;
    }

    public void releaseResources() {
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();
        // schedule a PDFLibrary.releaseResource.
        final ListenableFutureTask<Boolean> task = ListenableFutureTask.create( newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()) );
        // The release runs as a task on the PDF scheduler after cancelAll has been issued to both
        // schedulers.
        _pdfScheduler.schedule(task, null);
    }
    /**
     * Wraps PdfLibrary.releaseResources in a Callable so it can be queued as a
     * ListenableFutureTask; the true result only marks that the call completed.
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable( final PdfLibrary pdfLib ) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                pdfLib.releaseResources();
                return true;
            }
        };
    }

}
