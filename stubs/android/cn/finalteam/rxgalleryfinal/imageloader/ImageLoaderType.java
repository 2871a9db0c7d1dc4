// Stand-in for the RxGalleryFinal picker's image loader choice, written for this project from its callers.
package cn.finalteam.rxgalleryfinal.imageloader;

/**
 * The image loader for the picker's thumbnails.
 */
public enum ImageLoaderType {
    GLIDE
}
