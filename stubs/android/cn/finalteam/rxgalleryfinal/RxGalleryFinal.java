// Stand-in for the RxGalleryFinal image picker library, written for this project from its callers.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

/**
 * Opens MediaPickerActivity over the device's images; its OK button hands the chosen images to
 * the subscriber.
 */
public class RxGalleryFinal {
    /** Most images one multiple choice may hold. */
    private static final int MULTIPLE_MAX = 9;
    /** Subscriber of the picker opened last. */
    static RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private final Context context;
    private int maxSize = 1;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** The picker lists images only. */
    public RxGalleryFinal image() {
        return this;
    }

    /** Lets the user choose up to 9 images instead of one. */
    public RxGalleryFinal multiple() {
        maxSize = MULTIPLE_MAX;
        return this;
    }

    /** This stand-in never crops. */
    public RxGalleryFinal crop(boolean crop) {
        return this;
    }

    /** The picker's thumbnails are loaded with Glide. */
    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> resultSubscriber) {
        subscriber = resultSubscriber;
        return this;
    }

    public void openGallery() {
        Intent intent = new Intent(context, MediaPickerActivity.class).putExtra(MediaPickerActivity.EXTRA_MAX, maxSize);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
