package com.lorriren.xaid.image;

/**
 * Zoomable image contract of IntensifyImageView.
 */
public interface IntensifyImage {

    /** Told the new scale after every change. */
    interface u2bd {
        void ʻ(float newScale);
    }

    void setScale(float scale);

    float getScale();

    float getMinimumScale();
}
