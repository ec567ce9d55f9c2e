package cn.melrenia.qjm.arch.work.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.StorageUtils;

import download.MediaDownloader;

import java.io.File;
import java.util.List;

import t0.b_2;
import t0.c_2;
import t0.i_2;
import t0.j_2;
import t0.q_2;
import t0.r_2;

public class PrefetchAdsMediaDownloadJob extends Worker {
	public static final String KEY_PREFETCH_OK = "prefetch_ok";
	public static final String KEY_PREFETCH_FILENAME = "prefetch_filename";
	public static final String KEY_PREFETCH_URL = "prefetch_url";
	public static final String KEY_PREFETCH_DIRNAME = "prefetch_dirname";
	
	public PrefetchAdsMediaDownloadJob(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}
	
	/**
	 * A null priority, or Normal, uses the default constraints; Big requires an unmetered network;
	 * Large adds the two extra builder flags on top of that.
	 */
	public static r_2 buildRequest(@Nullable Data input, @NonNull String tag, @Nullable Priority priority) {
		
		b_2.a_2 builder;
		b_2 build;
		
		if (priority == null) {
			build = b_2.j;
		} else {
			
			builder = new b_2.a_2();
			
			switch (priority) {
				
				case Big:
					
					builder.b(i_2.UNMETERED);
					
					build = builder.a();
					
					break;
				case Large:
					
					builder.d(true);
					builder.c(true);
					builder.b(i_2.UNMETERED);
					
					build = builder.a();
					
					break;
				default:
					
					build = b_2.j;
					
					break;
			}
		}
		
		// The tag is added to every request, and input data is attached only when given.
		j_2.a_2 req = new j_2.a_2(PrefetchAdsMediaDownloadJob.class).i(build);
		
		req.a(tag);
		
		if (input != null) {
			req.k(input);
		}
		
		return req.b();
	}
	
	public static void enqueueWork(@NonNull Context context, @NonNull List<j_2> requestList) {
		q_2 instance = q_2.d(context);
		// All requests go under one unique name with REPLACE, so a new batch supersedes any
		// prefetch batch still pending.
		instance.c("prefetch_ads_works", c_2.REPLACE, requestList);
	}
	
	/**
	 * On success the output holds the downloaded file's absolute path under KEY_PREFETCH_OK.
	 */
	@Override
	@NonNull
	public ListenableWorker.Result doWork() {
		
		Data input = getInputData();
		
		String url = input.getString(KEY_PREFETCH_URL);
		String folder = input.getString(KEY_PREFETCH_DIRNAME);
		String fileName = input.getString(KEY_PREFETCH_FILENAME);
		
		if (!CommonTextUtils.isBlank(url)) {
			File file = (new MediaDownloader()).download(url, folder, fileName);
			
			if (file != null) {
				Data.Builder output = new Data.Builder();
				
				output.putString(KEY_PREFETCH_OK, file.getAbsolutePath());
				
				return ListenableWorker.Result.d(output.build());
			}
		}
		
		// A blank URL or a failed download removes the whole target folder, so no partial media is
		// left, and the job reports failure.
		FileUtils.deleteFolder(StorageUtils.getCacheDir2(folder));
		
		return ListenableWorker.Result.a();
	}
	
	public enum Priority {
		Normal,
		Big,
		Large
		
	}
}
