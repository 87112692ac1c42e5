/*
 * Adapter over the conversation history, which callers replace with setHistory; upload progress
 * and the playing id are also set from outside, and each setter redraws the list. getView builds
 * each row's text from the message and, for image content with a file, queues a thumbnail decode
 * on the photo loader, shown only if the row still holds the same item. Long press, and tap while
 * a selection exists, go through toggle, which reports the selection size. release stops both
 * loaders for good.
 */
package com.oblezo.android.pico.xmpp;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.store.ContentStore;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contentsharing.ContentItem;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.log.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation's messages: a row each with its sender, text, time, the content's thumbnail or
 * label and the upload's progress. A long press selects a message; while any is selected a tap
 * selects or unselects one, and a tap on an audio message plays it.
 */
final class MessageAdapter extends BaseAdapter {

    private final XMPPConversationActivity activity;
    private final SelectionListener selectionListener;
    private List history;
    private final List<Message2> selected = new ArrayList<Message2>();
    /**
     * Keyed by the Long message id, value shown as a percent; setMessages replaces the whole map.
     */
    private Map progress = new HashMap();
    /**
     * -1 means nothing playing; each row's message id is compared against it.
     */
    private int playingId = -1;
    private final ContentLoader photoLoader = new ContentLoader();
    private final ContentLoader audioLoader = new ContentLoader();

    MessageAdapter(XMPPConversationActivity activity, List history, SelectionListener selectionListener) {
        this.activity = activity;
        this.history = history;
        this.selectionListener = selectionListener;
    }

    /** The selected messages. */
    final List getItems() {
        return selected;
    }

    final void clearSelectedItems() {
        selected.clear();
        notifyDataSetChanged();
    }

    final void setHistory(List history) {
        this.history = history;
        notifyDataSetChanged();
    }

    /** The uploads' progress: percent by message id. */
    final void setMessages(Map progress) {
        this.progress = progress;
        notifyDataSetChanged();
    }

    final void setPlaybackState(int messageId, boolean playing) {
        // False clears whatever is playing, regardless of messageId.
        playingId = playing ? messageId : -1;
        notifyDataSetChanged();
    }

    final ContentLoader getPhotoLoader() {
        return photoLoader;
    }

    final ContentLoader getAudioLoader() {
        return audioLoader;
    }

    final void release() {
        // After stop the loaders ignore new loads and drop queued results, so no thumbnail appears
        // in this adapter afterwards.
        photoLoader.stop();
        audioLoader.stop();
    }

    @Override
    public final int getCount() {
        return history.size();
    }

    @Override
    public final Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are message ids, so they stay with a message when the history is replaced.
        return ((Message2) history.get(position)).id;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(LayoutIds2.xmpp_message_row, parent, false);
        }
        // Sender line: empty for our own messages; for incoming ones the participant in group
        // chats, otherwise the contact's name.
        final Message2 message = (Message2) history.get(position);
        ((TextView) row.findViewById(ViewIds.message_sender)).setText(message.incoming
                ? (message.groupMessage ? message.participant : activity.contact.getDisplayName()) : "");
        ((TextView) row.findViewById(ViewIds.message_time)).setText(GeneralUtils.formatTime(activity,
                new Date(message.timestamp)));
        TextView body = (TextView) row.findViewById(ViewIds.message_body);
        final ImageView thumbnail = (ImageView) row.findViewById(ViewIds.message_thumbnail);
        // Reset on every bind because rows are recycled: a reused row must not keep an earlier
        // message's thumbnail or tag.
        thumbnail.setVisibility(View.GONE);
        thumbnail.setTag(null);
        String text = message.body;
        if (message.hasAttachment) {
            ContentType type = message.getContent().getType();
            // Looked up with a boxed Long; a map keyed by another number type would find nothing.
            Object percent = progress.get(Long.valueOf(message.id));
            // Builds label, then " 42%" while uploading, then a play sign for the playing message,
            // then the text on its own line; an image at 42% with caption "hi" reads label + "
            // 42%" + newline + "hi".
            text = type.getLabel() + (percent != null ? " " + percent + "%" : "")
                    + (message.id == playingId ? " \u25B6" : "") + (text.length() > 0 ? "\n" + text : "");
            final ContentItem item = ContentStore.getInstance().getContentItem(message.id);
            if (type == ContentType.IMAGE && item.getFile() != null) {
                // The tag ties the view to this item; show checks it, so a recycled row now bound
                // to another message ignores a late result.
                thumbnail.setTag(item);
                photoLoader.load(new ContentLoader.Job() {
                    @Override
                    public Object load() {
                        // Runs on the loader's thread; only show touches the view.
                        byte[] bytes = MediaUtils.loadThumbnailBytes(item.getFile(), MediaUtils.thumbHeight);
                        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }

                    @Override
                    public void show(Object bitmap) {
                        if (bitmap != null && thumbnail.getTag() == item) {
                            thumbnail.setImageBitmap((android.graphics.Bitmap) bitmap);
                            thumbnail.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        body.setText(text);
        // Both set on every bind for recycled rows; resource 0 removes the highlight.
        row.setSelected(selected.contains(message));
        row.setBackgroundResource(selected.contains(message) ? android.R.color.holo_blue_light : 0);
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggle(message);
                return true;
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any message is selected, taps change the selection instead of playing
                // audio.
                if (!selected.isEmpty()) {
                    toggle(message);
                } else if (message.hasAttachment && message.getContent().getType().getMediaType().equals("audio")) {
                    XMPPConversationActivity.playAudio(activity, message);
                }
            }
        });
        return row;
    }

    private void toggle(Message2 message) {
        // Matched by id, not by object, so a message from a replaced history still finds its
        // selected copy, and the stored copy is the one removed.
        Message2 found = null;
        for (Message2 m : selected) {
            if (m.id == message.id) {
                found = m;
            }
        }
        if (found != null) {
            selected.remove(found);
        } else {
            selected.add(message);
        }
        notifyDataSetChanged();
        // The listener gets the new count, 0 after the last message is unselected.
        selectionListener.onSelectionChanged(selected.size());
    }
}
