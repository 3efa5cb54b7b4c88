/*
 * Reads, writes and deletes plain files and Java-serialized objects on external storage, falling
 * back to the device data directory when external storage isn't mounted. The text and byte methods
 * use the caller's directory as given and check the mount state through checkSDCardAvailable. The
 * object methods pass dirPath + fileName through getAbsolutePath, which caches each root path in a
 * static field on first use. Object reads go through a nested ObjectInputStream subclass that
 * refuses classes outside a fixed name pattern, and the object save and read methods log failures
 * and return false or null instead of throwing.
 */
package com.renmevex.segs.sterm.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 功能：SDCard操作工具类
 */
public final class SDCardUtils {

    /**
     * Filled lazily by getAbsolutePath and never reset; which one is used depends on the mount
     * state at each call.
     */
    private static String externalStoragePath;
    private static String dataDirectoryPath;

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private SDCardUtils() {
        throw new Error("Do not need instantiate!");
    }


    /**
     * 指定文件是否存在于SDCard上
     */
    public static boolean isFileExistsInSDCard(String pathFile, String name) {
        boolean isExists = false;
        // pathFile is not resolved through getAbsolutePath, so it must already be absolute;
        // unmounted storage gives false even if the file exists.
        if (checkSDCardAvailable()) {
            File file = new File(pathFile, name);
            isExists = file.exists();
            return isExists;
        } else {
            return isExists;
        }

    }

