package p.haeg.ads;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

public class FileUtils {

    /**
     * Writes a file.
     *
     * @param dir      - destination directory
     * @param content  - contents of a file
     * @param fileName - name of a file.
     * @return true if writing was successful.
     */
    public static boolean writeFile(@NonNull String dir, @NonNull String content, @NonNull String fileName) {
        boolean result = true;
        try {
            File file = new File(ensureDir(dir), fileName);
            Writer fileWriter = new FileWriter(file);
            fileWriter.write(content);
            // The writer is closed only on success. If write throws, it stays open until it is
            // collected.
            fileWriter.close();
        } catch (IOException e) {
            ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
            result = false;
        }
        return result;
    }

    /**
     * Reads a file.
     *
     * @param file - path of a file.
     * @return contents of a file.
     */
    public static @NonNull String readFile(@NonNull String file) throws Exception {
        File f = new File(file);
        FileInputStream is = new FileInputStream(f);
        String content = readStream(is);
        // The stream is left unclosed if reading throws.
        is.close();
        return content;
    }

    public static File ensureDir(@NonNull String path) {
        File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is not checked, so a failure only shows up later when the file
            // is opened.
            file.mkdirs();
        }
        return file;
    }

    /**
     * Reads the stream.
     *
     * @param input - file stream.
     * @return contents of a file.
     */
    public static @NonNull String readStream(@NonNull InputStream input) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // A newline is added after every line, including the last one, so the result ends with
            // "\n" for any input that is not empty.
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
}
