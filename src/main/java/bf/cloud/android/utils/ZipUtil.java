/*
 * Compresses strings or byte arrays to GZIP bytes, inflates GZIP bytes back to a string, and
 * extracts zip archives into a directory. The in-memory methods copy data through a 1024-byte
 * buffer and return null on failure. upZipFile reads a File through ZipFile and throws on error.
 * unZipAssetFile and unZip(String, String) open a ZipInputStream, make sure destPath ends with
 * "/", and hand it to unZip(ZipInputStream, String), which reports any failure as false. Both
 * extraction paths run each entry's resolved path through isInsideDir before they write it.
 */
package bf.cloud.android.utils;

import android.content.Context;

import bf.cloud.android.modules.log.BFYLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 压缩与解压工具
 * 
 */
public class ZipUtil
{
    private static final String TAG = ZipUtil.class.getSimpleName();
    /**
     * One-mebibyte copy buffer, used only by upZipFile, which allocates a new one for each entry.
     */
    private static final int BUFF_SIZE = 1024 * 1024;

    /**
     * 压缩
     */
    public static final byte[] compressToByte(String str)
    {
        // A null or empty string gives null, not a GZIP stream of no data.
        if (str == null || str.length() == 0)
        {
            return null;
        }
        byte[] compressed = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPOutputStream zout = null;
        // str.getBytes() encodes with the platform default charset, so decompress on the same
        // platform turns the bytes back into the same text.
        try
        {
            in = new ByteArrayInputStream(str.getBytes());
            out = new ByteArrayOutputStream();
            zout = new GZIPOutputStream(out);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = in.read(buffer)) != -1)
            {
                zout.write(buffer, 0, offset);
            }
            // finish writes the GZIP trailer into out; toByteArray before it would give a stream
            // without its CRC and length.
            zout.finish();
            compressed = out.toByteArray();
        }
        catch (IOException e)
        {
            // The failure is only logged verbosely, and the caller sees null.
            BFYLog.v(TAG,e.toString(),e);
            compressed = null;
        }
        finally
        {
            try
            {
                if (zout != null)
                    zout.close();
                if (out != null)
                    out.close();
                if (out != null)
                    in.close();
                if (zout != null)
                    zout.close();
            }
            catch (IOException e)
            {
                BFYLog.v(TAG,e.toString(),e);
            }
        }
        return compressed;
    }

    /**
     * 压缩
     */
    public static final byte[] compressToByte(byte[] bs)
    {
        // Only null is rejected: an empty array still yields a valid GZIP stream holding just the
        // header and trailer.
        if (bs == null)
        {
            return null;
        }
        byte[] compressed = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPOutputStream zout = null;
        try
        {
            in = new ByteArrayInputStream(bs);
            out = new ByteArrayOutputStream();
            zout = new GZIPOutputStream(out);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = in.read(buffer)) != -1)
            {
                zout.write(buffer, 0, offset);
            }
            // The trailer has to be in out before its bytes are copied, the same as in the String
            // overload.
            zout.finish();
            compressed = out.toByteArray();
        }
        catch (IOException e)
        {
            BFYLog.v(TAG,e.toString(),e);
            compressed = null;
        }
        finally
        {
            try
            {
                if (zout != null)
                    zout.close();
                if (out != null)
                    out.close();
                if (out != null)
                    in.close();
                if (zout != null)
                    zout.close();
            }
            catch (IOException e)
            {
                BFYLog.v(TAG,e.toString(),e);
            }
        }
        return compressed;
    }

    /**
     * 解压
     */
    public final static String decompress(byte[] zipdata)
    {
        // A null array gives null, the same result as data that is not GZIP.
        if (zipdata == null || zipdata.length < 0)
            return null;
        String decompressed = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream zin = null;
        try
        {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(zipdata);
            // The GZIPInputStream constructor reads the header at once, so input that is not GZIP
            // fails here with an IOException and the method returns null.
            zin = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = zin.read(buffer)) != -1)
            {
                out.write(buffer, 0, offset);
            }
            // Decodes with the platform default charset, which matches the encoding used by
            // compressToByte(String).
            decompressed = out.toString();
        }
        catch (IOException e)
        {
            // The exception is dropped without logging, so null is the only sign of corrupt or
            // truncated input.
            decompressed = null;
        }
        finally
        {
            // Each stream is closed in its own try, so a failure on one does not stop the others
            // from closing.
            if (zin != null)
            {
                try
                {
                    zin.close();
                }
                catch (IOException e)
                {}
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {}
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {}
            }
        }
        return decompressed;
    }

    /**
     * 解压缩功能.
     * 将zipFile文件解压到folderPath目录下.
     * 
     * @throws ZipException
     * @throws IOException
     */
    @SuppressWarnings("unused")
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException
    {
        // The target directory and any missing parents are created before the archive is opened.
        File desDir = new File(folderPath);
        if (!desDir.exists())
        {
            desDir.mkdirs();
        }
        // Every entry is opened first and then checked with isInsideDir, so a name such as "../x"
        // stops the whole extraction before any file is written for it. The ZipFile, and with it
        // the entry streams, is closed on every path.
        ZipFile zf = new ZipFile(zipFile);
        try
        {
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();)
            {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                InputStream in = zf.getInputStream(entry);
                // Joins folder and entry name, e.g. folderPath "/data/x" and entry "a/b.txt" give
                // "/data/x/a/b.txt"; missing parents are created below.
                String str = folderPath + File.separator + entry.getName();
                File desFile = new File(str);
                if (!isInsideDir(desDir, desFile))
                {
                    in.close();
                    zf.close();
                    throw new ZipException("Entry outside target directory: " + entry.getName());
                }
                // An existing file is not removed; FileOutputStream truncates it, so the entry's
                // bytes replace the old content.
                if (!desFile.exists())
                {
                    File fileParentDir = desFile.getParentFile();
                    if (!fileParentDir.exists())
                    {
                        fileParentDir.mkdirs();
                    }
                    desFile.createNewFile();
                }
                OutputStream out = new FileOutputStream(desFile);
                byte buffer[] = new byte[BUFF_SIZE];
                int realLength;
                try
                {
                    // Copies until read returns -1 at the end of the entry (or 0).
                    while ((realLength = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, realLength);
                    }
                }
                finally
                {
                    // Closing the entry stream and the file in finally keeps a failed copy from
                    // leaving either open before the exception reaches the caller.
                    in.close();
                    out.close();
                }
            }
        }
        finally
        {
            zf.close();
        }
    }

    /**
     * Description:解压缩 Assets目录下面zip文件到指定目录
     * 
     * @param unZipfileName
     * @param destPath 目标目录
     * @param context
     */
    public static boolean unZipAssetFile(String unZipfileName, String destPath, Context context)
    {
        BFYLog.d(TAG, "unZipAssetFile==unZipfileName: " + unZipfileName);
        BFYLog.d(TAG, "unZipAssetFile==destPath: " + destPath);
        // A null destPath returns false before the asset is opened; the trailing "/" is needed
        // because unZip appends entry names straight onto destPath.
        if (destPath == null)
            return false;
        else if (!destPath.endsWith("/"))
            destPath += "/";
        try
        {
            // The named asset is opened through the AssetManager; if it is missing, open throws an
            // IOException and the method returns false.
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(context.getResources().getAssets()
                    .open(unZipfileName)));
            // unZip's result is this method's, so an entry that failed gives false.
            boolean unzipped = ZipUtil.unZip(zis, destPath);
            // The stream is closed only when unZip returns normally; an IOException from open
            // skips this line.
            zis.close();
            BFYLog.d(TAG, "unZipAssetFile==destPath=end=" + destPath);
            return unzipped;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return false;
        }
    }

    /**
     * Reads entries one after another from zis and writes each under destPath, returning true once
     * getNextEntry gives null and false on any exception. Files from entries written before a
     * failure remain on disk. The caller owns zis and closes it. destPath must end with "/", which
     * both public callers ensure.
     */
    static boolean unZip(ZipInputStream zis, String destPath)
    {
        // For "/sdcard/out/" the last '/' is the final character, so "/sdcard/out" itself is
        // created.
        int i = destPath.lastIndexOf('/');
        if (i != -1)
        {
            String dir = destPath.substring(0, i);
            File f = new File(dir);
            if (!f.exists())
            {
                f.mkdirs();
            }
        }

        byte buf[] = new byte[4096];
        ZipEntry ze;
        try
        {
            while ((ze = zis.getNextEntry()) != null)
            {
                // Both parts are trimmed before they are joined, e.g. destPath "/sdcard/out/" and
                // entry " img/a.png" give "/sdcard/out/img/a.png".
                File file = new File(StringUtils.trim(destPath) + StringUtils.trim(ze.getName()));
                if (!isInsideDir(new File(StringUtils.trim(destPath)), file))
                {
                    // ZipException is an IOException, so the catch below turns it into false and
                    // extraction stops at this entry.
                    throw new ZipException("Entry outside target directory: " + ze.getName());
                }
                if (!ze.isDirectory())
                {
                    File parent = file.getParentFile();
                    if (!parent.exists())
                    {
                        parent.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    int readedBytes;
                    try
                    {
                        // zis.read returns only the current entry's bytes and -1 at its end, so
                        // each file gets exactly its own entry.
                        while ((readedBytes = zis.read(buf)) > 0)
                        {
                            fos.write(buf, 0, readedBytes);
                        }
                        fos.flush();
                    }
                    finally
                    {
                        fos.close();
                    }
                }
                else
                {
                    file.mkdirs();
                }
                // Closing the entry skips any unread data so that getNextEntry starts at the next
                // header.
                zis.closeEntry();
            }
            return true;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, e.g. base "/data/out" with
     * "/data/out/../etc/x" gives "/data/etc/x", which has no "/data/out/" prefix. The added
     * separator keeps a sibling such as "/data/out2" from counting as inside. A path equal to the
     * base (an entry "./") is accepted.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Description:解压缩zip文件到指定目录
     * 
     * @param unZipfileName 完整的文件路径
     * @param destPath 目标目录
     */
    public synchronized static boolean unZip(String unZipfileName, String destPath)
    {
        // Because the method is synchronized on ZipUtil.class, two callers of this overload
        // extract one after the other; the other methods take no lock.
        if (destPath == null)
        {
            return false;
        }
        else if (!destPath.endsWith("/"))
        {
            destPath += "/";
        }

        try
        {
            // A missing archive makes FileInputStream throw FileNotFoundException, an IOException,
            // so the result is false.
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(unZipfileName)));
            BFYLog.d(TAG, "start unzip");
            // unZip's result is this method's as well; an IOException from opening or closing
            // the file also yields false.
            boolean unzipped = unZip(zis, destPath);
            zis.close();
            return unzipped;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            return false;
        }
    }
}
