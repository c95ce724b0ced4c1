// Stand-in for the outside PDF renderer (MuPDF engine), which no registry serves: opens the file, counts its pages and paints page patches.
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page count comes from the platform's PdfRenderer when it works here, else from a scan of the
 * file's page objects. drawPage fills the patch with a plain page colour and, when the platform
 * renderer is open, draws the page over it.
 */
public class MuPDFCore {
    private static final int PAGE_COLOR = 0xFFFFFFFF;
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final RandomAccessFile _file;
    private PdfRenderer _renderer = null;
    private final int _pageCount;

    public MuPDFCore(Context context, String filePath) throws Exception {
        _file = new RandomAccessFile(filePath, "r"); // throws FileNotFoundException on a missing file
        byte[] head = new byte[(int) Math.min(1024, _file.length())];
        _file.readFully(head);
        if (!new String(head, "ISO-8859-1").contains("%PDF-")) {
            _file.close();
            throw new IOException("Not a PDF file: " + filePath);
        }
        int count = 0;
        ParcelFileDescriptor pfd = null;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                pfd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                _renderer = new PdfRenderer(pfd);
                count = _renderer.getPageCount();
            }
        } catch (Throwable t) {
            if (_renderer == null) closeQuietly(pfd);
        }
        if (count <= 0) {
            closeQuietly(_renderer);
            _renderer = null;
        }
        _pageCount = count > 0 ? count : scanPageObjects();
    }

    public int countPages() {
        return _pageCount;
    }

    /** Paints the part of page {@code page} (scaled to pageW x pageH) at (patchX, patchY) into the patch-sized bitmap. */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, boolean isOverlay) {
        if (page < 0 || page >= _pageCount) return;
        int w = Math.min(Math.min(patchW, pageW - patchX), bm.getWidth());
        int h = Math.min(Math.min(patchH, pageH - patchY), bm.getHeight());
        if (w <= 0 || h <= 0) return;
        int[] row = new int[w];
        Arrays.fill(row, PAGE_COLOR);
        for (int y = 0; y < h; y++) bm.setPixels(row, 0, w, 0, y, w, 1);
        if (_renderer != null) {
            PdfRenderer.Page p = null;
            try {
                p = _renderer.openPage(page);
                Matrix m = new Matrix();
                m.setScale(pageW / (float) p.getWidth(), pageH / (float) p.getHeight());
                m.postTranslate(-patchX, -patchY);
                p.render(bm, null, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } catch (Throwable t) {
                // the plain page colour stays
            } finally {
                closeQuietly(p);
            }
        }
    }

    public synchronized void onDestroy() {
        closeQuietly(_renderer);
        _renderer = null;
        closeQuietly(_file);
    }

    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable t) {
            // nothing left to release
        }
    }

    /** Counts "/Type /Page" objects (not "/Pages") chunk by chunk; a match cut at a chunk end is counted in the next one. */
    private int scanPageObjects() throws IOException {
        _file.seek(0);
        byte[] chunk = new byte[1 << 20];
        String tail = "";
        int count = 0;
        while (true) {
            int n = _file.read(chunk);
            boolean eof = n <= 0;
            String text = eof ? tail : tail + new String(chunk, 0, n, "ISO-8859-1");
            Matcher m = PAGE_OBJECT.matcher(text);
            while (m.find()) {
                if (m.end() >= tail.length() && (eof || m.end() < text.length())) count++;
            }
            if (eof) return count;
            tail = text.substring(Math.max(0, text.length() - 32));
        }
    }
}
