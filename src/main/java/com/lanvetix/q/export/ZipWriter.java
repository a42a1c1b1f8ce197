/*
 * Abstract zip output for the exporter; getPlatformInstance returns a new PZipWriter on every
 * call, and each operation reports success as a boolean.
 */
package com.lanvetix.q.export;

import com.lanvetix.platform.PZipWriter;
import com.lanvetix.q.QObject;

public abstract class ZipWriter extends QObject {
    
    public static ZipWriter getPlatformInstance() {
        return new PZipWriter();
    }
    
    public abstract boolean open(String path);
    public abstract boolean writeDirectory(String name);
    public abstract boolean writeTextFile(String name, String contents);
    public abstract boolean close();
}
