// Stand-in for the Facebook SDK's SharePhoto: one bitmap with its caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Takes only a bitmap and caption, not the SDK's image URL or user-generated flag.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    @Override
    public String toString() {
        return "SharePhoto{caption=" + caption + ", bitmap=" + (bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight()) + "}";
    }

    public static class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
