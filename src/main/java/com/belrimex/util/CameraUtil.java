/*
 * Probes whether the microphone and back camera can really be used by opening each device briefly
 * and releasing it, showing a toast and returning false when that throws. getPictureSize picks the
 * supported picture size that matches the screen size in BaseApplication.w and h, with width and
 * height crossed, or else the closest one.
 */
package com.belrimex.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belrimex.application.BaseApplication;
import com.belrimex.ui.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 权限检测
 */
public class CameraUtil
{

	public static boolean isVoicePermission()//检测录音权限
	{
		boolean isCanUseAudio=true;
		AudioRecord audioRecord = null;
		try
		{
			int sampleRate=22050;
			int channel=AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int format=AudioFormat.ENCODING_PCM_16BIT;

			int blockSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, format, blockSize);

			// Starting the recording is the real probe. Any exception from building or starting
			// the recorder lands in the catch, which releases the recorder if it was built.
			audioRecord.startRecording();
			audioRecord.getRecordingState();
			audioRecord.release();
		}
		catch(Exception e)
		{
			ToastUtils.show("请检查录音权限是否开启");
			if (audioRecord != null)
			{
				audioRecord.release();
			}
			isCanUseAudio=false;

		}

		return isCanUseAudio;
	}
	public static boolean isCamera()//检测摄像头是否能使用
	{
		boolean canUseAudio = true;
		Camera camera = null;
		try
		{
			// Opening the back camera and writing its own parameters back is the probe. On failure
			// the camera is released and false is returned inside the catch; on success it is
			// released below.
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		}
		catch (Exception e)
		{
			ToastUtils.show("请检查拍照和录像权限是否开启");
			canUseAudio=false;
			if (camera != null)
			{
				try
				{
					camera.setPreviewCallback(null);
					camera.release();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
			e.printStackTrace();return canUseAudio;
		}
		if (camera != null)
		{
			try
			{
				camera.setPreviewCallback(null);
				camera.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return canUseAudio;

	}



	private Camera.Size getPictureSize(Camera.Parameters parameters)
	{
		List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
		int index = -1;
		int w = BaseApplication.w;
		int h = BaseApplication.h;
		ArrayList<Integer> cha = new ArrayList<Integer>();

		for (int i = 0; i < sizeList.size(); i++)
		{

			// Width and height are crossed, so a 1080x1920 screen matches a supported 1920x1080
			// size exactly.
			if (Math.abs(w - sizeList.get(i).height) == 0 && Math.abs(h-sizeList.get(i).width) == 0)
			{
				index = i;
				break;
			}
		}
		if (index == -1)
		{
			for (int i = 0; i < sizeList.size(); i++)
			{
				// Signed differences are summed before the absolute value, so they can cancel: for
				// a 1080x1920 screen, 1280x720 scores |360+640| = 1000. The first size in list
				// order with the lowest score is returned.
				cha.add(Math.abs((w - sizeList.get(i).height)+(h-sizeList.get(i).width)));

			}
			Collections.sort(cha);

			for (int i = 0; i < sizeList.size(); i++)
			{
				if(Math.abs((w - sizeList.get(i).height)+(h-sizeList.get(i).width))==cha.get(0))
				{
					index = i;
					break;
				}
			}
		}
		return sizeList.get(index);
	}
}
