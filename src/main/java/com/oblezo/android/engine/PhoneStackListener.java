package com.oblezo.android.engine;

import android.content.Intent;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.DialogId;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.android.pico.remote.CallVideoMode;
import com.oblezo.android.pico.remote.SipMessageAction;
import com.oblezo.android.pico.remote.SipMessageKey;
import com.oblezo.registration.StackListener;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipRequest;

/**
 * The phone engine's stack listener (RegistrationManager.setStackListener): a call that rings on
 * the user's other device, passed on by MESSAGE (IncomingCallActivity sends it), opens the popup
 * whose buttons answer it (RemoteCallControl).
 */
final class PhoneStackListener implements StackListener {

    @Override
    public void onMessage(SipRequest message) {
        SipHeader action = message.getHeader("REMOTE_SIP_MESSAGE_TYPE");
        if (action == null || !action.getValue().equals(SipMessageAction.REMOTE_SIP_MESSAGE_INCOMING_REQUEST_ACTION.toString())) {
            return;
        }
        SipHeader mode = message.getHeader(SipMessageKey.REMOTE_SIP_MESSAGE_REQUEST_TYPE.toString());
        boolean video = mode != null && mode.getValue().equals(CallVideoMode.WITH_VIDEO.toString());
        Intent intent = new Intent(AppContext.get(), PopUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("popup_option", video ? DialogId.REMOTE_SIP_MESSAGE_INCOMING_CALL_WITH_VIDEO : DialogId.REMOTE_SIP_MESSAGE_INCOMING_CALL);
        AppContext.get().startActivity(intent);
    }
}
