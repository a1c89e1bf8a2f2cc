/*
 * Keeps one static tree of directory nodes, shared by every static method, that marks which
 * registered directories were found readable and answers whether a file may be written.
 * hasWritableStorage registers each history search path through registerDirectory.
 * registerDirectory builds the chain of nodes from that directory up to the filesystem top, or up
 * to the deepest node already in the tree. hasWritableStorage then reports whether any node is
 * flagged removable. canWriteFile finds the deepest node containing a file's directory and decides
 * from the flags of that node, its ancestors and its descendants. Lookups compare paths as string
 * prefixes, so stored paths end with a separator.
 */
package com.dalralio.bookmanager.active;

import android.content.Context;
import android.os.Environment;

import com.dalralio.bookmanager.AppSettings2;

import java.io.File;
import java.util.ArrayList;

public final class StorageNode
{

    /**
     * The writable flag mirrors the removable flag here. The trailing separator is added to every
     * path longer than one character and keeps prefix tests exact: "/mnt/sd/" is not a prefix of
     * "/mnt/sdcard/", while the bare "/" stays a prefix of everything.
     */
    private StorageNode(boolean flag, File file)
    {
        removable = flag;
        if (removable)
            writable = true;
        else
            writable = false;
        if (file.exists())
            file.isDirectory();
        // Every path except the root one ends with a separator
        if (1 == file.getAbsolutePath().length())
            path = file.getAbsolutePath();
        else
            path = (new StringBuilder()).append(file.getAbsolutePath()).append(File.separator).toString();
        children = null;
        parent = null;
    }

    /**
     * Returns the deepest node under storageNode whose path is a prefix of the file's normalized
     * path, or null when the file lies outside storageNode. At each level only the first matching
     * child is followed. Example: with "/" → "/mnt/" → "/mnt/sdcard/", the file
     * "/mnt/sdcard/books" becomes "/mnt/sdcard/books/" and the search stops at "/mnt/sdcard/",
     * which has no children.
     */
    private static StorageNode findNode(StorageNode storageNode, File file)
    {
        if (file.exists())
            file.isDirectory();
        String s;
        if (1 == file.getAbsolutePath().length())
            s = file.getAbsolutePath();
        else
            s = (new StringBuilder()).append(file.getAbsolutePath()).append(File.separator).toString();
        if (!s.equals(storageNode.path))
        {
            if (s.startsWith(storageNode.path))
            {
                if (storageNode.children != null)
                {
                    StorageNode storageNode1 = null;
                    for (int i = 0; i < storageNode.children.size(); i++)
                    {
                        if (s.startsWith(((StorageNode)storageNode.children.get(i)).path))
                        {
                            storageNode1 = findNode((StorageNode)storageNode.children.get(i), file);
                            break;
                        }
                    }
                    if (storageNode1 != null)
                        storageNode = storageNode1;
                    return storageNode;
                }
            } else
            {
                storageNode = null;
            }
        }
        return storageNode;
    }

    /**
     * Returns true when the root or any node below it is flagged removable; with no tree yet the
     * answer is false.
     */
    public static boolean hasWritableStorage(Context context)
    {
        boolean flag = false;
        ArrayList arraylist = AppSettings2.getHistorySearchPaths(context);
        // Paths are registered only when a StorageCoverManager instance already exists and the
        // list is non-empty; otherwise the answer comes from the tree built by earlier calls.
        if (StorageCoverManager.peekInstance() != null && arraylist != null && arraylist.size() > 0)
        {
            for (int i = 0; i < arraylist.size(); i++)
                registerDirectory(new File((String)arraylist.get(i)));

        }
        if (root != null)
            flag = root.removable || hasRemovableIn(root.children);
        return flag;
    }

    /**
     * Looks at every direct child before descending, so a removable child is found without
     * recursion; the node's own flag is not counted and a node without children gives false.
     */
    private static boolean hasRemovableDescendant(StorageNode leveltwoNode)
    {
        boolean flag = false;
        ArrayList arraylist = leveltwoNode.children;
        if (arraylist != null)
        {
            for (int i = 0; i < arraylist.size(); i++)
            {
                if (((StorageNode)arraylist.get(i)).removable)
                    return true;
            }
            for (int i = 0; i < arraylist.size(); i++)
            {
                StorageNode leveltwoNode1 = (StorageNode)arraylist.get(i);
                if (leveltwoNode1.children != null && hasRemovableDescendant(leveltwoNode1))
                    return true;
            }
        }
        return flag;
    }

