package no.evralia.parko.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and shows it in the given view. The result is null when
 * the download or the decoding fails, and the view is then left as it was.
 */
public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
    protected final ImageView imageView;
    protected String url;

    public DownloadBitmapTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            ParkoLog.LOG.w("Could not download " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
