// Stand-in for the RxGalleryFinal picker's media item, written for this project from its callers.
package cn.finalteam.rxgalleryfinal.bean;

/**
 * One chosen image file.
 */
public class MediaBean {
    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Absolute path of the image file on the device. */
    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public String toString() {
        return "MediaBean{originalPath=" + originalPath + "}";
    }
}
