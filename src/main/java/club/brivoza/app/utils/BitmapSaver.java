/*
 * Turns bitmaps into files or PNG data URIs and writes such URIs back to disk. saveBitmapToFile
 * relies on AppDirs.createDirectory for missing folders, and saveBase64Image accepts the URI form
 * that toBase64DataUri produces.
 */
package club.brivoza.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapSaver {

    public static String saveBitmapToFile(String path, boolean isDir, Bitmap bitmap) throws FileNotFoundException, IOException {

        File file;
        // When path is a folder, the file name comes from the current time as yyyyMMddHHmmss plus
        // .jpg; otherwise path is the full file name and only its parent folder is created.
        if (isDir) {
            file = new File(path);
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = formatter.format(date) + ".jpg";
            if (!file.exists()) {
                AppDirs.getInstance().createDirectory(file);
            }
            file = new File(file, fileName);
        } else {
            file = new File(path);
            if (!file.getParentFile().exists()) {
                AppDirs.getInstance().createDirectory(file.getParentFile());
            }
        }

        // Encodes as JPEG at quality 70 regardless of the path's extension, then closes the stream
        // and returns the written path.
        FileOutputStream fos = new FileOutputStream(file);
        //获取输出流
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        IoUtils.close(fos);

        return file.getPath();
    }

    public static String toBase64DataUri(Bitmap bitmap) {
        String base64DataUri = null;
        // A null bitmap or an IOException gives null; otherwise the PNG bytes are Base64-encoded
        // with the default flags, which insert line breaks, behind the PNG data URI prefix.
        if (bitmap != null){
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                byte[] bytes = out.toByteArray();
                base64DataUri = "data:image/png;base64," + Base64.encodeToString(bytes,Base64.DEFAULT);
                return base64DataUri;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return base64DataUri;
    }

    public static void saveBase64Image(Context context, String base64DataUri, String path) {
        // Only the PNG prefix is stripped; the remaining text is decoded as Base64 and written to
        // path byte for byte.
        base64DataUri = base64DataUri.replaceAll("data:image/png;base64,", "");
        File f = new File(path);
        byte[] bytes = Base64.decode(base64DataUri, Base64.DEFAULT);
        OutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(bytes);
            os.flush();
            os.close();

            // After the write, a media scanner broadcast for the file makes it visible to gallery
            // apps; any exception is printed and the method returns normally.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
