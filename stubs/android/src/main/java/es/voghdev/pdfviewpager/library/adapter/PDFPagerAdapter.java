// Stand-in for the PdfViewPager library, which can't be had here: a PagerAdapter showing each page
// of a local PDF file, rendered with android.graphics.pdf.PdfRenderer into an ImageView. A file
// that can't be opened gives no pages; a page that can't be rendered stays blank.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import java.io.File;

public class PDFPagerAdapter extends PagerAdapter {
    private static final String TAG = "PDFPagerAdapter";
    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PDFPagerAdapter(Context context, String path) {
        this.context = context;
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "Cannot open PDF " + path, e);
            close();
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try (PdfRenderer.Page page = renderer.openPage(position)) {
            // Pages are measured in points (1/72 inch); render at twice that size.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            imageView.setImageBitmap(bitmap);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "Cannot render page " + position, e);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Releases the renderer and the file. */
    public void close() {
        try {
            if (renderer != null) renderer.close();
        } catch (Exception e) {
            Log.w(TAG, "Cannot close PDF renderer", e);
        }
        try {
            if (descriptor != null) descriptor.close();
        } catch (Exception e) {
            Log.w(TAG, "Cannot close PDF file", e);
        }
        renderer = null;
        descriptor = null;
    }
}
