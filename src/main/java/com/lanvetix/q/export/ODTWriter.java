/*
 * Assembles an OpenDocument text package inside a zip archive while keeping its manifest in
 * memory. The constructor opens the archive and starts the manifest. writeMathFolder and
 * writeXMLFile each add an entry to the manifest as content is stored. close appends the manifest
 * under META-INF as the last archive entry. A failed XML write drops the zip writer, after which
 * later XML writes are skipped and close returns false.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class ODTWriter extends Maker {
    
    private String manifestHeader_;
    private String xmlMediaType_;
    private String entryStart_;
    private String fullPathStart_;
    private String entryEnd_;
    
    private ZipWriter zipWriter_;
    private StringWriter manifest_;
    /**
     * Counts the formula folders created so far; it only ever increases, so folder names are not
     * repeated within one archive.
     */
    private int objectCounter_;
    
    ODTWriter(String path) {
        manifestHeader_ = "<manifest:manifest xmlns:manifest=" + mkrQQ_ + "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" + mkrQQ_ + "><manifest:file-entry manifest:media-type=" + mkrQQ_
            + "application/vnd.oasis.opendocument.text" + mkrQQ_ + " manifest:version=" + mkrQQ_ + "1.2" + mkrQQ_ + " manifest:full-path=" + mkrQQ_ + "/" + mkrQQ_ + "/>";
        xmlMediaType_ = "text/xml";
        entryStart_ = " <manifest:file-entry manifest:media-type=" + mkrQQ_;
        fullPathStart_ = mkrQQ_ + " manifest:full-path=" + mkrQQ_;
        entryEnd_ = mkrQQ_ + "/>";
        zipWriter_ = ZipWriter.getPlatformInstance();
        manifest_ = StringWriter.getPlatformInstance();
        manifest_.append(mkrXML_HEADER_);
        manifest_.append(manifestHeader_);
        zipWriter_.open(path);
    }
    
    String writeMathFolder() {
        // The counter is incremented before use, so the first call builds its name from 1 and each
        // later call uses the next number.
        String mathFolderName = "Object" + StringUtils.convertToString(++objectCounter_);
        if(zipWriter_ != null) {
            zipWriter_.writeDirectory(mathFolderName + "/");
        }
        manifest_.append(" <manifest:file-entry manifest:media-type=" + mkrQQ_ + "application/vnd.oasis.opendocument.formula" + mkrQQ_ + " manifest:version=" + mkrQQ_ + "1.2" + mkrQQ_ + " manifest:full-path=" + mkrQQ_ + mathFolderName + "/" + mkrQQ_ + "/>");
        return mathFolderName;
    }
    
    void writeXMLFile(String path, String content) {
        if(zipWriter_ == null) {
            return;
        }
        manifest_.append(entryStart_ + xmlMediaType_ + fullPathStart_ + path + entryEnd_);
        // Once a write fails the writer is discarded, so the whole package is treated as failed
        // from then on.
        if(!zipWriter_.writeTextFile(path, content)) {
            zipWriter_ = null;
        }
    }
    
    boolean close() {
        if(zipWriter_ == null) {
            return false;
        }
        manifest_.append("</manifest:manifest>");
        zipWriter_.writeDirectory("META-INF");
        zipWriter_.writeTextFile("META-INF/manifest.xml", manifest_.getString());
        return zipWriter_.close();
    }
}
