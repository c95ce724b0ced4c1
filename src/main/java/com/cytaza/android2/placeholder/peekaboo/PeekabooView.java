package com.cytaza.android2.placeholder.peekaboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.collectionview.controller.ArticleViewController;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.signal.Signal;

public class PeekabooView extends View implements HasOnGestureListener {

    private int _height;
    private int _width;
    private OnGestureListener _gestureListener;

    /**
     * Every tint is half transparent (alpha 128); DEFAULT is a dark grey wash for tiles with no
     * info or no known download state.
     */
    public static final int DEFAULT = Color.argb(128, 0, 0, 0);
    public static final int GREEN = Color.argb(128, 0, 255, 0);
    public static final int BLUE = Color.argb(128, 0, 0, 255);
    public static final int RED = Color.argb(128, 255, 0, 0);
    public static final int YELLOW = Color.argb(128, 255, 255, 0);
    
    private PeekabooInfo _info;
    private String _header = "";
	private Operation<OperationProgress> _operation;
	/**
	 * Runs on every progress signal of the current operation, and setOperation also calls it
	 * directly to reset the value on a switch.
	 */
	private Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
		@Override
		public void onDispatch(Operation<OperationProgress> operation) {
			// The fraction is scaled to 0..100; no operation or no progress counts as 0.
			final OperationProgress progress = operation == null ? null : operation.getProgress();
			// For example, a progress of 0.456 becomes 45.6 and rounds to 46.
			_downloadProgress = progress == null ? 0 : (int) Math.round(progress.getProgressPercent() * 100);
			// postInvalidate only queues the redraw, so the handler can run off the UI thread.
			postInvalidate();
		}
	};
	private int _downloadProgress;
    /**
     * When true, onDraw draws a snapshot of the controller's view instead of the text panel.
     */
    private boolean bShowContent;
	private Dimension _maxDimension;

    public PeekabooView(Context context) {
        super(context);
    }

    /**
     * The snapshot bitmap takes this size, so it must be set before a snapshot draw.
     */
    public void setMaxSize(Dimension maxDimension) {
    	_maxDimension = maxDimension;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	int offset = 0;
        String buf;
        
        // Without info or a controller, only the DEFAULT wash and the header are drawn.
        if(_info != null && _info.viewController != null)
        {
            if (bShowContent)
            {
                // With a null source rect the whole bitmap is stretched into the measured bounds,
                // so a 1024x768 snapshot is squeezed into a 198x200 tile.
                Bitmap bitmap = loadBitmapFromView(_info.viewController.getView(), _width, _height); 
        	    canvas.drawBitmap(bitmap, null, new Rect(0, 0, _width, _height), null);
            } 
            else
            {
                int backgdColor = getColor(_info);

                if (_info.viewController instanceof ArticleViewController)
                {
                	ArticleViewController avController = (ArticleViewController)_info.viewController;

                	// Assumes that an article controller's content element is an Article.
                	Article article = (Article)avController.getCollectionElement().getContentElement();
                	int articleIndex = avController.getCollectionElement().getIndex();
                   	boolean isLegacy = article.isLegacyFolioFormat();
            		String storageID = article.getLocalStorageId();
                	int numTiles;
            		if (article.getTiles() != null)
            		{
                		numTiles = article.getTiles().size();
            		}
            		else
            		{
            			numTiles = 0;
            		}
                	
	            	
	            	// Each line is drawn at x = 10, with its baseline 30 px below the previous
	            	// one, so the header sits at 30 and the ninth line at 270.
	            	canvas.drawColor(backgdColor);
	            	Paint paint = new Paint();
	            	paint.setTextSize(20);
	            	paint.setColor(Color.WHITE);
	            	offset += 30; canvas.drawText(_header, 10, offset, paint);
	            	buf = "isLegacy: " + (isLegacy ? "1" : "0"); offset += 30; canvas.drawText(buf, 10, offset, paint);
	            	// Only the first eight characters of the storage ID are shown.
	            	buf = "storageID: " + (storageID != null ? storageID.substring(0, 8) : "N/A");  offset += 30; canvas.drawText(buf, 10, offset, paint);
	            	buf = "index: " + Integer.toString(articleIndex) + " / " + Integer.toString(_info.currentCollectionSize);  offset += 30; canvas.drawText(buf, 10, offset, paint);
	            	buf = "numTiles: " + Integer.toString(numTiles);  offset += 30; canvas.drawText(buf, 10, offset, paint);
	            	buf = "lifecycleState: " + (_info.state != null ? _info.state.toString() : "N/A");  offset += 30; canvas.drawText(buf, 10, offset, paint);

	                // Show Downloader info
	            	buf = "accessState: " + article.getAccessState();  offset += 30; canvas.drawText(buf, 10, offset, paint);
	            	// On a green tile the download is finished, so 100 is shown whatever progress
	            	// was last reported.
	            	buf = "DL_Progress: " + Integer.toString(backgdColor == GREEN ? 100 : _downloadProgress);  offset += 30; canvas.drawText(buf, 10, offset, paint);
	            	
	                // Show Operations info
	                if (_info.operation == null)
	                {
		                // Without an operation, the state comes only from the downloaded flag.
		                buf = "DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN");  offset += 30; canvas.drawText(buf, 10, offset, paint);
	                }
	                else
	                {
	                    buf = "DL_State: " + _info.operation.getState().toString();  offset += 30; canvas.drawText(buf, 10, offset, paint);
	                }
	                if (backgdColor == GREEN)
	                {
		            	// The duration is printed only on green tiles, and 0 prints as N/A.
		            	buf = "DL_Dur: " + (_info.downloadDuration == 0 ? "N/A" : Long.toString(_info.downloadDuration)); offset += 30; canvas.drawText(buf, 10, offset, paint);
	                }
            	}
            	else 
            	{
	            	// Other controller types get a shorter panel with only the header, download
	            	// state and duration.
	            	canvas.drawColor(backgdColor);
	            	Paint paint = new Paint();
	            	paint.setTextSize(20);
	            	paint.setColor(Color.WHITE);
	                offset += 30; canvas.drawText(_header, 10, offset, paint);
	               
	                // Show Downloader info
	                if (_info.operation == null)
	                {
		                buf = "DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN");  offset += 30; canvas.drawText(buf, 10, offset, paint);
	                }
	                else
	                {
	                    buf = "DL_State: " + _info.operation.getState().toString();  offset += 30; canvas.drawText(buf, 10, offset, paint);
	                }
	                if (backgdColor == GREEN)
	                {
		            	buf = "DL_Dur: " + (_info.downloadDuration == 0 ? "N/A" : Long.toString(_info.downloadDuration)); offset += 30; canvas.drawText(buf, 10, offset, paint);
	                }
            	}
            }
        }
        else
        {
        	canvas.drawColor(DEFAULT);
        	Paint paint = new Paint();
        	paint.setTextSize(20);
        	paint.setColor(Color.WHITE);
            offset += 30; canvas.drawText(_header, 10, offset, paint);
        }
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the measured size, and the spec sizes are kept for the snapshot
        // bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // The bitmap is sized from _maxDimension; RGB_565 uses 2 bytes per pixel and has no alpha,
        // so 1024x768 takes about 1.5 MB.
        Bitmap b = Bitmap.createBitmap( _maxDimension.width, _maxDimension.height, Bitmap.Config.RGB_565);   
        Canvas c = new Canvas(b);
        // The view draws itself at its own size into the bitmap, and onDraw then scales the
        // result.
        v.draw(c); 
        return b;
    }
    
    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    
    /**
     * Does nothing for the same instance. Otherwise it moves the handler from the old operation's
     * signal to the new one, so that only the current operation updates this tile, then dispatches
     * once so that a null operation resets progress to 0.
     */
    public void setOperation(Operation<OperationProgress> operation) {
  
    	if (_operation != operation) {
   	            	
            if (_operation != null) {
                _operation.getProgressSignal().remove(_progressChangeHandler);
            }
        	
        	_operation = operation;

        	if (_operation != null)
            {
            	 _operation.getProgressSignal().add(_progressChangeHandler);
            }
        	
            _progressChangeHandler.onDispatch(_operation);
        }
    }
    
    /**
     * The downloaded flag wins and gives GREEN. Otherwise the operation state decides: INITIALIZED
     * or ACTIVE gives blue, PAUSED yellow, CANCELLED or FAILED red, and COMPLETED green. No
     * operation, or any other state, gives DEFAULT.
     */
    private int getColor(PeekabooInfo info)
    {
    	int color;
    	color = info.downloaded ? GREEN : DEFAULT; 
    	if (!info.downloaded) {
            if (info.operation != null) {
                switch (info.operation.getState()) {
                    case INITIALIZED:
                    case ACTIVE:
                        color = BLUE;
                        break;
                    case PAUSED:
                        color = YELLOW;
                        break;
                    case CANCELLED:
                    case FAILED:
                        color = RED;
                        break;
                    case COMPLETED:
                        color = GREEN;
                        break;
                }
            }
        }
    	return color;
    }
    
    
}
