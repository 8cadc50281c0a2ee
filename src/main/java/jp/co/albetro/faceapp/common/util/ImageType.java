/*
 * Tells a JPEG file by its first three bytes, FF D8 FF, returning Format.JPEG on a match and null
 * for anything else.
 */
package jp.co.albetro.faceapp.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageType {

    public enum Format {
        JPEG
    }

    /**
     * ファイルの先頭バイトから画像形式を判定する(判定できない場合はnull)
     */
    public static Format getFormat(File file) throws IOException {
        byte[] header = new byte[3];
        try (FileInputStream fis = new FileInputStream(file)) {
            // A file shorter than three bytes reads fewer bytes or -1 and so yields null, while a
            // missing file throws from the stream constructor instead.
            if (fis.read(header) == 3 && header[0] == (byte) 0xFF && header[1] == (byte) 0xD8
                    && header[2] == (byte) 0xFF) {
                return Format.JPEG;
            }
        }
        return null;
    }
}
