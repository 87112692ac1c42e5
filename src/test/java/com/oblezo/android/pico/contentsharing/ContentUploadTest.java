/*
 * Starts a local ContentServer with port 0 and posts a 100000-byte random file to it through
 * commons-httpclient. The file entity is wrapped in ProgressBody, so each write is reported to a
 * ProgressListener. The test checks that the 201 reply's body is the request URL and that the
 * server holds the exact bytes. It also checks that progress strictly grows and ends at the file's
 * length, and that a second post with other credentials gets 401.
 */
package com.oblezo.android.pico.contentsharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Test;

import stubs.content.ContentServer;

/**
 * The content upload's body, as ContentManager posts it to a chunk server: the file arrives whole
 * and the listener hears the bytes sent, ending at the total.
 */
public class ContentUploadTest {

    @Test
    public void uploadReportsItsProgressAndStoresTheFile() throws Exception {
        ContentServer server = new ContentServer(0);
        // getPort is read only after start, because the server was built with port 0.
        server.start();
        File file = File.createTempFile("AC-", ".jpg");
        try {
            byte[] bytes = new byte[100000];
            // A fixed seed gives the same bytes on every run.
            new Random(7).nextBytes(bytes);
            Files.write(file.toPath(), bytes);
            // Each entry is a {sent, total} pair. The list is final so the anonymous listener can
            // add to it.
            final List<long[]> progress = new ArrayList<long[]>();
            String path = "/content/pico/alice/" + file.getName();
            PostMethod post = new PostMethod("http://127.0.0.1:" + server.getPort() + path);
            post.setRequestHeader("Authorization", "Basic YWxpY2U6c2VjcmV0");
            post.setRequestEntity(new ProgressBody(new FileRequestEntity(file, "application/octet-stream"),
                    new ProgressListener() {
                        @Override
                        public void onProgress(long sent, long total) {
                            progress.add(new long[] {sent, total});
                        }
                    }));
            assertEquals(201, new HttpClient().executeMethod(post));
            assertEquals("http://127.0.0.1:" + server.getPort() + path, post.getResponseBodyAsString());
            // Releases the connection before the stored content is read and a second client posts.
            post.releaseConnection();

            assertArrayEquals(bytes, server.content(path));
            // Only the last entry must equal the total; earlier ones need only grow. The number of
            // progress calls therefore doesn't matter.
            long[] last = progress.get(progress.size() - 1);
            assertEquals(bytes.length, last[0]);
            assertEquals(bytes.length, last[1]);
            for (int i = 1; i < progress.size(); i++) {
                assertEquals(true, progress.get(i)[0] > progress.get(i - 1)[0]);
            }

            // another password for the same user is refused
            PostMethod other = new PostMethod("http://127.0.0.1:" + server.getPort() + path);
            other.setRequestHeader("Authorization", "Basic YWxpY2U6b3RoZXI=");
            // The plain entity is enough here, because only the status code is checked.
            other.setRequestEntity(new FileRequestEntity(file, "application/octet-stream"));
            assertEquals(401, new HttpClient().executeMethod(other));
            other.releaseConnection();
        } finally {
            file.delete();
            server.stop();
        }
    }
}
