// Stand-in for the Facebook SDK's LoginButton: a button that asks for the given permissions. No
// sign-in service can be had, so a click reports a failed sign-in to the registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private final List<String> permissions = new ArrayList<String>();
    private FacebookCallback callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onError(new FacebookException("Facebook sign-in is not available"));
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(callback);
        }
    }
}
