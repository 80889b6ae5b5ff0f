/*
 * Tracks the device's built-in shared storage and any removable cards listed under /storage, and
 * turns relative paths into files on whichever of them fits. init must run first: it fills sdcard0
 * from Environment, registers SdcardStateReceiver for media broadcasts and builds the card set by
 * parsing "ls -l /storage". getFileForWrite and lookupFile pick a card through getExtendSdcard and
 * the size helpers, then join that card's root or data path with the relative path. On each media
 * change the receiver rescans the card set and posts an EventBus event, while the stateChanging
 * flag and rLock make readers of the set wait up to two seconds during a change.
 */
package bf.cloud.android.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import bf.cloud.android.events.SdcardMountedEvent;
import bf.cloud.android.events.SdcardRemovedEvent;
import bf.cloud.android.models.JFile;
import bf.cloud.android.modules.exceptions.StorageException;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.ResUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

public class StorageManager{
    /**
     * volatile so that the double-checked getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile StorageManager storageManager;
    private final String TAG = StorageManager.class.getSimpleName();
    /**
     * Held by the broadcast receiver from the first event of a media change until the card set has
     * been rescanned; getExtendSdcard tries it only while stateChanging is true.
     */
    private final ReentrantLock rLock = new ReentrantLock();
    private Context context;
    private Sdcard sdcard0;//native sdcard0 attribute
    /**
     * Replaced as a whole by each rescan; getExtendSdcard returns its first element in hash order,
     * so with several cards listed, which one is used does not follow their names.
     */
    private Set<Sdcard> sdcards;//sdcard1 ,sdcard2,...
    private SdcardStateReceiver receiver;
    /**
     * Set by the receiver on the first event of a change and cleared once the set is rescanned;
     * lets getExtendSdcard skip the lock entirely when nothing is changing.
     */
    private AtomicBoolean stateChanging = new AtomicBoolean(false);

    private StorageManager() {
        sdcards = Collections.synchronizedSet(new HashSet<Sdcard>());
    }

    /**
     * 300 × 1024 × 1024 bytes; getAllStorageAvailableSize holds this much back from the reported
     * free space.
     */
    public static final long THRESHOLD = 314572800;//300M 缺省的一个阈值

    private final static String PATH = "Android/data/bf.cloud.android/files";


    /**
     * fallback data path when the external files dir is unavailable
     *
     * @return external storage path plus the SD root path
     */
    private static String getCompatiblePath() {
        // Used as sdcard0.dataPath only when getExternalFilesDir returns null.
        return Environment.getExternalStorageDirectory().getPath() +
                Const.Path.SD_ROOT.getPath();
    }

    /**
     * The unsynchronized first test avoids the class lock after creation, and the second test
     * inside the lock stops two threads that both saw null from building two instances. The
     * instance is not ready for storage queries until init has run on it.
     */
    public static StorageManager getInstance() {
        if (storageManager == null) {
            synchronized (StorageManager.class) {
                if (null == storageManager) {
                    storageManager = new StorageManager();
                }
            }
        }
        return storageManager;
    }

    /**
     * Must run before any method that touches sdcard0, context or receiver. sdcard0's paths are
     * set only when external storage is mounted at this moment; otherwise rootPath and dataPath
     * stay null.
     */
    void init(Context context) {
        this.context = context;
        sdcard0 = new Sdcard0();

        //init native-storage sdcard attributes
        if (sdcard0.canRead() || sdcard0.canWrite()) {
            sdcard0.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                sdcard0.dataPath = file.getAbsolutePath();
            } else {
                sdcard0.dataPath = getCompatiblePath();
            }
        }

        //system broadcast onReceive
        receiver = new SdcardStateReceiver();

        BFYLog.d(TAG,"init,"+sdcards+","+sdcard0);

