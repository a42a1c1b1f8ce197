/*
 * Builds a zip archive on disk. open creates the stream, writeDirectory and writeTextFile each add
 * an entry, and close finishes the file. Each method reports failure by returning false rather
 * than throwing.
 */
package com.lanvetix.platform;

import com.lanvetix.q.export.ZipWriter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PZipWriter extends ZipWriter
{
    public boolean open(String filename)
    {
        try
        {
            z_ = new ZipOutputStream(new FileOutputStream(filename));
        }
        catch (Exception e)
        {
            z_ = null;
            return false;
        }
        return true;
    }

    public boolean writeDirectory(String dir)
    {
        try
        {
            z_.putNextEntry(new ZipEntry(dir+"/"));
        }
        catch (Exception e)
        {
            // After any failure z_ is null. Every later call then hits a NullPointerException
            // inside its try block and returns false until open succeeds again.
            try { z_.close(); } catch (Exception e2) { }
            z_ = null;
            return false;
        }
        return true;
    }

    public boolean writeTextFile(String filename, String text)
    {
        try
        {
            z_.putNextEntry(new ZipEntry(filename));
            // The wrapper is flushed but not closed, because closing it would close z_ and end the
            // archive. The text goes UTF-8 encoded into the entry just opened.
            BufferedWriter z = new BufferedWriter(new OutputStreamWriter(z_, "UTF8"));
            z.write(text);
            z.flush();
        }
        catch (Exception e)
        {
            try { z_.close(); } catch (Exception e2) { }
            z_ = null;
            return false;
        }
        return true;
    }

    public boolean close()
    {
        try
        {
            z_.close();
            z_ = null;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    private ZipOutputStream z_;
}
