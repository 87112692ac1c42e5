package com.oblezo.android.pico.cache;

import android.content.Context;

import com.oblezo.android.infra.AppContext;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last login result in the app's files, so that a later start restores the session
 * without a new login. A null context means the application's.
 */
public final class LoginCache {

    private static final String FILE_NAME = "login_result.json";

    private final File file;

    public LoginCache(Context context) {
        file = new File((context == null ? AppContext.getContext() : context).getFilesDir(), FILE_NAME);
    }

    public void save(BCombinedLoginResultWrapper result) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.logErrorException("LoginCache", "save", e);
        }
    }

    /** The saved login result, or null when none was saved or it can't be read. */
    public BCombinedLoginResultWrapper load() {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new BCombinedLoginResultWrapper(new JSONObject(new String(bytes, 0, n, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.logErrorException("LoginCache", "load", e);
            return null;
        }
    }
}
