/*
 * Shows one image from a URL, downloading it when needed and keeping each downloaded bitmap in a
 * map shared by all instances of the fragment. The URL arrives in the arguments set by newInstance
 * and is read in onCreate, before onCreateView uses it. onCreateView shows a cached bitmap at
 * once, or starts a download with the progress view visible. A failed download puts the progress
 * view into its failed state, whose retry starts the download again.
 */
package no.evralia.parko.activity.imagecarousel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import no.evralia.parko.R;
import no.evralia.parko.utils.DownloadBitmapTask;
import no.evralia.parko.views.ProgressView;

/**
 * Fragment displaying an image with a {@link no.evralia.parko.views.ProgressView} on top.
 */
public class ImageFragment extends Fragment {

    private static final String EXTRA_CURRENT_URL = "EXTRA_CURRENT_URL";
    private String currentUrl;
    /**
     * Static cache keyed by URL and shared by every fragment of this class; the code here only
     * adds entries and never removes them.
     */
    private static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private ProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUrl = getArguments().getString(EXTRA_CURRENT_URL);
    }

    /**
     * Passing the URL in the arguments lets the platform recreate the fragment with the same URL.
     */
    public static ImageFragment newInstance(String currentUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle(1);
        args.putString(EXTRA_CURRENT_URL, currentUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress view starts hidden and is shown only while a download runs.
        View view = inflater.inflate(R.layout.image_fragment, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_fragment_image);
        progressView = (ProgressView) view.findViewById(R.id.image_progress_view);
        progressView.setVisibility(View.GONE);
        progressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImage(imageView);
            }
        });
        Bitmap bitmap = bitmaps.get(currentUrl);
        if (bitmap == null) {
            getImage(imageView);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        return view;
    }

    /**
     * Each call starts a new download task for currentUrl; the progress view stays in its progress
     * state until that task finishes.
     */
    private void getImage(ImageView imageView) {
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress();
        new DownloadImageTask(imageView).execute(currentUrl);
    }

    private class DownloadImageTask extends DownloadBitmapTask {
        public DownloadImageTask(ImageView imageView) {
            super(imageView);
        }

        protected void onPostExecute(Bitmap result) {
            // A null result counts as a failed download: the bitmap is neither cached nor set on
            // the image view.
            if (result == null) {
                progressView.setFailed();
            } else {
                progressView.setVisibility(View.GONE);
                // Caching before the bitmap is passed on lets a recreated page for the same URL
                // show it without downloading again.
                bitmaps.put(url, result);
                super.onPostExecute(result);
            }
        }
    }
}
