/*
 * The class loader shared by the unit jars of one Jp-Unit-Group; setURL adds a further jar.
 */
package jp.brisarex;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * グループ用Unitローダー
 */
public class URLUnitLoader extends URLClassLoader {

	public URLUnitLoader(URL[] urls) {
		super(urls);
	}

	public void setURL(URL url) {
		addURL(url);
	}
}
