// Stand-in for the PdfViewPager library, which can't be had here: the listener a remote PDF
// download reports to (on the main thread).
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
