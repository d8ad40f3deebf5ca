/*
 * Looks up named icons through a caller-supplied resolver and writes them into HTML exports. load
 * resolves the name to a URL and, on a scaled display, also tries an "@2x" variant, returning a
 * RetinaIcon built from it and the plain icon when it exists. The stored name and URL are then
 * used by export and toStandardIcon.
 */
package com.welneria.framework.gui;

import com.welneria.framework.export.Exportable;
import com.welneria.framework.util.HtmlExport;

import java.awt.Toolkit;
import java.io.File;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon that has a name and is loaded through a resolver; on scaled displays an
 * "@2x" variant is used when one is available.
 */
public class ScalableIcon extends ImageIcon implements Exportable {
    public static ScalableIcon load(String name, UrlResolver resolver) {
        URL url = resolver.resolveUrl(name);
        if (url != null) {
            ScalableIcon base = new ScalableIcon(url, name);

            if (SwingStyles.isScaledDisplay()) {
                int index = name.toLowerCase().lastIndexOf('.');
                if (index > -1) {
                    String retinaName = name.substring(0, index) + "@2x" + name.substring(index);
                    URL retinaUrl = resolver.resolveUrl(retinaName);
                    if (retinaUrl != null) {
                        return new RetinaIcon(retinaUrl, name, base);
                    }
                }
            }

            return base;
        }
        // Returns null when the resolver cannot find the name.
        return null;
    }

    private URL url;
    private String name;

    ScalableIcon(URL url, String name) {
        super(url);
        this.url = url;
        this.name = name;
    }

    @Override
    public void export(PrintWriter writer, File fileDir) {
        // The image is copied by its name, not its URL, and the tag uses this icon's own width and
        // height.
        HtmlExport.copyImage(name, fileDir);
        HtmlExport.writeImageTag(writer, name, getIconWidth(), getIconHeight(), true);
    }

    public URL getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public ImageIcon toStandardIcon() {
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
    }

	public static interface UrlResolver {
		URL resolveUrl(String name);
	}
}
