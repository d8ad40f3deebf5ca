package com.welneria.framework.resources;

import java.net.URL;

/**
 * A named set of images: resolve gives the location of an image by its file name, or null.
 */
public interface ImageBundle {
    String getBundleName();

    URL resolve(String fileName);
}
