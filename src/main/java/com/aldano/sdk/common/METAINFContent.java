/*
 * Reads a channel properties file packed inside the app's own APK. initMETAContent opens the
 * installed APK as a zip and loads the first entry whose name starts with "META-INF/xychannel_"
 * into a Properties object. getMETAInfo then reads values from that object for the keys it is
 * given. Both methods share the singleton's properties and hasConfigFile state, so initMETAContent
 * must run before getMETAInfo returns anything.
 */
package com.aldano.sdk.common;

import android.content.Context;

import com.aldano.sdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取META-INF中的信息
 */
public class METAINFContent {

	private static METAINFContent instance;
	private Properties properties;
	private boolean hasConfigFile = false;

	private static final String META_INF_FILE_START = "META-INF/xychannel_";
	private METAINFContent() {}

	public static synchronized METAINFContent getInstance() {
		if (instance == null) {
			instance = new METAINFContent();
		}
		return instance;
	}

	public Map<String, String> getMETAInfo(String... keys) {
		Map<String, String> result = null;
		// Returns null rather than an empty map when no non-empty file was loaded. The error is
		// only printed, not thrown.
		if (!hasConfigFile || properties == null || properties.isEmpty()) {
			new ExceptionInInitializerError("has your initMETAContent() ?").printStackTrace();
		} else {
			result = new HashMap<>();
			for (String key : keys) {
				LogUtil.d("METAINFContent->key:" + key + ", value:" + properties.getProperty(key, ""));
				// A key absent from the file maps to "" rather than being left out, so the result
				// always has one entry per distinct key.
				result.put(key, properties.getProperty(key, ""));
			}
		}
		return result;
	}

	public boolean initMETAContent(Context context) {
		/**
		 * 判断是否存在META-INF文件
		 */
		hasConfigFile = false;
		ZipFile zipFile = null;
		try {
			String apkPath = context.getApplicationInfo().sourceDir;
			zipFile = new ZipFile(apkPath);
			Enumeration<?> emunration = zipFile.entries();

			while (emunration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emunration.nextElement();
				String entryName = entry.getName();
				// Scanning stops at the first such entry, so any entries after it are never
				// examined.
				if (entryName.contains("../")) { // 非法的ZIP文件
					break;
				}

				// Only the first entry with this prefix is considered: the break below runs
				// whether or not it was accepted. A first match whose name contains a dot makes
				// the method return false.
				if(entryName.startsWith(META_INF_FILE_START)){
					if(!entryName.contains(".")) {
						hasConfigFile = true;
						// An empty matching entry still sets hasConfigFile to true but leaves
						// properties unloaded, so getMETAInfo can still return null.
						if (entry.getSize() > 0) {
							BufferedReader in = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
							properties = new Properties();
							properties.load(in);
							in.close();
						}
					}
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hasConfigFile;
	}

}