    /**
     * Returns false for anything that is not an existing regular file; otherwise it locates the
     * deepest node containing the file's directory and applies the flag rules below. Example with
     * "/" → "/mnt/" → "/mnt/sdcard/" (removable): "/mnt/sdcard/a.pdf" and "/mnt/sdcard/x/a.pdf"
     * give true. "/mnt/a.pdf" gives false, because "/mnt/" is not removable but has a removable
     * node below it.
     */
    public static boolean canWriteFile(File file)
    {
        boolean flag = false;
        if(!file.isFile())
            return flag;
        File file1 = file.getParentFile();
        if(file1.exists())
            file1.isDirectory();
        // Reads root straight away, so the tree must already have been built by registerDirectory.
        StorageNode storagenode = root;
        String s;
        if(1 == file1.getAbsolutePath().length())
            s = file1.getAbsolutePath();
        else
            s = (new StringBuilder()).append(file1.getAbsolutePath()).append(File.separator).toString();
        StorageNode storagenode1;
        // Same search as findNode, starting at root, applied to the file's parent directory.
        if(s.equals(storagenode.path))
        {
            storagenode1 = storagenode;
        } else
        if(s.startsWith(storagenode.path))
        {
            if(storagenode.children != null)
            {
                storagenode1 = null;
                for(int i = 0; i < storagenode.children.size(); i++)
                {
                    if(s.startsWith(((StorageNode)storagenode.children.get(i)).path))
                    {
                        storagenode1 = findNode((StorageNode)storagenode.children.get(i), file1);
                        break;
                    }
                }
                if(storagenode1 == null)
                    storagenode1 = storagenode;
            } else
            {
                storagenode1 = storagenode;
            }
        } else
        {
            storagenode1 = null;
        }
        boolean flag1 = storagenode1.removable;
        // A non-removable node can only give true through a removable ancestor, and never when a
        // removable node lies below it.
        if(!flag1)
        {
            if(!hasRemovableDescendant(storagenode1))
            {
                // The nearest removable ancestor decides, unless a removable node lies below it
                for(StorageNode storagenode2 = storagenode1.parent; storagenode2 != null; storagenode2 = storagenode2.parent)
                {
                    if(storagenode2.removable)
                    {
                        if(!hasRemovableDescendant(storagenode2))
                            flag = true;
                        return flag;
                    }
                    // A non-removable ancestor with a removable node anywhere below it, such as in
                    // a sibling branch, ends the walk with false.
                    if(hasRemovableDescendant(storagenode2))
                        return flag;
                }
                // No removable ancestor was found, so the result is the node's own false flag.
                flag = flag1;
            }
        } else
        if(storagenode1.path.equals((new StringBuilder()).append(file.getParent()).append(File.separator).toString()) || !hasRemovableDescendant(storagenode1))
        {
            // A removable node gives true when the file lies directly in its directory or when no
            // removable node lies deeper.
            flag = flag1;
        }
        return flag;
    }

    /**
     * Depth-first search over the given nodes and their subtrees for any removable node; a null or
     * empty list gives false.
     */
    private static boolean hasRemovableIn(ArrayList arraylist)
    {
        boolean flag = false;
        if(arraylist != null && arraylist.size() != 0)
        {
            for(int i = 0; i < arraylist.size(); i++)
            {
                StorageNode storagenode = (StorageNode)arraylist.get(i);
                if(storagenode.removable)
                    return true;
                flag = hasRemovableIn(storagenode.children);
                if(flag)
                    return flag;
            }
        }
        return flag;
    }

    /**
     * Creates the child list on first use and appends the node only when no child with the same
     * path is present, so registering a path twice adds no duplicate.
     */
    private void addChild(StorageNode storagenode)
    {
        if(children == null)
            children = new ArrayList();
        int i = 0;
        do
        {
            if(i >= children.size())
            {
                children.add(storagenode);
                break;
            }
            if(((StorageNode)children.get(i)).path.equals(storagenode.path))
                break;
            i++;
        } while(true);
    }

    /**
     * Decides the removable flag for a registered directory. It is false when the directory does
     * not exist or cannot be read, or when its path ends in "/sdcard" and Environment does not
     * report external storage as "mounted"; otherwise it is true.
     */
    private static boolean isStorageReadable(File file)
    {
        if(file.exists())
            file.isDirectory();
        boolean flag = true;
        if(!file.exists())
            flag = false;
        else
        if(!file.canRead())
            flag = false;
        else
        if(file.getAbsolutePath().endsWith((new StringBuilder()).append(File.separator).append("sdcard").toString()) && !Environment.getExternalStorageState().equals("mounted"))
            flag = false;
        return flag;
    }