        /*************** sdcard state monitor start ***************/

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        // Media broadcasts carry a file: URI for the volume, so without this data scheme the
        // filter would match none of them.
        intentFilter.addDataScheme("file");
        context.registerReceiver(receiver, intentFilter);
        //init external-storage sdcard attributes
        sdcards = Collections.synchronizedSet(getExtendSdcardMounts());
    }

    /**
     * @param isFile       是否是文件，则说明要建立文件的目录，传false只表示只建立目录
     * @param relativePath 需要建立的目录或文件的相对路径
     * @param fromRoot     是否相对于sd卡的根目录
     * @return null 参数为空字符串 或存储异常
     */
    public JFile getFileForWrite(boolean isFile, String relativePath, boolean fromRoot) {
        try {
            return getFileForWrite(isFile, relativePath, fromRoot, -1, false, -1);
        } catch (StorageException e) {
            BFYLog.e(TAG, "getFileForWrite StorageException", e);
        }
        return null;
    }

    /**
     * Same as the three-argument form, but the card choice is limited by sdcardUsageType.
     */
    public JFile getFileForWrite(boolean isFile, String relativePath, boolean fromRoot, SdcardUsageType sdcardUsageType) {
        try {
            return getFileForWrite(isFile, relativePath, fromRoot, -1, false, -1,sdcardUsageType);
        } catch (StorageException e) {
            BFYLog.e(TAG, "getFileForWrite StorageException", e);
        }
        return null;
    }

    /**
     * Measures free space on the allowed cards, optionally rejects when their total is at or below
     * threshold, picks external or internal storage, then builds the path and creates directories.
     * Any JFile returned is marked true. The file itself is never created: only its parent
     * directories when isFile is true, or the whole path as directories when false.
     */
    public JFile getFileForWrite(boolean isFile, String relativePath, boolean fromRoot, long fileSize, boolean diskCheck, long threshold,SdcardUsageType sdcardUsageType)
            throws StorageException {
        if (StringUtils.isEmpty(relativePath)) {
            return null;
        }

        /**************** for diskCheck *******************/
        Sdcard sdcard = getExtendSdcard();

        long eSpace = 0;

        // Only a writable external card counts, and only when the type is not SDCARD0; with
        // SDCARD0 eSpace stays 0, which forces the internal branch below.
        if (sdcard != null && sdcard.canWrite()&&!sdcardUsageType.equals(SdcardUsageType.SDCARD0)) {
            eSpace = sdcard.availableSize();
        }

        long iSpace = 0;

        // With SDCARD1 iSpace stays 0, so if the external card has no space either, the method
        // throws "not mounted" instead of falling back to sdcard0.
        if(!sdcardUsageType.equals(SdcardUsageType.SDCARD1)) {
            iSpace = getInternalSdcardAvailableSize();
        }

        long size = eSpace+iSpace;

        BFYLog.v(TAG, "getFileForWrite,relativePath=" + relativePath
                + ",fromRoot=" + fromRoot
                + ",diskCheck=" + diskCheck
                + ",threshold=" + threshold
                + ",eSpace=" + eSpace
                + ",iSpace=" + iSpace);

        // Example: diskCheck true, threshold THRESHOLD (300 MB), eSpace 100 MB and iSpace 150 MB
        // give size 250 MB, which is at or below threshold, so this throws before any path is
        // chosen.
        if (diskCheck && size <= threshold) {
            throw new StorageException("Storage don't have enough space.");
        }

        boolean useExternal;
        // External wins whenever it has any free space. Internal is chosen only if external is
        // below fileSize and internal has space. If internal then is also below fileSize, this
        // throws. If internal reports 0, external stays chosen even when below fileSize. With
        // fileSize -1 no size comparison fails.
        if (eSpace > 0) {
            useExternal = true;
            // Example: fileSize 500 MB, eSpace 200 MB, iSpace 800 MB picks internal storage; with
            // iSpace 300 MB it throws instead.
            if (eSpace < fileSize) {
                if(iSpace>0){
                    if(iSpace<fileSize){
                        throw new StorageException("Internal storage don't have enough space.");
                    }
                    useExternal = false;
                }
            }
        } else {
            //外接卡无状态时
            if (iSpace <= 0) {
                //native sotrage no state
                throw new StorageException("Storage don't have been mounted.");
            } else {
                useExternal = false;
                if (iSpace < fileSize) {
                    throw new StorageException("Internal storage don't have enough space.");
                }
            }
        }

        BFYLog.v(TAG, "getFileForWrite,useExternal=" + useExternal);


        String path;
        // sdcard is non-null here, since useExternal is true only when eSpace > 0, and that needs
        // a card.
        if (useExternal) {
            if (fromRoot) {
                path = sdcard.rootPath;
            } else {
                path = sdcard.dataPath;
            }
        } else if (fromRoot) {
            path = sdcard0.rootPath;
        } else {
            path = sdcard0.dataPath;
        }
        // relativePath cannot be null after the isEmpty check; the leading separator makes "a/b"
        // and "/a/b" resolve to the same path.
        if (relativePath != null && !relativePath.startsWith(File.separator)) {
            relativePath = File.separator + relativePath;
        }

        path = path + relativePath;
        if (isFile) {
            // Example: path ".../files/video/a.mp4" creates ".../files/video" and leaves a.mp4 for
            // the caller. mkdirs results are not checked, so a failure shows up only when the
            // caller writes.
            int index = path.lastIndexOf('/');
            if(index != -1) {
                String str = path.substring(0, index);
                File f = new File(str);
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        return new JFile(true, new File(path));
    }

    /**
     * Lets either card be chosen (SUITABLE) and, unlike the short forms, passes StorageException
     * on to the caller.
     */
    public JFile getFileForWrite(boolean isFile, String relativePath, boolean fromRoot, long fileSize, boolean diskCheck, long threshold)
            throws StorageException {
        return getFileForWrite(isFile,relativePath,fromRoot,fileSize,diskCheck,threshold,SdcardUsageType.SUITABLE);
    }

    public JFile lookupFile(String relativePath, boolean fromRoot) {
        return lookupFile(relativePath,fromRoot,SdcardUsageType.SUITABLE);
    }

    /**
     * Looks on the external card first, then on sdcard0, each under rootPath or dataPath as
     * fromRoot says, and returns the first existing file marked true. A card is skipped when
     * unreadable or excluded by sdcardUsageType. On a miss the result is marked false and holds
     * only the separator-prefixed relative path, resolved against no card; an empty path gives a
     * false JFile with a null file.
     */
    public JFile lookupFile(String relativePath, boolean fromRoot, SdcardUsageType sdcardUsageType) {
        BFYLog.v(TAG, "lookupFile,relativePath=" + relativePath
                + ",fromRoot=" + fromRoot);
        if (StringUtils.isEmpty(relativePath)) {
            return new JFile(false, null);
        }
        File file;
        if (!relativePath.startsWith(File.separator)) {
            relativePath = File.separator + relativePath;
        }

        Sdcard sdcard = getExtendSdcard();

        if (fromRoot) {
            //external-storage root
            if (sdcard != null && sdcard.canRead() && !sdcardUsageType.equals(SdcardUsageType.SDCARD0)) {

                file = new File(sdcard.rootPath + relativePath);
                if (file.exists()) {
                    return new JFile(true, file);
                }
            }
            //native-storage root
            sdcard = sdcard0;
            if (sdcard != null && sdcard.canRead() && !sdcardUsageType.equals(SdcardUsageType.SDCARD1)) {

                file = new File(sdcard.rootPath + relativePath);
                if (file.exists()) {
                    return new JFile(true, file);
                }
            }
        } else {
            //external-storage data
            if (sdcard != null && sdcard.canRead() && !sdcardUsageType.equals(SdcardUsageType.SDCARD0)) {
                file = new File(sdcard.dataPath + relativePath);
                if (file.exists()) {
                    return new JFile(true, file);
                }
            }
            //native-storage data
            sdcard = sdcard0;
            if (sdcard != null && sdcard.canRead() && !sdcardUsageType.equals(SdcardUsageType.SDCARD1)) {
                file = new File(sdcard.dataPath + relativePath);
                if (file.exists()) {
                    return new JFile(true, file);
                }
            }
        }
        return new JFile(false, new File(relativePath));
    }

    public Sdcard getInternalSdcard() {
        return sdcard0;
    }

    /**
     * Returns one card from sdcards, or null when the last scan found none.
     */
    public Sdcard getExtendSdcard() {

        // While a rescan is under way this waits up to 2000 ms for the receiver's lock. After a
        // timeout or an interrupt it reads the set anyway; a lock that it took goes back after
        // the read, so that the receiver can take it on the next change.
        boolean locked = false;
        if(stateChanging.get()) {
            try {
                locked = rLock.tryLock(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                BFYLog.d(TAG,"getExtendSdcard InterruptedException");
            }
        }

        try {
            // Empty when /storage lists no entry containing "sdcard" other than sdcard0, or when
            // the scan failed.
            if (sdcards.size() < 1) {
                return null;
            }
            return sdcards.iterator().next();
        } finally {
            if (locked) {
                rLock.unlock();
            }
        }
    }

    /**
     * Prefers the external card only if its permission string shows both group read and write;
     * otherwise returns sdcard0 even when that is not mounted.
     */
    public Sdcard getStoragePath() {
        Sdcard sdcard = getExtendSdcard();
        if (sdcard != null && sdcard.available()) {
            return sdcard;
        }
        return getInternalSdcard();
    }

    /**
     * Returns 0 without calling StatFs when external storage is not mounted, which also covers the
     * case where init left sdcard0.rootPath null.
     */
    public long getInternalSdcardAvailableSize() {
        if (!sdcard0.canRead()) {
            return 0;
        }
        return sdcard0.availableSize();
    }

    public long getInternalSdcardTotalSize() {
        if (!sdcard0.canRead()) {
            return 0;
        }
        return sdcard0.totalSize();
    }

    /**
     * Needs both read and write bits, while the internal variant needs only canRead; getInstance
     * returns this same singleton.
     */
    public long getExtendSdcardAvailableSize() {
        Sdcard sdcard = StorageManager.getInstance().getExtendSdcard();
        if (sdcard == null || !sdcard.canRead() || !sdcard.canWrite()) {
            return 0;
        }
        return sdcard.availableSize();
    }

    public long getExtendSdcardTotalSize() {
        Sdcard sdcard = StorageManager.getInstance().getExtendSdcard();
        if (sdcard == null || !sdcard.canRead() || !sdcard.canWrite()) {
            return 0;
        }
        return sdcard.totalSize();
    }

    /**
     * Total bytes of both; an external card lacking read or write counts as 0.
     */
    public long getAllStorageSize() {

        return getExtendSdcardTotalSize() + getInternalSdcardTotalSize();
    }

    /**
     * @return  remain the THRESHOLD for system process to use
     */
    public long getAllStorageAvailableSize() {
        long externalSize=getExtendSdcardAvailableSize();
        long internalSize = getInternalSdcardAvailableSize();

        // Example: external 200 MB and internal 150 MB give 350 − 300 = 50 MB; with 250 MB in all
        // the difference is negative and 0 is returned.
        long allSize = externalSize+internalSize - THRESHOLD;

        if(allSize > 0) {
            return allSize;
        }

        return 0;
    }
    
    /**
     * SDCARD0 limits to built-in storage, SDCARD1 to the external card, and SUITABLE allows both
     * with the external card preferred.
     */
    public enum SdcardUsageType {
        SDCARD0, SDCARD1, SUITABLE
    }

    /**
     * Lists /storage with "ls -l" and turns each directory entry whose name contains "sdcard" but
     * is not "sdcard0" into an Sdcard. Failures are logged and the cards gathered so far are
     * returned, so the result is never null.
     */
    private HashSet<Sdcard> getExtendSdcardMounts() {
        BFYLog.d(TAG, "getExtendSdcardMounts");

        HashSet<Sdcard> out = new HashSet<Sdcard>();

        String storageLine = "";
        String[] split;

        try {
            Process process = Runtime.getRuntime().exec("ls -l /storage");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // readLine returns null at the end of the output; isEmpty(null) is true, so the
            // continue jumps to this test, which then ends the loop.
            while (storageLine!=null) {
                storageLine = input.readLine();
                BFYLog.d(TAG,"getExtendSdcardMounts,storageLine="+storageLine);
                if(StringUtils.isEmpty(storageLine)) {
                    continue;
                }
                // Collapsing runs of spaces makes split(" ") give one field per column; a
                // directory line with fewer than five fields raises an index exception, caught
                // below, which ends the scan.
                storageLine = storageLine.trim().replaceAll(" {2,}", " ");
                // Only directory entries, whose permission string starts with 'd', are kept.
                if(!storageLine.startsWith("d")) {
                    continue;
                }

                split = storageLine.split(" ");

                Sdcard sdcard = new Sdcard();
                sdcard.permission = split[0];
                sdcard.owner = split[1];
                sdcard.group = split[2];
                sdcard.date = split[3];
                sdcard.time = split[4];
                // The name is the last field, so extra columns between time and name are ignored.
                // Example: "drwxrwx--x owner group <date> <time> sdcard1" gives rootPath
                // /storage/sdcard1 and dataPath /storage/sdcard1/ followed by PATH.
                sdcard.lsBashName = split[split.length-1];

                sdcard.rootPath = File.separator+"storage"+File.separator+sdcard.lsBashName;
                sdcard.dataPath = sdcard.rootPath+File.separator+PATH;

                String lower;

                // Matching is case-insensitive: "SDCARD0" is skipped and "extSdCard" is kept,
                // because its lower-case form contains "sdcard".
                lower = sdcard.lsBashName.toLowerCase();
                if("sdcard0".equals(lower)) {
                    continue;
                }
                if(!lower.contains("sdcard")) {
                    continue;
                }

                // Sdcard equality is by rootPath, so a repeated name is added only once.
                out.add(sdcard);
            }
            input.close();
            process.destroy();

        } catch (IOException e) {
            BFYLog.e(TAG,"getExtendSdcardMounts IOException",e);
        } catch (Exception e) {
            BFYLog.e(TAG,"getExtendSdcardMounts Exception",e);
        }

        BFYLog.d(TAG, "getExternalMounts0," + out);

        BFYLog.d(TAG, "getExternalMounts1," + out);

        return out;
    }

    /**
     * Runs "mount", waits for it to exit, then reads its whole output. Each line without "asec"
     * that names vold, one of the listed filesystem types and "rw" contributes every
     * space-separated token starting with "/" that does not itself contain "vold". An error is
     * printed and leaves the output as read so far.
     */
    private HashSet<String> getExternalMounts1() {
        String str = "";
        HashSet<String> out = new HashSet<String>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        try {
            ProcessBuilder pb = new ProcessBuilder().command("mount").redirectErrorStream(true);
            Process process = pb.start();
            process.waitFor();

            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                str = str + new String(buffer, 0, len);
            }
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] lines = str.split("\n");
        for (String line : lines) {
            // Locale.US keeps the lower-casing independent of the device locale.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }

        return out;
    }

    /**
     * Needs init to have run, since context and receiver are set there; a second call fails
     * because the receiver is no longer registered.
     */
    public void destory() {
        BFYLog.d(TAG, "destory");
        context.unregisterReceiver(receiver);
    }

    /**
     * Inner class so that it can replace the outer sdcards and drive the outer flag and lock.
     */
    class SdcardStateReceiver extends BroadcastReceiver {
        private final String TAG = SdcardStateReceiver.class.getSimpleName();


        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BFYLog.d(TAG, "onReceive in,action=" + action + "," + sdcards);

            // The first event of a change sets the flag and takes the lock. The mounted branch,
            // sdcardUnMounted and the scanner's end release both.
            if(!stateChanging.get()) {
                stateChanging.set(true);
                rLock.lock();
            }

            // Rescans, releases the flag and lock, then posts SdcardMountedEvent, so subscribers
            // read the new set.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                BFYLog.d(TAG, "ACTION_MEDIA_MOUNTED");
                sdcards = getExtendSdcardMounts();
                stateChanging.set(false);
                rLock.unlock();
                EventBus.getDefault().post(new SdcardMountedEvent());
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                BFYLog.d(TAG, "ACTION_MEDIA_UNMOUNTED");
            } else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                BFYLog.d(TAG, "ACTION_MEDIA_BAD_REMOVAL");
                sdcardUnMounted(context);
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
                BFYLog.d(TAG, "ACTION_MEDIA_UNMOUNTABLE");
                sdcardUnMounted(context);
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                BFYLog.d(TAG, "ACTION_MEDIA_REMOVED");
                sdcardUnMounted(context);
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                BFYLog.d(TAG, "ACTION_MEDIA_SCANNER_STARTED");
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                // Clears the flag and unlocks without rescanning the set.
                BFYLog.d(TAG, "ACTION_MEDIA_SCANNER_FINISHED");
                stateChanging.set(false);
                rLock.unlock();
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
                BFYLog.d(TAG, "ACTION_MEDIA_SHARED");
                sdcardUnMounted(context);
            }
            BFYLog.d(TAG, "onReceive out," + sdcards);
        }

        /**
         * Used for removal, bad removal, unmountable and shared media: rescans the set, releases
         * the flag and lock, shows the toast, then posts SdcardRemovedEvent.
         */
        private void sdcardUnMounted(Context context) {
            BFYLog.d(TAG, "sdcardUnMounted");
            sdcards = getExtendSdcardMounts();
            stateChanging.set(false);
            rLock.unlock();
            notifySdcardChanged(context);

            EventBus.getDefault().post(new SdcardRemovedEvent());
        }

        /**
         * Shows the "sd_unmounted" string only when the current pid belongs to a running process
         * named exactly like the package, the app's main process; other processes of the app show
         * nothing.
         */
        private void notifySdcardChanged(Context context) {
            BFYLog.d(TAG,"notifySdcardChanged");
            boolean appProcess = false;
            int pid = android.os.Process.myPid();
            ActivityManager act = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : act.getRunningAppProcesses()) {
                if (pid==processInfo.pid && context.getPackageName().equals(processInfo.processName)) {
                    appProcess = true;
                }
            }
            BFYLog.d(TAG,"appProcess="+appProcess);
            if(appProcess) {
                Toast.makeText(context.getApplicationContext(), context.getString(ResUtil.getStringId(context, "sd_unmounted")), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fields come from one "ls -l /storage" line; only rootPath and dataPath are used for I/O, and
     * identity rests on rootPath alone.
     */
    public static class Sdcard {
        public String permission;
        public String owner;
        public String group;
        public String date;
        public String time;
        public String rootPath;
        public String dataPath;
        public String lsBashName;

        @Override
        public String toString() {
            return "Sdcard{" +
                    "permission='" + permission + '\'' +
                    ", owner='" + owner + '\'' +
                    ", group='" + group + '\'' +
                    ", date='" + date + '\'' +
                    ", time='" + time + '\'' +
                    ", rootPath='" + rootPath + '\'' +
                    ", dataPath='" + dataPath + '\'' +
                    ", lsBashName='" + lsBashName + '\'' +
                    '}';
        }

        /**
         * Index 4 of an ls permission string is the group read bit and index 5 the group write
         * bit: "drwxrwx--x" has 'r' at 4 and 'w' at 5.
         */
        public boolean canRead() {
            if(!StringUtils.isEmpty(permission) && "r".equalsIgnoreCase(permission.charAt(4) + "")) {
                return true;
            }
            return false;
        }
        public boolean canWrite() {
            if(!StringUtils.isEmpty(permission) && "w".equalsIgnoreCase(permission.charAt(5) + "")) {
                return true;
            }
            return false;
        }

        /**
         * True only when the group read and write bits are both set.
         */
        public boolean available() {
            if(canRead() && canWrite()) {
                return true;
            }
            return false;
        }

        /**
         * Example: 4096-byte blocks with 1,000,000 free give 4,096,000,000 bytes, beyond int
         * range, which the long product holds. Before API 18 only the int getters exist, and their
         * values are widened to long before multiplying.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private long availableSize() {

            StatFs statFs = new StatFs(rootPath);

            long blockSize, availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        }

        /**
         * Same as availableSize but with the total block count, so it reports the filesystem's
         * full size, not its free space.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private long totalSize() {
            StatFs statFs = new StatFs(this.rootPath);

            long blockSize, availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getBlockCountLong();
            } else {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getBlockCount();
            }

            return availableBlocks * blockSize;
        }


        /**
         * Compares rootPath only, so cards from different scans with the same path are equal;
         * hashCode uses the same field, keeping HashSet lookups consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Sdcard)) return false;

            Sdcard sdcard = (Sdcard) o;

            if (!rootPath.equals(sdcard.rootPath)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return rootPath.hashCode();
        }
    }

    /**
     * Built-in storage: both readability and writability come from
     * Environment.getExternalStorageState, so both are true exactly when the state is
     * MEDIA_MOUNTED, and a read-only mount gives false for both. Its ls-derived fields stay null.
     */
    public static class Sdcard0 extends Sdcard{
        @Override
        public boolean canRead() {
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return true;
            }
            return false;
        }

        @Override
        public boolean canWrite() {
            if(canRead()) {
                return true;
            }
            return false;
        }
    }

}
