/*
 * Fetches and decodes a bitmap on a background thread from params[0], a URL string, then sets it
 * on params[1], an ImageView, back on the main thread.
 */
package com.synofen.Con8BallComp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * execute(String url, ImageView im): downloads the image at url and shows it on im.
 */
public class ImageUrl extends AsyncTask<Object, Void, Bitmap> {

    ImageView im;

    @Override
    protected Bitmap doInBackground(Object... params) {
        im = (ImageView) params[1];
        try (InputStream in = new URL((String) params[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure gives null, which onPostExecute still passes on, leaving no bitmap on
            // the view.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        im.setImageBitmap(bitmap);
    }
}
