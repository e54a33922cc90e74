/*
 * Files of downloads (Livechat attachments), in the Kotlin companion's shape its callers use:
 * FileUtil.Companion.randomFileName, downloadRoot and writeFromInputStream.
 */
package hk.com.garmerel.clubsim;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** A new name with the extension of the content type ("image/png; charset=x" gives .png). */
        public String randomFileName(String contentType) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
            return UUID.randomUUID() + (extension == null ? "" : "." + extension);
        }

        /** The public Download folder, made when missing. */
        public File downloadRoot() {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            root.mkdirs();
            return root;
        }

        public void writeFromInputStream(File file, InputStream input) throws IOException {
            try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
