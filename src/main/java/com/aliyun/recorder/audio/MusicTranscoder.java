/*
 * Converts a trimmed range of an mp3 file into an output file with hardware AAC audio through
 * NativeTranscode, and blocks the caller until the work finishes. transcodeMusic probes the input
 * with NativeParser and rejects anything that is not mp3, then sets the codec and range
 * parameters, registers a TranscodeCallback holding this instance, starts the job and waits on
 * finishLatch until it is counted down. release disposes the native transcoder.
 */
package com.aliyun.recorder.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeParser;
import com.duanqu.transcode.NativeTranscode;
import com.transcode.param.AudioCodecType;
import com.transcode.param.ExtraParamKey;
import com.transcode.param.VideoCodecType;

import java.util.concurrent.CountDownLatch;

/**
 *  音乐转码器
 *
 * 将mp3转成aac
 */
public class MusicTranscoder {

	NativeTranscode transcoder;
	CountDownLatch finishLatch;
	Handler mainHandler;

	private String tempDir;

	public MusicTranscoder() {

		transcoder = new  NativeTranscode();
		tempDir = FileUtils.getTempDirectoryPath();
		mainHandler = new Handler(Looper.getMainLooper());

	}



	public boolean transcodeMusic(String filePath, String outputPath, long mMusicTrimIn, long mMusicTrimOut){

		boolean res = true;

		// Each call makes a new latch, so overlapping calls on one instance would replace each
		// other's latch.
		finishLatch = new CountDownLatch(1);

		NativeParser parser = new NativeParser();
		parser.init(filePath);
		// Input that is not mp3 returns false before the transcoder is touched; the parser is
		// released and disposed on both paths.
		if (parser.getValue(16).equals("mp3")) { // is  mp3

		} else {
			parser.release();
			parser.dispose();
			return false;
		}
		parser.release();
		parser.dispose();

		Log.d("CropXXX", "before setExtraParam, TranscodeMusic, VideoCodecId");

		transcoder.setExtraParam(ExtraParamKey.VideoCodecIdKey.getKey(), VideoCodecType.AlivcH264Codec.getValue());

		Log.d("CropXXX", "before setExtraParam, TranscodeMusic, AudioCodecId");

		transcoder.setExtraParam(ExtraParamKey.AudioCodecIdKey.getKey(), AudioCodecType.HardwareAAC.getValue());

		// make sure the unit is US, mMusicTrimIn and mMusicTrimOut are both MS
		transcoder.setElementParam(filePath, mMusicTrimIn * 1000, (mMusicTrimIn+mMusicTrimOut) * 1000, 0,
				0, 0, 0,
				0, 0);

		transcoder.init(0, 1, 0, 0, outputPath, tempDir);


		transcoder.setCallback(new TranscodeCallback(this)); // transcode over callback

		long duration = transcoder.start();// 执行转码

		// A negative value from start means the job did not begin, so there is nothing to wait
		// for.
		if (duration <0 ) { // start error
			res = false;

		}else{
			try {
				// Waits with no timeout; an interrupt returns false and sets the thread's
				// interrupt flag again.
				finishLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				res = false;
				Thread.currentThread().interrupt();
			}
		}

		return res;
	}

	public void release() {
		transcoder.dispose();
	}
}
