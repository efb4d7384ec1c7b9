// Stand-in for the missing parts of the prirara social module, which no registry serves: what is
// shared. (null, null, null, bitmap) is an image; (link, title, description, bitmap or image path
// or URL) is a web page with its thumbnail.
package com.prirara.social;

import android.graphics.Bitmap;

public class ShareContent {
    public String url;
    public String title;
    public String description;
    /**
     * Local path or http URL; an http URL is downloaded into thumb before sharing.
     */
    public String imagePath;
    public Bitmap thumb;
    public boolean isEmoji;

    public ShareContent(String url, String title, String description, Bitmap thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public ShareContent(String url, String title, String description, String imagePath) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
    }

    /**
     * Frees the thumbnail once it has been handed over.
     */
    public void release() {
        if (thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
        }
        thumb = null;
    }
}
