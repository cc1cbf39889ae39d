/*
 * The settings of the IRC login window. The defaults ship as IrcCore.properties beside this class;
 * values set by the window are saved to the user's file (normevio.properties in user.home) and read
 * from there first next time.
 * getTakeLogoImage gives the window icon, a blank placeholder.
 */
package jp.normevio;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class IrcCore {

    private static Properties props = null;

    private static File getFile() {
        return new File(System.getProperty("user.home"), "normevio.properties");
    }

    private static synchronized Properties getProps() {
        if (props == null) {
            Properties defaults = new Properties();
            try (InputStream in = IrcCore.class.getResourceAsStream("IrcCore.properties")) {
                if (in != null) {
                    defaults.load(in);
                }
            } catch (Exception e) {
            }
            props = new Properties(defaults);
            File file = getFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                } catch (Exception e) {
                }
            }
        }
        return props;
    }

    static String getValues(String strKey) {
        return getProps().getProperty(strKey);
    }

    static synchronized void setValues(String strKey, String strValue) {
        getProps().setProperty(strKey, strValue);
        try (OutputStream out = new FileOutputStream(getFile())) {
            props.store(out, "normevio");
        } catch (Exception e) {
            jp.brisarex.LogPrint.setLogPrint("jp.normevio.IrcCore", e, "W");
        }
    }

    static Image getTakeLogoImage() {
        return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    }
}
