/*
 * Downloads one URL into one file with OkHttp, asynchronously: download(startPoint) asks for the
 * bytes from startPoint on (Range header) and writes them into the file at that offset through a
 * ProgressDownloadBody, which reports the progress. A server that ignores the range (200) gets the
 * file written from the start. Failures (connection, non-2xx status, file error) go to the
 * listener's onFail. Every callback comes on OkHttp's thread.
 */
package com.aldano.sdk.widget;

import com.aldano.sdk.utils.IOUtil;
import com.aldano.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProgressDownloader {

    private static OkHttpClient client;

    private final String url;
    private final File file;
    private final ProgressDownloadBody.ProgressListener progressListener;

    public ProgressDownloader(String url, File file, ProgressDownloadBody.ProgressListener progressListener) {
        this.url = url;
        this.file = file;
        this.progressListener = progressListener;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public void download(final long startPoint) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .header("Range", "bytes=" + startPoint + "-")
                    .build();
        } catch (Exception e) {
            //url 为空或者不合法
            LogUtil.e("ProgressDownloader bad url = " + url);
            progressListener.onFail("bad url: " + url);
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("ProgressDownloader onFailure url = " + url, e);
                progressListener.onFail(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        LogUtil.e("ProgressDownloader http code = " + response.code() + " url = " + url);
                        progressListener.onFail("http " + response.code());
                        return;
                    }
                    // a partial response continues at startPoint; 200 carries the whole file
                    long offset = response.code() == HttpURLConnection.HTTP_PARTIAL ? startPoint : 0L;
                    save(new ProgressDownloadBody(response.body(), offset, progressListener), offset);
                } catch (IOException e) {
                    LogUtil.e("ProgressDownloader write failed, file = " + file, e);
                    progressListener.onFail(String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Writes the body into the file from offset on; the file is cut at offset first so that no
     * bytes of an older file remain behind the new ones.
     */
    private void save(ResponseBody body, long offset) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(offset);
            out.seek(offset);
            in = body.byteStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(out);
        }
    }
}
