/*
 * Downloads a URL into the app's internal files directory under the given file name. Any existing
 * file of that name is replaced. It returns true once the whole body has been written, and false
 * after any exception, which is only logged.
 */
package ps.bitcoinmininglite.app;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Parcer{

    public boolean downloadFile(String urlString, Context context, String filename){
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // Waits up to 5 s between reads and 10 s to connect; a timeout ends up in the catch
            // and returns false.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024*5);
            File file = context.getFilesDir();
            File outputFile = new File(file, filename);
            if(outputFile.exists()){
                // The old file is removed before any data is written, so a later failure leaves no
                // file or a partial one rather than the previous content.
                outputFile.delete();
            }
            outputFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            byte[] data = new byte[1024*5];
            int count = 0;
            // Copies in 5 KB chunks until read returns -1 at the end of the stream.
            while ((count = bufferedInputStream.read(data)) != -1){
                fileOutputStream.write(data, 0, count);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
