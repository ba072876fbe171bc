/*
 * Keeps the launcher's icon images on disk under one image root, which is a folder on external
 * storage or, when that storage is not mounted, the app's data directory. The constructor derives
 * every folder field from that root, and the methods write, unpack, list, recompress and delete
 * files below those folders. Drawables become bitmaps saved as PNGs in the app-icons folder, and
 * the saved path is handed back as a string. Zip archives of icon collections unpack into
 * subfolders of the icons folder, which getLocalIconCollects then walks to build a React Native
 * array describing each collection.
 */
package com.prinodor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Manages launcher image files under <external storage>/prinodor/launcher/img, or under
 * /data/data/<package> when external storage is not mounted.
 */
public class FileManager {

    /**
     * Used as the log tag for the Log.d calls in getLocalIconCollects and loadCustomAppIcons.
     */
    private static String Tag = FileManager.class.getName();

    private String appIconsDir = "";
    private String appCustomIconsDir = "";
    private String appDataDir = "";
    private String iconDir = "";

    private Context context;

    public static void Log(String tag, String msg){
    }

    FileManager(Context context) {
        this.context = context;
        // getAppImgDataPath may also create the root folder, and the three paths below are derived
        // from it, so they share its fallback when storage is missing.
        this.appDataDir = this.getAppImgDataPath();
        this.iconDir = this.appDataDir + "/icons";
        // loadCustomAppIcons appends the millisecond clock directly to this string, so collections
        // land in the icons folder as siblings named custom_app_icons followed by digits, not
        // inside a custom_app_icons folder.
        this.appCustomIconsDir = this.iconDir + "/custom_app_icons";
        // app_icons sits beside icons rather than inside it, so getLocalIconCollects never lists
        // it as a collection.
        this.appIconsDir = this.appDataDir + "/app_icons";
    }

