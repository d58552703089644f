// Stand-in for the Facebook SDK's SharePhotoContent.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;
    private final ShareHashtag hashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag hashtag) {
        this.photos = photos;
        this.hashtag = hashtag;
    }

    @Override
    public Bundle toParameters() {
        Bundle params = new Bundle();
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (SharePhoto photo : photos) {
            bitmaps.add(photo.getBitmap());
        }
        params.putParcelableArrayList("photos", bitmaps);
        params.putString("hashtag", hashtag == null ? null : hashtag.getHashtag());
        return params;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();
        private ShareHashtag hashtag;

        /**
         * This stub adds a null photo to the list as is, unlike the Facebook SDK, whose builder
         * skips null photos.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag tag) {
            hashtag = tag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos), hashtag);
        }
    }
}
