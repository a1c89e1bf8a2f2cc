/*
 * Keeps a list of BookItem objects for each mount directory and answers queries over those lists.
 * The constructor finds the mounted storage directories, registers an empty list for each and
 * creates a Books folder there. Later changes flow through refreshMountStoreDisks, which compares
 * the registered mounts with the current directories; refreshRemovedDisks and refreshMountedDisks
 * then apply the result. Scans feed items in through addCoverObject, which uses the coverKeys
 * built by refreshMountedDisks to skip files already held. Every public instance method that reads
 * or changes the map locks on it, and the static mount event from setMountEvent steers both
 * directory discovery and that comparison.
 */
package com.dalralio.bookmanager.active;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.ItemState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StorageCoverManager {
    private static final String TAG = StorageCoverManager.class.getSimpleName();
    private static StorageCoverManager instance      = null;
    private static AssetManager        assetManager  = null;
    /**
     * When true, StoreDiskChangeTask skips refreshMountStoreDisks and reports defaultStorageRoot
     * as both mounted and unmounted.
     */
    public static boolean              testMode      = false;
    public static String               defaultStorageRoot = "/mnt/sdcard";

    /**
     * Maps each mount directory path (String) to an ArrayList of BookItem; the map is also the
     * lock object for all access to these lists and to coverKeys.
     */
    private HashMap                    coverObjectsByMount = new HashMap();
    /**
     * Set when refreshMountStoreDisks reports the event path as removed, and cleared when it
     * reports it as mounted, so repeated unmount events add that path to the removed list only
     * once.
     */
    private boolean                    unmountedFlag = false;
    /**
     * Path-and-size keys of the items held at the last refreshMountedDisks; addCoverObject
     * consumes a matching key instead of adding the item again.
     */
    private ArrayList                  coverKeys            = new ArrayList();
    /**
     * Last media intent action, paired with mountPath below; both are empty until setMountEvent is
     * first called.
     */
    private static String              mountAction = "";
    private static String mountPath = "";

    /**
     * Returns the external storage directory, then every other readable entry of its top-level
     * directory. Example: /storage/emulated/0 gives root /storage, so each readable child of
     * /storage is added.
     */
    public static ArrayList listStorageDirs() {
        // The external storage directory always comes first in the result.
        ArrayList arrayList = new ArrayList();
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File externalDir = new File(externalPath);
        arrayList.add(externalDir.getAbsolutePath());
        // Cuts at the second slash: for /storage/emulated/0, indexOf("/", 1) is 8, giving
        // /storage. A path with no further slash makes indexOf return -1, and substring then
        // throws.
        String rootPath = externalPath.substring(0, externalPath.indexOf("/", 1));
        File[] entries = new File(rootPath).listFiles();
        // listFiles returns null when the root can't be listed; iterating an empty array then
        // leaves only the external directory.
        for (File entry : entries != null ? entries : new File[0]) {
            // The contains check keeps an entry equal to an already-added path from appearing
            // twice.
            if ((entry != null) &&
                    (entry.exists()) &&
                    (entry.canRead()) &&
                    !arrayList.contains(entry.getAbsolutePath())) {
            arrayList.add(entry.getAbsolutePath());
            }
        }
        return arrayList;
    }

    private StorageCoverManager() {
        this.initMountDirs();
    }

    /**
     * Builds the instance on first use; construction lists mounted directories and may create
     * Books folders on disk.
     */
    public static StorageCoverManager getInstance() {
        if (instance == null)
            instance = new StorageCoverManager();
        return instance;
    }

    /**
     * The event is read, not cleared, by later getMountedStorageDirs and refreshMountStoreDisks
     * calls, so it keeps affecting them until it is replaced.
     */
    public static void setMountEvent(String event, String mountPath) {
        mountAction = event;
        StorageCoverManager.mountPath = mountPath;
    }

    /**
     * Returns the current instance without creating one, so it is null before getInstance and
     * after clearInstance.
     */
    public static StorageCoverManager peekInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Does nothing when ActivationManager has no instance yet.
     */
    public static void rescanStores() {
        ActivationManager manager = ActivationManager.getInstance();
        if (manager != null) {
            manager.rescan();
        }
    }

    /**
     * Registers an empty item list for each mounted directory and creates a Books subfolder there
     * when none exists; the result of mkdirs is not checked.
     */
    private void initMountDirs() {
        ArrayList mounts = StorageCoverManager.getMountedStorageDirs();
        Iterator it = mounts.iterator();
        while (it.hasNext()) {
            String absPath = (String) it.next();
            this.coverObjectsByMount.put(absPath, new ArrayList());
            File rootDir = new File(absPath + File.separator + "Books/");
            if (!rootDir.exists() || !rootDir.isDirectory()) {
                rootDir.mkdirs();
            }
        }
    }

    /**
     * On API level 17 or newer this is just listStorageDirs. Older levels probe the parent of the
     * canonical external storage directory, drop candidates that report no blocks or match the
     * last unmount event, and swap symlinked entries for their canonical path.
     */
    private static ArrayList getMountedStorageDirs() {
        ArrayList mounted = null;
        if (Build.VERSION.SDK_INT >= 17) {
            mounted = listStorageDirs();
        } else {
            mounted = new ArrayList();
            int folderCount = 0;
            File storage = Environment.getExternalStorageDirectory().getAbsoluteFile();
            try {
                File canonicalPath = storage.getCanonicalFile();
                File externalStorage = canonicalPath.getParentFile();
                // When the parent is the filesystem root, probing is skipped, so the fallback
                // below adds the storage directory itself.
                if (!externalStorage.getAbsolutePath().equals(File.separator)){
                    File [] mountPoints = externalStorage.listFiles();
                    for (int i = 0; i < mountPoints.length; i ++){
                        File file = mountPoints[i];
                        // Only readable, visible, non-empty directories whose path contains
                        // neither asec nor obb are kept and counted in folderCount.
                        if (file.canRead() && file.isDirectory() && !file.isHidden()) {
                            String[] files = file.list();
                            if (files != null && files.length > 0) {
                                if (file.getAbsolutePath().contains("asec") == true || file.getAbsolutePath().contains("obb") == true) {
                                    // not shown
                                } else {
                                    mounted.add(file.getAbsolutePath());
                                    folderCount++;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // ignored, the storage directory is used when nothing was found
            }
            
            // With no candidate found, including after an IOException from getCanonicalFile, the
            // external storage directory becomes the only entry.
            if (folderCount == 0) {
                mounted.add(storage.getAbsolutePath());
            }
            Iterator it = mounted.iterator();
            while(it.hasNext()) {
                String mountPoint = (String)it.next();
                try{
                    // StatFs throws IllegalArgumentException for a path it can't stat, and the
                    // catch below then drops that entry.
                    StatFs stats = new StatFs(mountPoint);
                    boolean remove = false;
                    // Entries under /mnt/sda are judged by the block count of /mnt/sda/sda1, all
                    // others by their own; a count below 1 removes the entry.
                    if (mountPoint.startsWith("/mnt/sda"))
                    {
                        StatFs stats2 = new StatFs("/mnt/sda/sda1");
                        if (1 > stats2.getBlockCount()) {
                            it.remove();
                            remove = true;
                        }
                    }
                    else {
                        if (1 > stats.getBlockCount()) {
                            it.remove();
                            remove = true;
                        }
                    }
                    // After a bad-removal or unmounted event whose path ends with this entry, the
                    // entry is dropped even though it still reports blocks; the remove flag stops
                    // a second removal through the same iterator.
                    if ((StorageCoverManager.mountAction.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || StorageCoverManager.mountAction.equals(Intent.ACTION_MEDIA_UNMOUNTED))
                        && StorageCoverManager.mountPath.endsWith(mountPoint)
                        && !remove) {
                        it.remove();
                    }
                }catch (IllegalArgumentException e){
                    it.remove();
                }
            }
            // replace mount points whose canonical path differs by that canonical path
            ArrayList linkDirs = new ArrayList();
            // Each entry whose canonical path differs from its listed path is taken out; for
            // example, a symlink /mnt/sdcard that resolves to /storage/sdcard0 is collected as
            // /storage/sdcard0.
            String linkDir = "";
            it = mounted.iterator();
            while (it.hasNext()) {
                String mountPoint = (String)it.next();
                try {
                    File canonicalPath = new File(mountPoint);
                    linkDir = canonicalPath.getCanonicalPath();
                    if (!TextUtils.isEmpty(linkDir) && !linkDir.equals(mountPoint)) {
                        it.remove();
                        linkDirs.add(linkDir);
                    }
                } catch (IOException e) {
                }
            }
            // add only the first canonical directory
            if (!linkDirs.isEmpty()) {
                // Canonical paths after the first one are discarded, and the first is skipped if
                // it is already listed.
                linkDir = (String)linkDirs.remove(0);
                if (!mounted.contains(linkDir)) {
                    mounted.add(linkDir);
                }
            }
        }
        return mounted;
    }

    /**
     * Replaces coverKeys with one CoverKey per held item, built from its path and size. It does no
     * locking itself, so refreshMountedDisks calls it inside the map lock.
     */
    private void rebuildCoverKeys() {
        if (coverKeys.size() > 0) {
            coverKeys.clear();
        }

        Set keys = coverObjectsByMount.keySet();
        for (Object mountKey : keys) {
            for (int i = 0; i < ((ArrayList)coverObjectsByMount.get(mountKey)).size(); ++i) {
                CoverKey coverKey =
                        new CoverKey(this, ((BookItem) ((ArrayList)coverObjectsByMount.get(mountKey)).get(i)).getFilePath(),
                                ((BookItem) ((ArrayList)coverObjectsByMount.get(mountKey)).get(i)).getFileSize());
                coverKeys.add(coverKey);
            }
        }
    }

    /**
     * Collects the items that are visible for this query across all mounts, and reports an
     * ActiveEvent through sr when none qualify. An item with a customize value is in scope only
     * when showAll is set. An item whose customize value has a non-empty password and which is not
     * visible is excluded. The remaining items must be writable (when writable storage exists) or
     * lie under a registered mount path, and must finally match the search text by name.
     */
    public final ArrayList getCoverObjects(String searchText, Context context,
            ScanResult sr, boolean showAll) {
        boolean haveWritableStorage = StorageNode.hasWritableStorage(context);
        boolean isTextSearch = searchText != null && searchText.length() != 0;
        ArrayList coverObjectList = new ArrayList();
        ArrayList authorizedStoreDiskList = getAllStoreDiskPaths();
        int traversedObjectCount = 0;

        synchronized (coverObjectsByMount) {
            for (Object element : this.coverObjectsByMount.keySet()) {
                ArrayList mountKeyList = (ArrayList) this.coverObjectsByMount.get(element);
                for (Object coverObjectNode : mountKeyList) {
                    boolean objectWithinScope = true;
                    String customized = ((BookItem) coverObjectNode).getCustomize();
                    if (customized != null && customized.length() != 0)
                        objectWithinScope = showAll;
                    if (AppSettings2.getPassword(context, customized).length() > 0 && !((BookItem) coverObjectNode).isVisible())
                        objectWithinScope = false;
                    if (objectWithinScope) {
                        // traversedObjectCount counts the items that passed the customize and
                        // password checks before the storage check; this lets the report below
                        // tell "nothing reachable" apart from "nothing at all".
                        ++traversedObjectCount;
                        objectWithinScope = false;
                        String filePath = ((BookItem) coverObjectNode).getFilePath();
                        if (haveWritableStorage) {
                            objectWithinScope = StorageNode.canWriteFile(new File(
                                    filePath));
                        } else {
                            // A match requires indexOf to be 0: /mnt/sdcard/Books/a.pdf matches
                            // the mount /mnt/sdcard, but /x/mnt/sdcard/a.pdf does not.
                            for (int i = 0; i < authorizedStoreDiskList.size(); ++i) {
                                if (filePath.indexOf((String) authorizedStoreDiskList.get(i)) != 0)
                                    continue;
                                objectWithinScope = true;
                                break;
                            }

                        }

                    }
                    if (objectWithinScope && isTextSearch) {
                        objectWithinScope = ((BookItem) coverObjectNode)
                                .matchesName(searchText);
                        // NoPdfSearchTxt is reported for each name mismatch seen while the result
                        // list is still empty, so it can be sent several times before the first
                        // match.
                        if (!objectWithinScope && coverObjectList.size() == 0)
                            sr.report(ActiveEvent.NoPdfSearchTxt);
                    }
                    if (objectWithinScope)
                        coverObjectList.add(coverObjectNode);
                }
            }
        }

        // With no results, NoPdfSearchPath is reported when some item passed the first checks,
        // otherwise NoPdf.
        if (coverObjectList.size() == 0)
            if (traversedObjectCount > 0)
                sr.report(ActiveEvent.NoPdfSearchPath);
            else
                sr.report(ActiveEvent.NoPdf);
        return coverObjectList;
    }

    /**
     * Returns the items whose immediate parent directory equals abspath as a string, and reports
     * NoPdf when there are none.
     */
    public final ArrayList getObjectsInDirectory(String abspath, ScanResult sr) {
        int pathLength = abspath.length();
        ArrayList coverObjectList = new ArrayList();

        synchronized (coverObjectsByMount) {
            Object[] keys = this.coverObjectsByMount.keySet().toArray();
            for (Object key : keys) {
                ArrayList authorizedCoverObjectList = (ArrayList) this.coverObjectsByMount.get(key);
                for (int i = 0; authorizedCoverObjectList != null && i < authorizedCoverObjectList.size(); ++i) {
                    String itemPath = ((BookItem) authorizedCoverObjectList.get(i)).getFilePath();
                    // A path no longer than abspath can't lie inside it, so it is skipped before a
                    // File is built.
                    if (itemPath.length() <= pathLength)
                        continue;
                    File itemFile = new File(itemPath);
                    // Only direct children match: for abspath /mnt/sdcard/Books,
                    // /mnt/sdcard/Books/a.pdf is returned but /mnt/sdcard/Books/sub/b.pdf is not.
                    if (itemFile.getParent().equals(abspath)) {
                        coverObjectList.add((BookItem) authorizedCoverObjectList.get(i));
                    }
                }
            }
        }

        if (coverObjectList.size() == 0)
            sr.report(ActiveEvent.NoPdf);

        return coverObjectList;
    }

    /**
     * Returns the items whose customize value equals category and that are writable or lie under a
     * registered mount, filtered by name when searchText is non-empty.
     */
    public final ArrayList getCategoryObjects(String category,
            String searchText, Context context, ScanResult sr) {
        boolean isTextSearch;
        if (searchText != null && searchText.length() != 0) {
            isTextSearch = true;
        } else {
            isTextSearch = false;
        }

        boolean haveWritableStorage = StorageNode.hasWritableStorage(context);
        ArrayList coverObjectList = new ArrayList();
        int traversedObjectCount = 0;
        int authorizedObjectCount = 0;
        ArrayList authorizedStoreDiskList = getAllStoreDiskPaths();

        synchronized (coverObjectsByMount) {
            for (Object element : coverObjectsByMount.keySet()) {
                ArrayList mountKeyList = (ArrayList) coverObjectsByMount.get(element);

                for (int i = 0; mountKeyList != null && i < mountKeyList.size(); ++i) {
                    boolean objectWithinScope = false;
                    if (((BookItem) mountKeyList.get(i)).hasCustomize()
                            && ((BookItem) mountKeyList.get(i)).getCustomize().equals(category)) {
                        // traversedObjectCount counts the items in the category;
                        // authorizedObjectCount counts the writable ones and grows only on the
                        // writable-storage branch.
                        traversedObjectCount++;
                        String filePath = ((BookItem) mountKeyList.get(i)).getFilePath();
                        if (haveWritableStorage) { // If the path is of a
                                                   // writable directory ...
                            objectWithinScope = StorageNode.canWriteFile(new File(
                                    filePath));
                            if (objectWithinScope) {
                                authorizedObjectCount++;
                            }
                        } else { // Is this path within the authorized store
                                 // disks ?
                            for (int n = 0; n < authorizedStoreDiskList.size(); ++n) {
                                if (filePath.indexOf((String) authorizedStoreDiskList
                                        .get(n)) == 0) {
                                    objectWithinScope = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (objectWithinScope && isTextSearch) {
                        objectWithinScope = ((BookItem) mountKeyList.get(i))
                                .matchesName(searchText);
                    }

                    if (objectWithinScope) {
                        coverObjectList.add(mountKeyList.get(i));
                    }
                }
            }
        }

        // With no results, the report is chosen as follows. NoPdfCategorySearchSetpath is sent if
        // some category item was writable, so only the search excluded it. NoPdfCategorySetpath is
        // sent if category items existed but none counted as writable, which covers every case on
        // the mount-prefix branch. NoPdfCategory is sent if the category had no items.
        if (coverObjectList.size() == 0) {
            if (traversedObjectCount > 0) {
                if (authorizedObjectCount > 0) {
                    sr.report(ActiveEvent.NoPdfCategorySearchSetpath);
                } else {
                    sr.report(ActiveEvent.NoPdfCategorySetpath);
                }
            } else {
                sr.report(ActiveEvent.NoPdfCategory);
            }
        }

        return coverObjectList;
    }

    /**
     * Registers new mount paths and edits the caller's list in place. Paths already registered are
     * removed from the list. Paths skipped because their parent is registered stay in the list
     * without being registered. All other paths are registered with an empty list and stay in the
     * list.
     */
    public final void refreshMountedDisks(ArrayList mounted) {
        synchronized (coverObjectsByMount) {
            Iterator it = mounted.iterator();
            while (it.hasNext())
            {
                String string = (String)it.next();
                //if members in mounted are exist already,continue;
                if (coverObjectsByMount.containsKey(string)) {
                    it.remove();
                    continue;
                }
                // The parent is the text before the last slash; for example, /storage/usb1 gives
                // /storage. A path with no slash makes lastIndexOf return -1, and substring then
                // throws.
                String parent = string.substring(0, string.lastIndexOf("/"));
                //if members in mounted are not exist already,check whether
                //its parent is already mounted; if so, continue; otherwise mount it
                if (coverObjectsByMount.containsKey(parent)) {
                    continue;
                }
                coverObjectsByMount.put(string, new ArrayList());
            }
            // Rebuilt under the lock, so the rescan that follows skips items already held.
            rebuildCoverKeys();
        }
    }

    /**
     * Adds the item to the first mount, in HashMap iteration order, whose path is a plain string
     * prefix of the item's path, and returns true; returns false when no mount matches. While
     * coverKeys is non-empty, an item whose key is already stored is not added and that key is
     * removed. A repeat scan therefore doesn't duplicate items held at the last
     * refreshMountedDisks, while a second item with the same key is added.
     */
    public final boolean addCoverObject(BookItem bi) {
        synchronized (coverObjectsByMount) {
            Iterator it = coverObjectsByMount.keySet().iterator();
            while (it.hasNext()) {
                String mountPoint = (String)it.next();
                // No separator is required, so /mnt/sdcard2/a.pdf also matches a mount registered
                // as /mnt/sdcard.
                if (bi.getFilePath().startsWith(mountPoint)) {
                    if (coverKeys.size() > 0) {
                        CoverKey coverKey = new CoverKey(this, bi.getFilePath(), bi.getFileSize());
                        if (!coverKeys.contains(coverKey)) {
                            ((ArrayList)coverObjectsByMount.get(mountPoint)).add(bi);
                        } else {
                            coverKeys.remove(coverKey);
                        }
                    }
                    else
                    {
                        ((ArrayList)coverObjectsByMount.get(mountPoint)).add(bi);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each mount that abspath lies strictly inside, drops every item whose path starts with
     * abspath. It iterates over an array copy, so the live list can be edited during the loop.
     */
    public final boolean removeCoverObjects(String abspath) {
        synchronized (coverObjectsByMount) {
            Iterator it = coverObjectsByMount.keySet().iterator();
            while (it.hasNext()) {
                String mountedName = (String)it.next();
                // For abspath /mnt/sdcard/usb, the mount /mnt/sdcard qualifies, but a mount
                // /mnt/sdcard/usb itself does not, because the trailing slash is required.
                if (abspath.startsWith(mountedName + "/")) {
                    ArrayList coverItems = (ArrayList)coverObjectsByMount.get(mountedName);
                    BookItem[] items = new BookItem[coverItems.size()];
                    coverItems.toArray(items);
                    for(BookItem i : items){
                        if (i.getFilePath().startsWith(abspath))
                        {
                            ((ArrayList)coverObjectsByMount.get(mountedName)).remove(i);
                        }
                    }
                }
            }
        }
        // False is returned on every path, whether or not anything was removed.
        return false;
    }

    /**
     * Searches all mounts in turn for an item whose path equals path exactly, returning null when
     * none is found.
     */
    public final BookItem findCoverObject(String path) {
        BookItem coverObject = null;
        synchronized (coverObjectsByMount) {
        Iterator it = this.coverObjectsByMount.keySet().iterator();
        while(true) {
            if(!it.hasNext()) {
                break;
            }
            Object mountKey =it.next();
            ArrayList mountKeyList = (ArrayList)coverObjectsByMount.get(mountKey);
            Iterator it2 = mountKeyList.iterator();
            while(it2.hasNext()){
                BookItem tempObject =(BookItem)it2.next();
                if(tempObject.getFilePath().equals(path)) {
                    return tempObject;
                }
            }
        }
        }
        return coverObject;
    }

    /**
     * ArrayList.remove drops the first element equal to pi from each mount list; the result is
     * true if any list changed.
     */
    public final boolean removeCoverObject(BookItem pi) {
        boolean removed = false;
        synchronized (coverObjectsByMount) {
            Iterator it = coverObjectsByMount.keySet().iterator();
            while (it.hasNext()) {
                String mountedName = (String)it.next();
                if (((ArrayList)coverObjectsByMount.get(mountedName)).remove(pi) == true) {
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Returns true and changes nothing when the first removed path's parent is a registered mount;
     * StoreDiskChangeTask then drops only that path's items instead. Otherwise it unregisters
     * every removed path and returns false. The list must be non-empty, or get(0) throws.
     */
    public final boolean refreshRemovedDisks(ArrayList removed) {
        synchronized (coverObjectsByMount) {
            String parent = ((String)removed.get(0)).substring(0, ((String)removed.get(0)).lastIndexOf("/"));
            if (coverObjectsByMount.containsKey(parent)) {
                return true;
            }
            for (int i = 0; i < removed.size(); i++){
                coverObjectsByMount.remove(removed.get(i));
            }
        }
        return false;
    }

    /**
     * Compares the registered mounts with getMountedStorageDirs and returns a map: "mounted" holds
     * writable directories not yet registered, and "umounted" holds registered paths that are no
     * longer present. The last media event then adds to these lists for a path nested under the
     * single mounted root.
     */
    public final HashMap refreshMountStoreDisks() {
        HashMap map;
        synchronized (coverObjectsByMount) {
            map = new HashMap();
            ArrayList mounted = new ArrayList();
            ArrayList removed = new ArrayList();
            map.put("mounted", mounted);
            map.put("umounted", removed);

            //get mounted folderlist
            Iterator it = coverObjectsByMount.keySet().iterator();

            //get exist mounted folder
            ArrayList allMounted = StorageCoverManager.getMountedStorageDirs();
            String rootPath="";
            // rootPath is set only when exactly one directory is mounted; otherwise it stays
            // empty, and the length checks below skip the event handling.
            if (allMounted.size() == 1){
                rootPath = (String) allMounted.get(0);
            }

            while(it.hasNext()) {
                String mountedPath = (String)it.next();
                // Removing each registered path here leaves allMounted holding only the newly seen
                // directories.
                if (allMounted.contains(mountedPath))
                    allMounted.remove(mountedPath);
                else
                    removed.add(mountedPath);
            }
            if (!allMounted.isEmpty()) {
                ArrayList notWriteStorages = new ArrayList();
                for(Object file : allMounted){
                    File tmp = new File((String)file);
                    // New directories that can't be written to are not reported as mounted.
                    if(!tmp.canWrite()){
                        notWriteStorages.add(file);
                    }
                }
                if(notWriteStorages.size() > 0){
                    allMounted.removeAll(notWriteStorages);
                }
                mounted.addAll(allMounted);
            }

            if(!TextUtils.isEmpty(mountAction)){
                if(mountAction.equals(Intent.ACTION_MEDIA_MOUNTED)){
                    // The event path is used without its first seven characters, or whole when it
                    // is seven characters or shorter.
                    File file = new File(mountPath.length() > 7 ? mountPath.substring(7) : mountPath);
                    if(TextUtils.isEmpty(mountPath) ||
                            rootPath.length() <= 1 ||
                            !file.exists() || !file.canWrite()){
                        //do nothing!
                    }else{
                        // The trimmed path is added only if it lies under rootPath; for example,
                        // with root /storage/sdcard0, the trimmed path /storage/sdcard0/usb
                        // qualifies.
                        if (mountPath.substring(7).startsWith(rootPath + File.separator)){
                            mounted.add(mountPath.substring(7));
                            unmountedFlag = false;
                        }
                    }
                }else if(mountAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                        mountAction.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                        mountAction.equals(Intent.ACTION_MEDIA_REMOVED)){
                    // Skipped when an unmount was already reported, the path is empty, there is no
                    // single root, or the trimmed path is not under that root; otherwise the
                    // trimmed path is reported as removed.
                    if(unmountedFlag ||
                            TextUtils.isEmpty(mountPath) ||
                            rootPath.length() <= 1 ||
                            !mountPath.substring(7).startsWith(rootPath + File.separator)){
                        //do nothing!!
                    }else{
                        removed.add(mountPath.substring(7));
                        unmountedFlag = true;
                    }
                }
            }
        }
        return map;
    }

    /**
     * Returns a new list of the registered mount paths, copied under the lock so callers can
     * iterate it without holding it.
     */
    public final ArrayList getAllStoreDiskPaths() {
        ArrayList storeDiskPaths = new ArrayList();

        synchronized (coverObjectsByMount) {
            Iterator it = coverObjectsByMount.keySet().iterator();
            while (it.hasNext()) {
                storeDiskPaths.add(it.next());
            }
        }

        return storeDiskPaths;
    }

    /**
     * Empties every mount's item list but keeps the mounts themselves registered.
     */
    public final void clearAllLists() {
        synchronized (coverObjectsByMount) {
            Iterator it = coverObjectsByMount.entrySet().iterator();
            while (it.hasNext()) {
                ((ArrayList)((Map.Entry)it.next()).getValue()).clear();
            }
        }
    }

    public final ArrayList getSxdCoverObjects() {
        BookItem bi;
        ArrayList sxdCoverObjects = new ArrayList();
        synchronized (coverObjectsByMount) {
            for (Iterator mountIterator = this.coverObjectsByMount.keySet().iterator(); mountIterator.hasNext();) {
                Object mountKey = mountIterator.next();
                for (Iterator itemIterator = ((ArrayList)this.coverObjectsByMount.get(mountKey)).iterator(); itemIterator.hasNext();)
                {
                    bi = (BookItem)itemIterator.next();
                    // The match is on .sxd anywhere in the path, not only as the extension.
                    if (bi.getFilePath().contains(".sxd"))
                        sxdCoverObjects.add(bi);
                }
            }
        }
        return sxdCoverObjects;
    }

    /**
     * Removes Normal-state items whose file no longer exists or is not a regular file; returns
     * true if any item was removed.
     */
    public final boolean removeMissingFiles() {
        boolean result = false;
        synchronized (coverObjectsByMount) {
            Iterator it = coverObjectsByMount.keySet().iterator();
            while (it.hasNext()) {
                String mountPath = (String)it.next();
                ArrayList mountObjects = (ArrayList)coverObjectsByMount.get(mountPath);
                for (int i = 0; i < mountObjects.size(); ++i) {
                    BookItem bookItem = (BookItem)mountObjects.get(i);
                    if (ItemState.Normal == bookItem.getItemState()) // Only items in the normal state are checked
                    {
                        File bookFile = new File(bookItem.getFilePath());
                        if (!bookFile.exists() || !bookFile.isFile())
                        {
                            mountObjects.remove(i);
                            // Steps back after a removal so the element that shifted into slot i
                            // is also checked.
                            --i;
                            result = true;
                        }
                    }
                }
            }
        }
        
        return result;
    }
}