    /**
     * Renders the drawable at its intrinsic size; translucent drawables get ARGB_8888 so alpha
     * survives, opaque ones the smaller RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into whatever bounds it had before, not
        // across the whole new bitmap.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; a path that is
     * neither file nor directory, such as a missing one, is left alone, and individual delete
     * results are not returned.
     */
    public static void delete(File file) {
        if (file.isFile()){
            file.delete();
        }else if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if(childFiles == null || childFiles.length == 0){
                file.delete();
                return;
            }
            for(int i = 0; i < childFiles.length; i++){
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites dst; the nested finally blocks close the output, then
     * the input, even when a read or write throws, and the IOException still reaches the caller.
     */
    public void fileCopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Removing the whole folder is enough, because getAppIconsDir recreates it the next time an
     * icon is saved.
     */
    public void emptyAppIconsDir(){
        File dir = new File(this.appIconsDir);
        if(dir.exists()){
            FileManager.delete(dir);
        }
    }

    /**
     * Creates the folder on demand; if mkdirs fails, the exception message carries the path, and
     * saveResToFile returns that message.
     */
    public File getAppIconsDir() throws Exception {
        File dir = new File(this.appIconsDir);
        if(!dir.exists()){
            boolean isDirCreateSuccess = dir.mkdirs();
            if(!isDirCreateSuccess){
                throw new Exception("图标目录创建出错" + this.appIconsDir);
            }
        }
        return dir;
    }

    /**
     * Returns the saved PNG's full path on success; on any exception, including the one
     * createBitmap throws for a drawable with no intrinsic size (reported as -1), the exception's
     * message is returned in its place.
     */
    public String saveResToFile(String fileName, Drawable res){
        String result;
        try {
            File dir = getAppIconsDir();
            // PNG is lossless, so the quality value of 100 does not change the output.
            boolean isWriteSuccess = saveBitmapToFile(dir, fileName, FileManager.drawableToBitmap(res), Bitmap.CompressFormat.PNG, 100);
            if(!isWriteSuccess){
                throw new Exception("图标文件写入出错");
            }
            result = this.appIconsDir + "/" +fileName;
        }catch (Exception e){
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Overwrites dir/fileName and returns false only when opening or closing the stream throws
     * IOException.
     */
    public boolean saveBitmapToFile(File dir, String fileName,
                                    Bitmap bm, Bitmap.CompressFormat format, int quality) {

        File imageFile = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(format, quality, fos);
            fos.close();
            return true;
        }
        catch (IOException e) {
            // fos is still null when the FileOutputStream constructor itself threw, so there is
            // nothing to close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
            }
            return false;
        }
    }

    /**
     * Only when getSDPath throws, meaning storage is not mounted, does this fall back to
     * /data/data/<package>, and no img subfolder is created there.
     */
    public String getAppImgDataPath(){
        String path;
        try{
            path = FileManager.getSDPath() + "/prinodor/launcher/img";
            File pathFile = new File(path);
            if(!pathFile.exists()){
                pathFile.mkdirs();
            }
        }catch (Exception e){
            path = "/data/data/" + this.context.getPackageName();
            return path;
        }
        return path;
    }

    /**
     * Returns true only if the whole archive was read without an IOException; a failure partway
     * through leaves the files already written in place.
     */
    private static boolean unpackZip(String zipPath, String outDirPath)
    {
        boolean success = false;
        InputStream is;
        ZipInputStream zis = null;
        try
        {
            File outDirFile = new File(outDirPath);
            if (!outDirFile.exists()){
                outDirFile.mkdirs();
            }

            String filename;
            is = new FileInputStream(zipPath);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // The trailing separator keeps a sibling from passing the prefix test: with outDir
            // /a/out, the entry ../out2/x resolves to /a/out2/x, which starts with /a/out but not
            // with /a/out/.
            String outDirCanonicalPath = outDirFile.getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null)
            {
                filename = ze.getName();
                // 跳过解压后会落在目标目录之外的条目
                if (!new File(outDirPath + "/" + filename).getCanonicalPath().startsWith(outDirCanonicalPath)) {
                    zis.closeEntry();
                    continue;
                }
                // A directory entry carries no data, so creating the folder is all it needs.
                if (ze.isDirectory()) {
                    File dirFile = new File(outDirPath + "/" + filename);
                    dirFile.mkdirs();
                    continue;
                }
                // Archives often hold no directory entry for a file's folder, so it is made here.
                new File(outDirPath + "/" + filename).getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(outDirPath + "/" + filename);
                try {
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so each file gets only its own bytes.
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                // The entry is closed before getNextEntry moves on to the next one.
                zis.closeEntry();
            }
            success = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                // Closing the ZipInputStream also closes the buffered and file streams it wraps.
                if (zis != null) zis.close();
            } catch (IOException e) {
            }
        }
        return success;
    }

    /**
     * Re-encodes each .png directly in the folder as PNG in place; files without that suffix and
     * any subfolder not named like one are skipped, and a failure on one file is printed and the
     * loop continues.
     */
    public void bitMapCompress(String toIconDirPath){
        File toIconDirPathFile = new File(toIconDirPath);
        if(!toIconDirPathFile.exists() || !toIconDirPathFile.isDirectory()){
            return;
        }
        File[] childFiles = toIconDirPathFile.listFiles();
        if(childFiles == null || childFiles.length <= 0){
            return;
        }
        for (int i = 0; i < childFiles.length; i++) {
            try{
                String appIconPath = childFiles[i].getCanonicalPath();
                if(appIconPath.substring(appIconPath.length() - 4).equals(".png")){
                    Bitmap bm = BitmapFactory.decodeFile(appIconPath);
                    // A file that does not decode is left as it is, not emptied.
                    if (bm == null) continue;
                    // Opening this stream truncates the file, which is why the file is fully
                    // decoded first and a null bitmap is skipped above.
                    FileOutputStream fos = new FileOutputStream(appIconPath);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one map per subfolder of the icons folder, with id, path and icons; name and thumb
     * come from files inside it. Plain files in the icons folder are ignored, and a missing folder
     * yields an empty array.
     */
    public ReadableArray getLocalIconCollects(){
        WritableArray appIconsInfo = Arguments.createArray();
        File customAppIconsFile = new File(this.iconDir);
        if(!customAppIconsFile.exists() || !customAppIconsFile.isDirectory()){
            return  appIconsInfo;
        }
        File[] childFiles = customAppIconsFile.listFiles();
        if(childFiles == null || childFiles.length <= 0){
            return  appIconsInfo;
        }
        for (int i = 0; i < childFiles.length; i++) {
            try{
                if(childFiles[i].isDirectory()){
                    WritableMap iconDirInfo = Arguments.createMap();
                    WritableArray icons = Arguments.createArray();
                    File[] iconFiles = childFiles[i].listFiles();
                    Log.d(FileManager.Tag, childFiles[i].getCanonicalPath() + "-00-");
                    if(iconFiles != null && iconFiles.length > 0){
                        for(int iconIndex = 0; iconIndex < iconFiles.length; iconIndex++){
                            try{
                                String appIconPath = iconFiles[iconIndex].getCanonicalPath();
                                // The three suffix tests are independent; a .thumb.jpg does not
                                // end in .png, so thumbnails are never added to icons.
                                if(appIconPath.substring(appIconPath.length() - ".png".length()).equals(".png")) {
                                    WritableMap iconInfo = Arguments.createMap();
                                    iconInfo.putString("uri", "file://" + appIconPath);
                                    iconInfo.putString("name", iconFiles[iconIndex].getName());
                                    icons.pushMap(iconInfo);
                                }
                                // The display name is the .name file's own name without the
                                // suffix, not its contents; if several exist, the last one listed
                                // wins, and listFiles gives no fixed order.
                                if(appIconPath.substring(appIconPath.length() - ".name".length()).equals(".name")) {
                                    String nameFileName = iconFiles[iconIndex].getName();
                                    iconDirInfo.putString(
                                            "name",
                                            nameFileName.substring(
                                                    0,
                                                    nameFileName.length() - ".name".length()
                                            )
                                    );
                                }
                                if(appIconPath.substring(appIconPath.length() - ".thumb.jpg".length()).equals(".thumb.jpg")) {
                                    iconDirInfo.putString("thumb", "file://" + appIconPath);
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                    // Matches the timestamped folders from loadCustomAppIcons and overrides any
                    // name or thumb found in them with a fixed label and the "pallet" marker.
                    if(childFiles[i].getName().contains("custom_app_icons")){
                        iconDirInfo.putString("name", "用户自定义图标");
                        iconDirInfo.putString("thumb", "pallet");
                    }
                    iconDirInfo.putString("id", childFiles[i].getName());
                    iconDirInfo.putString("path", childFiles[i].getCanonicalPath());
                    iconDirInfo.putArray("icons", icons);
                    appIconsInfo.pushMap(iconDirInfo);
                }
            }catch (Exception e){
                Log.d(FileManager.Tag, e.getMessage());
            }
        }
        return appIconsInfo;
    }

    /**
     * Reads icons.zip from a folder at the external storage root, not under the image root, and
     * returns false after logging the message when the zip is missing or extraction fails.
     */
    public boolean loadCustomAppIcons(){
        try{
            String appIconZipPath = FileManager.getSDPath() + "/prinodor/icons.zip";
            File appIconZipPathFile = new File(appIconZipPath);
            if(!appIconZipPathFile.exists()) {
                throw new Exception("找不到" + appIconZipPath);
            }
            // The timestamp suffix makes each load a new collection, so earlier loads are not
            // replaced.
            String toIconPath = this.appCustomIconsDir + System.currentTimeMillis();
            if(!unpackZip(appIconZipPath, toIconPath)){
                throw new Exception("解压图标ZIP包失败");
            }
            Log.d(FileManager.Tag, "解压缩图标包成功");
        }catch (Exception e){
            Log.d(FileManager.Tag, e.getMessage());
            return false;
        }
        return true;
    }
    
    /**
     * FileManager.delete reports no failures, so this returns false only when an exception is
     * thrown, for example a NullPointerException from new File on a null path.
     */
    public boolean delateAppIcons(String iconsDirPath){
        try{
            File customAppIconsFile = new File(iconsDirPath);
            FileManager.delete(customAppIconsFile);
        }catch (Exception e){
            return false;
        }
    	return true;
    }

    /**
     * Example: package com.x and folder set1 map to <icons>/set1/com.x.png; the path is returned
     * only if that file exists, otherwise an empty string.
     */
    public String getPackageIconPath(String packageName, String iconDirName){
        String absIconDir = this.iconDir + "/" + iconDirName + "/" + packageName + ".png";
        File absIconDirFile = new File(absIconDir);
        if(!absIconDirFile.exists()){
            absIconDir = "";
        }
        return absIconDir;
    }

    public boolean unzipOriginIconCollect(String zipPath, String toDir){
        String toPath = this.iconDir + "/"+ toDir;
        // The existing collection folder is cleared first so icons from an earlier unpack do not
        // remain; if the unzip then fails, the old collection is already gone.
        FileManager.delete(new File(toPath));
        return unpackZip(zipPath, toPath);
    }

    /**
     * Throws rather than returning a value when storage is not mounted, so callers choose a
     * fallback or a failure in their catch blocks.
     */
    public static String getSDPath() throws Exception{
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if(!sdCardExist){
            throw new Exception("找不到SDCard");
        }
        return Environment.getExternalStorageDirectory().toString();
    }

}