    /**
     * Adds the directory to the tree and returns whether it counts as writable. For a new node
     * this is the readability result given to its constructor. For an existing non-removable node
     * it is true after rechecking readability. For an existing removable node it is false, with no
     * change.
     */
    private static boolean registerDirectory(File file)
    {
        boolean flag;
        if(file.exists())
            file.isDirectory();
        // First registration: the chain is built from the directory upward, only the directory
        // itself gets the readability flag, and every ancestor is created with false.
        if(root == null)
        {
            StorageNode storagenode3 = null;
            File file3 = file;
            boolean flag1 = false;
            int l = 0;
            do
            {
                int i1 = l + 1;
                (new StringBuilder()).append("how may directory lays:").append(i1).append("|dirFile=").append(file.getAbsolutePath()).toString();
                StorageNode storagenode;
                if(file3.equals(file))
                {
                    storagenode = new StorageNode(isStorageReadable(file3), file3);
                    flag1 = storagenode.writable;
                } else
                {
                    storagenode = new StorageNode(false, file3);
                }
                if(storagenode3 != null)
                {
                    storagenode.addChild(storagenode3);
                    storagenode3.parent = storagenode;
                }
                // The loop ends when getParentFile returns null, leaving root on the node for that
                // topmost directory.
                root = storagenode;
                file3 = file3.getParentFile();
                if(file3 == null)
                {
                    flag = flag1;
                    break;
                }
                if(1 == file3.getAbsolutePath().length())
                {
                    root = new StorageNode(false, file3);
                    root.addChild(storagenode);
                    storagenode.parent = root;
                }
                l = i1;
                storagenode3 = storagenode;
            } while(true);
        } else
        {
            // Later registrations start from the deepest existing node containing the directory;
            // flag2 records whether that node is the directory itself.
            StorageNode storagenode1 = findNode(root, file);
            boolean flag2;
            if(1 == file.getAbsolutePath().length())
            {
                if(storagenode1.path.equals(file.getAbsolutePath()))
                    flag2 = true;
                else
                    flag2 = false;
            } else
            if(storagenode1.path.equals((new StringBuilder()).append(file.getAbsolutePath()).append(File.separator).toString()))
                flag2 = true;
            else
                flag2 = false;
            if(!flag2)
            {
                // Build the missing chain up to the closest known ancestor
                StorageNode storagenode2 = null;
                File file1 = file;
                flag = false;
                int k = 0;
                do
                {
                    int j1 = k + 1;
                    (new StringBuilder()).append("how may directory lays:").append(j1).append("|dirFile=").append(file.getAbsolutePath()).toString();
                    StorageNode storagenode5;
                    if(file1.equals(file))
                    {
                        storagenode5 = new StorageNode(isStorageReadable(file1), file1);
                        flag = storagenode5.writable;
                    } else
                    {
                        storagenode5 = new StorageNode(false, file1);
                    }
                    if(storagenode2 != null)
                    {
                        storagenode5.addChild(storagenode2);
                        storagenode2.parent = storagenode5;
                    }
                    // Example: with "/mnt/" already in the tree, registering "/mnt/usb/books"
                    // creates "/mnt/usb/books/" and then "/mnt/usb/". It stops when the next
                    // parent "/mnt/" matches the found node and attaches "/mnt/usb/" beneath it.
                    File file2 = file1.getParentFile();
                    String s;
                    if(1 == file2.getAbsolutePath().length())
                        s = file2.getAbsolutePath();
                    else
                        s = (new StringBuilder()).append(file2.getAbsolutePath()).append(File.separator).toString();
                    if(storagenode1.path.equals(s))
                    {
                        storagenode1.addChild(storagenode5);
                        storagenode5.parent = storagenode1;
                        break;
                    }
                    storagenode2 = storagenode5;
                    file1 = file2;
                    k = j1;
                } while(true);
            } else
            if(!storagenode1.removable)
            {
                if(isStorageReadable(new File(storagenode1.path)))
                    storagenode1.removable = true;
                else
                    storagenode1.removable = false;
                storagenode1.writable = true;
                flag = true;
            } else
            {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Child nodes, created on the first addChild; null for a leaf.
     */
    private ArrayList children;
    /**
     * Set from isStorageReadable for a registered directory, and false for the ancestors built
     * above it.
     */
    private boolean removable;
    private StorageNode parent;
    /**
     * Absolute path ending with a separator, except for a one-character path such as "/".
     */
    private String path;
    /**
     * Top of the shared tree; null until the first registerDirectory call.
     */
    private static StorageNode root = null;
    private boolean writable;
}
