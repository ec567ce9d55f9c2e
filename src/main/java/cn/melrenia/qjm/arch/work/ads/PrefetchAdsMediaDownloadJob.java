/*
 * Downloads one media file described by its input data as a WorkManager job, and reports the
 * file's absolute path on success. buildRequest turns a Priority into device constraints for a
 * one-time request. enqueueWork submits a batch of such requests under one unique name, replacing
 * any batch still pending. When the URL is blank or the download returns no file, the job deletes
 * the cache folder named in its input and fails.
 */
package cn.melrenia.qjm.arch.work.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.StorageUtils;

import download.MediaDownloader;

import java.io.File;
import java.util.List;

public class PrefetchAdsMediaDownloadJob extends Worker {
	/**
	 * This output key carries the downloaded file's absolute path; the three keys below are the
	 * inputs doWork reads.
	 */
	public static final String KEY_PREFETCH_OK = "prefetch_ok";
	public static final String KEY_PREFETCH_FILENAME = "prefetch_filename";
	public static final String KEY_PREFETCH_URL = "prefetch_url";
	public static final String KEY_PREFETCH_DIRNAME = "prefetch_dirname";
	
	public PrefetchAdsMediaDownloadJob(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}
	
	/**
	 * A null priority or Normal means no constraints. Big requires an unmetered network. Large
	 * also requires charging and an idle device. The tag is always added, and input data is
	 * attached only when given.
	 */
	public static WorkRequest buildRequest(@Nullable Data input, @NonNull String tag, @Nullable Priority priority) {
		
		Constraints.Builder builder;
		Constraints build;
		
		if (priority == null) {
			build = Constraints.NONE;
		} else {
			
			builder = new Constraints.Builder();
			
			switch (priority) {
				
				case Big:
					
					builder.setRequiredNetworkType(NetworkType.UNMETERED);
					
					build = builder.build();
					
					break;
				case Large:
					
					builder.setRequiresCharging(true);
					builder.setRequiresDeviceIdle(true);
					builder.setRequiredNetworkType(NetworkType.UNMETERED);
					
					build = builder.build();
					
					break;
				default:
					
					build = Constraints.NONE;
					
					break;
			}
		}
		
		OneTimeWorkRequest.Builder req = new OneTimeWorkRequest.Builder(PrefetchAdsMediaDownloadJob.class).setConstraints(build);
		
		req.addTag(tag);
		
		if (input != null) {
			req.setInputData(input);
		}
		
		return req.build();
	}
	
	public static void enqueueWork(@NonNull Context context, @NonNull List<OneTimeWorkRequest> requestList) {
		// WorkManager takes no empty batch; an empty one has nothing to fetch anyway.
		if (requestList.isEmpty()) {
			return;
		}
		WorkManager instance = WorkManager.getInstance(context);
		// REPLACE cancels unfinished work under this name, so each new batch supersedes the last
		// one. The requests in the list start side by side, not one after another.
		instance.enqueueUniqueWork("prefetch_ads_works", ExistingWorkPolicy.REPLACE, requestList);
	}
	
	@Override
	@NonNull
	public ListenableWorker.Result doWork() {
		
		Data input = getInputData();
		
		String url = input.getString(KEY_PREFETCH_URL);
		String folder = input.getString(KEY_PREFETCH_DIRNAME);
		String fileName = input.getString(KEY_PREFETCH_FILENAME);
		
		// A blank URL skips the download and goes straight to the failure path.
		if (!CommonTextUtils.isBlank(url)) {
			File file = (new MediaDownloader()).download(url, folder, fileName);
			
			if (file != null) {
				Data.Builder output = new Data.Builder();
				
				output.putString(KEY_PREFETCH_OK, file.getAbsolutePath());
				
				return ListenableWorker.Result.success(output.build());
			}
		}
		
		// This runs both for a blank URL and for a download that returned null, so any failed
		// attempt removes the cache folder named in the input.
		FileUtils.deleteFolder(StorageUtils.getCacheDirectory(folder));
		
		// failure(), not retry(), so WorkManager does not reschedule this request.
		return ListenableWorker.Result.failure();
	}
	
	/**
	 * Normal gets the same empty constraints as a null priority.
	 */
	public enum Priority {
		Normal,
		Big,
		Large
		
	}
}
