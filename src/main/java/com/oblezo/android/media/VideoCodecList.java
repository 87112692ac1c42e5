/*
 * Keeps the video codec list as a single JSON record in prefs, with a static instance acting as a
 * cache. getInstance reloads that record on every call and, when no list is stored, builds one
 * from the configured codec resource and saves it. Edits go through saveCodecs, which writes the
 * list back to prefs.
 */
package com.oblezo.android.media;

import com.oblezo.android.infra.config.ConfigLoader;
import com.oblezo.android.pico.ArrayResources;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.sdp.model.CodecInfo;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoCodecList {
	private static VideoCodecList instance; 
	private ArrayList<VideoCodec> codecList;
	private static final String TAG = "VideoCodecList";
	
	public static VideoCodecList getInstance() {
		// The static instance is replaced on every call, so earlier references can go stale.
		instance = (VideoCodecList) Prefs.getTypedJson(TypedPrefKey.VIDEO_CODEC_LIST);
	
		if(instance == null ){
			LogUtils.logDebug(TAG, "Instance null");
			instance = new VideoCodecList();
		}
		
		if(instance.codecList == null){
			LogUtils.logDebug(TAG, "Instance codecList null");
			instance.setCodecList(instance.getAvailableCodecs());
			Prefs.setTypedJson(TypedPrefKey.VIDEO_CODEC_LIST, instance);
		}
		
		return instance;
	}
	
	/**
	 * Builds the list only once. Each configured name must exactly match a CODEC_MIME constant, or
	 * valueOf throws.
	 */
	public ArrayList getAvailableCodecs(){
		if(codecList == null){
			LogUtils.logDebug(TAG, "getAvailableCodecs codecList null");
			codecList = new ArrayList();
			
			final List<CodecInfo> list = ConfigLoader.loadCodecs(ArrayResources.video_codecs);
			
			for(CodecInfo info : list){
				final VideoCodec.CODEC_MIME mime = VideoCodec.CODEC_MIME.valueOf(info.getName());
				LogUtils.logDebug(TAG, "Getting codecs for mime: " + mime);
				/* every configured codec starts at medium resolution */
				VideoCodec vCodec = new VideoCodec(mime, VideoCodec.CODEC_RESOLUTION.MEDIUM);
				codecList.add(vCodec);
			}
		}
		return codecList;
	}
	
	/**
	 * Requires codecList to be set, as getInstance ensures, or the loop fails with a
	 * NullPointerException.
	 */
	public ArrayList getEnabledCodecs(){
		ArrayList sub = new ArrayList();
		for (Iterator iterator = codecList.iterator(); iterator.hasNext();) {
			VideoCodec vc = (VideoCodec) iterator.next();
			if(vc.isEnabled())
				sub.add(vc);
		}
		return sub;
	}
	
	/**
	 * Writes to the static instance, not to the receiver, so getInstance must have run first.
	 */
	public void saveCodecs(ArrayList codecs){
		/* store the new codecs and persist them to the prefs */
		instance.setCodecList(codecs);
		Prefs.setTypedJson(TypedPrefKey.VIDEO_CODEC_LIST, instance);
	}
	
	public void setCodecList(ArrayList codecList) {
		instance.codecList = codecList;
	}
}