    /**
     * 保存文件进SDCard
     */
    public static boolean saveFileToSDCard(String pathFile, String name, String text) throws IOException {
        boolean isSuccess = false;
        if (checkSDCardAvailable()) {
            File fileDirectory = new File(pathFile);
            if (!fileDirectory.exists()) {
                // mkdir creates only the last path segment, so a missing parent makes the open
                // below throw an IOException that reaches the caller.
                fileDirectory.mkdir();
            }
            File file = new File(pathFile, name);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // getBytes uses the platform default charset, and an existing file is overwritten.
                fileOutputStream.write(text.getBytes());
            }
            isSuccess = true;
            return isSuccess;
        } else {
            // False means only that storage isn't mounted; write errors throw instead.
            return isSuccess;
        }
    }

    /**
     * 从SDCard中读取文件
     */
    public static byte[] readFileFromSDCard(String pathFile, String name) {
        byte[] buffer = null;
        try {
            if (checkSDCardAvailable()) {
                String filePath = pathFile + "/" + name;
                try (InputStream input = new FileInputStream(filePath)) {
                    // The buffer is sized from available() and filled by a single read call.
                    int length = input.available();
                    buffer = new byte[length];
                    input.read(buffer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means unmounted storage or a caught exception such as a missing file.
        return buffer;
    }

    /**
     * 删除SDCard中指定的文件
     */
    public static boolean deleteSDFile(String pathFile, String name) {
        // No mount check here; a missing path or a directory gives false.
        File file = new File(pathFile + "/" + name);
        if (!file.exists() || file.isDirectory()) {
            return false;
        }
        return file.delete();
    }

    /**
     * SDCard文件绝对路径
     */
    public static String getAbsolutePath(String relativePath) {
        // Example: relativePath "obj/" becomes the external root + "/obj/" when mounted, else the
        // data-directory root + "/obj/".
        if (checkSDCardAvailable()) {
            if (TextUtils.isEmpty(externalStoragePath)) {

                externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            LogUtils.d("SDCardUtils: jdoe", "getAbsolutePath: " + externalStoragePath + "/" + relativePath);
            return externalStoragePath + "/" + relativePath;
        } else {
            if (TextUtils.isEmpty(dataDirectoryPath)) {
                dataDirectoryPath = Environment.getDataDirectory().getAbsolutePath();
            }
            LogUtils.d("SDCardUtils: jdoe", "getAbsolutePath: " + dataDirectoryPath + "/" + relativePath);
            return dataDirectoryPath + "/" + relativePath;

        }
    }

    /**
     * 检测SDCard是否可用
     */
    public static boolean checkSDCardAvailable() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 将obj存储到SD卡上
     */
    public static boolean saveObjectToFile(String dirPath, String fileName, Object object) {
        // dirPath and fileName are joined with no separator, so dirPath must end in "/": "cache/"
        // + "user" gives root/cache/user, while "cache" + "user" gives root/cacheuser.
        File dir = new File(getAbsolutePath(dirPath));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        boolean success;
        try (FileOutputStream out = new FileOutputStream(getAbsolutePath
                (dirPath + fileName))) {
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            objOut.writeObject(object);
            objOut.flush();
            objOut.close();
            out.close();
            success = true;
        } catch (Exception e) {
            // Any failure, including an object that isn't serializable, is logged and returned as
            // false.
            e.printStackTrace();
            success = false;
            LogUtils.d("SDCardUtils", e.toString());
        }

        return success;
    }


    public static <T> boolean saveObjectToFile2(String dirPath, String fileName, T object) {
        // Unlike saveObjectToFile, no directory is created, so a missing directory makes the open
        // fail and the method return false.
        boolean success = true;
        try (FileOutputStream out = new FileOutputStream(getAbsolutePath
                (dirPath + fileName))) {
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            objOut.writeObject(object);
            objOut.flush();
            objOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            LogUtils.d("SDCardUtils", e.toString());
        }

        return success;
    }

    /**
     * 从SD卡上读取obj
     */
    public static <T> T readObjectFromFile2(String dirPath, String fileName) {
        ObjectInputStream in = null;
        try (FileInputStream fis = new FileInputStream(getAbsolutePath(
                dirPath + fileName))) {
            in = new CheckedObjectInputStream(fis);
            // Because of erasure the cast is unchecked here, so a wrong T surfaces as a
            // ClassCastException where the caller uses the result.
            @SuppressWarnings("unchecked")
            T object = (T) in.readObject();
            return object;
        } catch (Exception e) {
            // A class rejected by CheckedObjectInputStream arrives as an InvalidClassException and
            // ends in null like any other failure.
            LogUtils.d("SDCardUtils", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d("SDCardUtils", e.toString());
                }
            }
        }

        return null;
    }

    /**
     * 删除SD卡上指定的obj
     */
    public static boolean deleteObjectFromFile(String dirPath, String fileName) {
        // Uses the same dirPath + fileName joining as the save methods; a file that is already
        // absent counts as success.
        File file = new File(getAbsolutePath(dirPath + fileName));
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }

    }


    /**
     * 从SD卡上读取obj
     */
    public static Object readObjectFromFile(String dirPath, String fileName) {
        ObjectInputStream in = null;
        try (FileInputStream fis = new FileInputStream(getAbsolutePath(
                dirPath + fileName))) {
            in = new CheckedObjectInputStream(fis);
            // Same flow as readObjectFromFile2 but returns Object with no cast.
            return in.readObject();
        } catch (Exception e) {
            LogUtils.d("SDCardUtils", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d("SDCardUtils", e.toString());
                }
            }
        }

        return null;
    }

    /**
     * 只读回Java基本类型、集合及本应用的类，文件中的其他类不予创建
     */
    private static final class CheckedObjectInputStream extends ObjectInputStream {
        CheckedObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Runs for every class descriptor in the stream, including field and element types,
            // before the class is loaded. Example: "[I" passes via the bracket and I,
            // "[Ljava.lang.String;" via the bracket, L and java.lang, and "java.util.HashMap" via
            // java.util, while "java.io.File" matches nothing and is rejected.
            if (!desc.getName().matches("\\[*([ZBCSIJFD]|L?(java\\.(lang|util)|com\\.garteto\\.cow)\\..*)")) {
                throw new InvalidClassException(desc.getName(), "not an expected class");
            }
            return super.resolveClass(desc);
        }
    }
}
