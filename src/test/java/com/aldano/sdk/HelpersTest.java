/*
 * Checks small helpers one by one with Robolectric's Application: the clipboard wrapper, reading
 * channel values from META-INF entries of a made-up APK, MD5 of a string and of a file, and the
 * sorted request signature that uses the app key.
 */
package com.aldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import com.aldano.sdk.common.METAINFContent;
import com.aldano.sdk.http.HttpUtil;
import com.aldano.sdk.utils.MD5;
import com.aldano.sdk.utils.SDKTools;
import com.quavilio.ClipboardTools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's clipboard, the channel and config helpers, and the MD5 and signing rules the requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clipboardRoundTripsTextAndSaysNullWhenEmpty() throws Exception {
        // Cleared so the first read sees an empty clipboard, which comes back as the text "null".
        ClipboardTools.clipboard = null;
        ClipboardTools tools = new ClipboardTools();
        assertEquals("null", tools.getTextFromClipboard(app));
        tools.copyTextToClipboard(app, "房间号 8848");
        // A new ClipboardTools reads what another one copied.
        assertEquals("房间号 8848", new ClipboardTools().getTextFromClipboard(app));
    }

    @Test
    public void channelFilesInTheApkGiveChannelPropertiesAndLogicChannel() throws Exception {
        // A zip standing in for the APK: one entry holds properties, and the other's name alone
        // carries 123 and abc after underscores.
        File apk = tmp.newFile("channel.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/xychannel_demo"));
            zip.write("nj_channel_id=77\nnj_child_id=5\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("META-INF/njchannel_123_abc"));
            zip.closeEntry();
        }
        ApplicationInfo info = app.getApplicationInfo();
        String sourceDir = info.sourceDir;
        // getApplicationInfo's sourceDir is where the APK is read from; the old path is restored
        // in finally.
        info.sourceDir = apk.getAbsolutePath();
        try {
            assertTrue(METAINFContent.getInstance().initMETAContent(app));
            Map<String, String> values = METAINFContent.getInstance().getMETAInfo("nj_channel_id", "nj_child_id", "appID");
            assertEquals("77", values.get("nj_channel_id"));
            assertEquals("5", values.get("nj_child_id"));
            // A key missing from the entries comes back as an empty string, not null.
            assertEquals("", values.get("appID"));
            assertEquals("123", SDKTools.getLogicChannel(app));
            assertEquals("abc", SDKTools.getLogicFlag(app));
        } finally {
            info.sourceDir = sourceDir;
        }
    }

    @Test
    public void md5OfStringAndOfFileAgree() throws Exception {
        File file = tmp.newFile("text");
        Files.write(file.toPath(), "hello aldano".getBytes(StandardCharsets.UTF_8));
        // Hashing the string and hashing a file of its UTF-8 bytes give the same lowercase hex.
        assertEquals("8f6438e1a8309bc68c0826771ac15282", MD5.md5("hello aldano"));
        assertEquals("8f6438e1a8309bc68c0826771ac15282", MD5.md5(file));
    }

    @Test
    public void sortMD5SignSignsSortedEntriesWithTheAppKey() {
        // The app key in the SDK params is the key the signature is made with.
        AldaNoGameSDK.getInstance().getSdkParams().mustPut("appKey", "sign_key_test");
        Map<String, Object> map = new HashMap<>();
        map.put("b", "x y");
        map.put("a", 1);
        // sortMD5Sign puts the signature into the same map under "sign", as uppercase hex.
        HttpUtil.getInstance().sortMD5Sign(map);
        assertEquals("B31778629CB87CA9945CF6A2606678BE", map.get("sign"));
    }
}
