/*
 * Measures and clears the app's cache: the internal cache directory always, and the external one
 * only when external storage reports mounted. getTotalCacheSize sums file lengths through the
 * recursive getFolderSize and turns the byte total into a unit string with formatSize.
 * clearAllCache removes each cache tree depth-first through deleteDirectory.
 */
package com.talnetra.luoyang.tianxia.teacherapp.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheSizeUtils {
    /*
     * 获取缓存大小
     * @param context
     * @return
     * @throws Exception
     */
    public static String getTotalCacheSize(Context context) throws Exception{
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }
    /**
     * 清除缓存
     * @param context
     */
    public static void clearAllCache(Context context){
        deleteDirectory(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDirectory(context.getExternalCacheDir());
        }
    }
    /**
     * 删除文件夹
     * @param directory
     * @return
     */
    private static boolean deleteDirectory(File directory){
        boolean isok = true;
        // Children are deleted before their directory because delete fails on a non-empty
        // directory; the first child that fails stops the walk and returns false, leaving the
        // remaining entries in place.
        if(directory != null && directory.isDirectory()){
            String[] fileArr = directory.list();
            for (int i = 0; i < fileArr.length; i++) {
                isok = deleteDirectory(new File(directory, fileArr[i]));
                if(isok == false){
                    return false;
                }
            }
        }
        // For a plain file this is the only step; for a directory it runs once every child is
        // gone, so the cache directory itself is removed, not just emptied.
        return directory.delete();
    }
    /*
     * 获取目录下的文件大小，如果子目录下还有目录采用递归的方式计算其大小
     */
    public static long getFolderSize(File file) throws Exception{
        long size = 0;
        // Any exception, such as listFiles giving null for a path that is not a readable
        // directory, is printed and the sum so far is returned; a failing subtree therefore adds a
        // partial or zero size to its parent.
        try {
            File[] fileList = file.listFiles();
            //循环遍历文件夹
            for (int i = 0; i < fileList.length; i++) {
                //如果是文件夹，则进行递归调用
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    //如果是文件,则累加所以的文件
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    /*
     * 格式换文件大小，获取带有单位的大小
     */
    public static String formatSize(double size) {
        String fileSizeString = "";
        // Each step divides by 1024, and the first value under 1 selects the previous unit,
        // rounded half-up to two decimals: 1536 bytes gives "1.50KB", 3145728 bytes gives
        // "3.00MB", and anything under 1024 bytes gives "0K".
        double sizeKB = size / 1024;
        if (sizeKB < 1) {
            fileSizeString = "0K";
        } else {
            double sizeMB = sizeKB / 1024;
            if (sizeMB < 1) {
                // Going through Double.toString makes BigDecimal round the short decimal form of
                // the double instead of its exact binary expansion.
                fileSizeString = new BigDecimal(Double.toString(sizeKB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double sizeGB = sizeMB / 1024;
                if (sizeGB < 1) {
                    fileSizeString = new BigDecimal(Double.toString(sizeMB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double sizeTB = sizeGB / 1024;
                    if (sizeTB < 1) {
                        fileSizeString = new BigDecimal(Double.toString(sizeGB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        fileSizeString = new BigDecimal(sizeTB).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return fileSizeString;
    }
}
