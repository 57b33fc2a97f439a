// Stand-in for the PdfViewPager library, which can't be had here: a ViewPager that, when built
// with a URL, downloads that file over HttpURLConnection on a background thread into the cache
// dir (named after the URL's last path segment) and reports progress, success or failure to the
// listener on the main thread. Showing the pages is left to a PDFPagerAdapter set by the caller.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePDFViewPager extends ViewPager {
    private final Handler main = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        download(context, url, listener);
    }

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void download(Context context, final String url, final DownloadFile.Listener listener) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        final File destination = new File(context.getCacheDir(), name == null || name.isEmpty() ? "download.pdf" : name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, destination, listener);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, destination.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }, "RemotePDFViewPager-download").start();
    }

    private void fetch(String url, File destination, final DownloadFile.Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            final int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[16 * 1024];
                int done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = done;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(progress, total);
                        }
                    });
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
