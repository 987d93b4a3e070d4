/*
 * Lists the classes held in the app's secondary dex files and reports which of them the app's
 * class loader has already loaded. getSourcePaths builds the path list from the installed APK plus
 * the extracted classesN.zip files that the multidex preference count says should exist.
 * getExternalDexClasses drops the APK entry and opens each remaining file to enumerate its class
 * names. getLoadedExternalDexClasses then filters those names through the class loader's
 * findLoadedClass. The methods keep no state of their own.
 */
package com.aldano.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 多dex加载工具类
 */
public class MultiDexUtils {
    private static final String KEY_DEX_NUMBER = "dex.number";
    private static final String EXTRACTED_NAME_EXT = ".classes";
    private static final String EXTRACTED_SUFFIX = ".zip";
    private static final String SECONDARY_FOLDER_NAME = "code_cache" + File.separator + "secondary-dexes";
    private static final String PREFS_FILE = "multidex.version";

    private SharedPreferences getMultiDexPreferences(Context context) {
        // MODE_MULTI_PROCESS is used from API 11 on so values written by another process are
        // re-read; below that it uses MODE_PRIVATE.
        return context.getSharedPreferences(PREFS_FILE, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }



    public List<String> getExternalDexClasses(Context baseContext) throws PackageManager.NameNotFoundException, IOException {
        // Stays null when getSourcePaths returns only the APK path, that is when no secondary dex
        // is recorded, so callers must check for null.
        List<String> dexclasslist = null;
        List<String> multiDexFiles = getSourcePaths(baseContext);

        // First file is the APK itself, skip it
        if (multiDexFiles.size() > 1) {
            multiDexFiles.remove(0);
            dexclasslist = new ArrayList<String>();

            for (final String file : multiDexFiles) {
                DexFile dexFile;
                try {
                    if (file.endsWith(EXTRACTED_SUFFIX)) {
                        String oFile = file + ".tmp";
                        // Extracted .zip archives are opened through loadDex, which writes its
                        // optimized output beside the archive as <path>.tmp. Other paths are
                        // opened directly.
                        dexFile = DexFile.loadDex(file, oFile, 0);
                    } else {
                        dexFile = new DexFile(file);
                    }
                    Enumeration<?> it = dexFile.entries();
                    while (it.hasMoreElements()) {
                        dexclasslist.add((String) it.nextElement());
                    }
                    dexFile.close();
                } catch (final IOException e) {
                    // The message names the failing file, and the first unreadable file ends the
                    // whole listing.
                    throw new IOException("Error at loading dex file '" + file + "'");
                }
            }

        }

        return dexclasslist;
    }

    public List<String> getLoadedExternalDexClasses(Context context) {
        try {
            List<String> externalDexClasses = getExternalDexClasses(context);
            if (externalDexClasses != null && !externalDexClasses.isEmpty()) {
                List<String> loadedExternalDexClasses = new ArrayList<String>();
                // findLoadedClass is protected on ClassLoader, so it is reached by reflection. It
                // only reports classes this loader has already defined and does not trigger
                // loading.
                Method findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass",
                        String.class);
                findLoadedClass.setAccessible(true);
                ClassLoader cl = context.getClassLoader();
                for (String clazz : externalDexClasses) {
                    if (findLoadedClass.invoke(cl, clazz) != null) {
                        // Turns a dotted class name into a class-file path. The first regex swaps
                        // each dot for a slash, and "$" matches the end of the string, so
                        // com.a.Foo becomes com/a/Foo.class.
                        loadedExternalDexClasses.add(clazz.replaceAll("\\.", "/").replaceAll("$", ".class"));
                    }
                }
                return loadedExternalDexClasses;
            }
        } catch (Exception e) {
            // Any failure, including a missing secondary dex or a reflection error, makes the
            // method return null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * get all the dex path
     *
     * @param ctx the application context
     * @return all the dex path
     */
    public List<String> getSourcePaths(Context ctx) throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
        File sourceApk = new File(applicationInfo.sourceDir);
        File dexDir = new File(applicationInfo.dataDir, SECONDARY_FOLDER_NAME);
        List<String> sourcePaths = new ArrayList<String>();
        sourcePaths.add(applicationInfo.sourceDir); //add the default apk path

        //the prefix of extracted file, ie: test.classes
        String extractedFilePrefix = sourceApk.getName() + EXTRACTED_NAME_EXT;
        //the total dex numbers
        int totalDexNumber = getMultiDexPreferences(ctx).getInt(KEY_DEX_NUMBER, 1);

        for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
            //for each dex file, ie: test.classes2.zip, test.classes3.zip...
            String fileName = extractedFilePrefix + secondaryNumber + EXTRACTED_SUFFIX;
            // For an APK named base.apk with a count of 3, this checks base.apk.classes2.zip and
            // base.apk.classes3.zip under <dataDir>/code_cache/secondary-dexes.
            File extractedFile = new File(dexDir, fileName);
            if (extractedFile.isFile()) {
                sourcePaths.add(extractedFile.getAbsolutePath());
                //we ignore the verify zip part
            } else {
                // A single missing file aborts the call, so no partial list is returned.
                throw new IOException("Missing extracted secondary dex file '" + extractedFile.getPath() + "'");
            }
        }
        return sourcePaths;
    }
}
