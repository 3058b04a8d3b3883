/*
 * Holds the names in a directory, sorted by ShellSorter with StringSortTool, plus a cursor that
 * steps forward or back circularly. setDiretory loads the list, and the other methods move or
 * remove through curIndex.
 */
package cn.org.ralrivel.util;

import cn.org.ralrivel.sort.ShellSorter;
import cn.org.ralrivel.sort.Sorter;
import cn.org.ralrivel.sort.StringSortTool;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * FilesVector, the sorted file names of a directory.
 *
 */
public class FilesVector {
   static Logger logger = Logger.getLogger(FilesVector.class);
    String dir = "";
    Vector files = new Vector(50, 50);
    int curIndex = 0;

    public FilesVector() {
    }

    public FilesVector(String adir) {
        dir = adir;
        setDiretory(adir);
    }

    public String getDirectory() {
        return dir;
    }

    /**
     * A path that is not a directory ends the whole JVM with status -3.
     */
    public void setDiretory(String adir) {
        dir = adir;
        File afile = new File(dir);
        if (!afile.isDirectory()) {
            logger.warn("In FilesVector.setDirectory(),dir must be Directory");
            logger.warn("In FilesVector.setDirectory(),adir= "+adir);
            System.exit( -3);
        }
        String[] list = afile.list();

        StringSortTool tool = new StringSortTool();
        Sorter sort = new ShellSorter();

        sort.Sort(list, tool);

        files.removeAllElements();

        for (int i = 0; i < list.length; i++) {
            files.addElement(list[i]);
        }
    }

    /**
     * get the latest file
     * @return the last file name in sorted order
     */
    public String getLastFile() {
        return (String) files.lastElement();
    }

    /**
     * An absent name sets the cursor to -1, so getNextFile then returns index 0.
     */
    public void setCurrentFile(String afile) {
        curIndex = files.indexOf(afile);
    }

    /**
     * 得到下一个文件名.
     *
     */
    public String getNextFile() {
        curIndex++;
        // Wraps around, e.g. index 4 of 5 goes to 0; with no files the modulo throws
        // ArithmeticException.
        curIndex %= files.size();
        return (String) files.elementAt(curIndex);
    }

    public String getPreFile() {
        curIndex--;
        // Adding the size keeps the index non-negative before the modulo, e.g. 0 becomes -1 + 5 =
        // 4.
        curIndex += files.size();
        curIndex %= files.size();
        return (String) files.elementAt(curIndex);
    }

    public void removeCurrentFile() {
        files.removeElementAt(curIndex);
        if (files.isEmpty()) {
            curIndex = 0;
            return;
        }
        // Steps back so getNextFile returns the name that followed the removed one, e.g. removing
        // b from a, b, c leaves the cursor on a and next gives c.
        curIndex--;
        curIndex += files.size();
        curIndex %= files.size();
    }
}
