/*
 * An OkHttp ResponseBody that wraps the body of a download and reports to a ProgressListener how
 * many bytes have been read so far, on the thread that reads the body (OkHttp's). startPoint is
 * added to both counts, so a download resumed from byte N reports its progress over the whole file.
 */
package com.aldano.sdk.widget;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressDownloadBody extends ResponseBody {

    /**
     * 下载进度回调
     */
    public interface ProgressListener {
        /**
         * Bytes read so far and the whole length (-1 when the server gave none); done is true once,
         * when the body has been read to its end.
         */
        void update(long bytesRead, long contentLength, boolean done);

        /**
         * The download failed (connection, HTTP status or file error); nothing more follows.
         */
        void onFail(String message);

        /**
         * No download takes place: DownloadTask found the file already downloaded and installs it.
         */
        void abort();
    }

    private final ResponseBody responseBody;
    private final long startPoint;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressDownloadBody(ResponseBody responseBody, long startPoint, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.startPoint = startPoint;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;
            boolean finished;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (finished) {
                    return bytesRead;
                }
                // read() returns -1 once the body is exhausted
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                } else {
                    finished = true;
                }
                long length = responseBody.contentLength();
                progressListener.update(startPoint + totalBytesRead,
                        length == -1 ? -1 : startPoint + length, bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
