/*
 * Runs the launch splash screen. On the first run after install or update it asks the user to
 * accept the policy; once accepted it starts push, location, shortcuts, notification channels and
 * the update check, then loads the splash data. Ad state from a view model decides whether an
 * image, a nine-patch image, a Lottie animation or a video is shown, and download jobs are queued
 * to prefetch the listed ads. Leaving the screen depends on two shared Timers: jumpTimer, which
 * scheduleJump replaces, and adTimer, which stops video playback. The skip button, an ad click or
 * a fired jump all go through gotoMain or finish this activity.
 */
package cn.melrenia.qjm;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import app.ad.AdInfo;
import app.ad.AdState;
import callback.ResponseCallback;
import channel.XsqConfigLoader;
import app.storage.AppException;
import app.menu.model.ChannelConfig;
import app.menu.model.ItemList;
import app.menu.model.MenuConfig;
import app.menu.model.MenuNode;
import app.config.FragmentConfig;
import ninepatch.NinePatchUtils;
import xsq.XsqConfig;
import viewmodel.AdViewModel;
import viewmodel.MenuViewModel;

import cn.melrenia.qjm.arch.work.ads.PrefetchAdsMediaDownloadJob;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.NotificationChannelUtils;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.compotent.AdVideoView;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.SearchActivity;
import cn.melrenia.qjm.ui.UserCenter;
import cn.melrenia.qjm.ui.api.PostApi;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.update.AppUpdateManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.mob.MobSDK;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipInputStream;

import org.xutils.common.util.LogUtil;

public class AppStart extends BaseActivity {
	/**
	 * Bitmap decoded for the current image or nine-patch ad; kept so onDestroy can recycle it.
	 */
	Bitmap adBitmap = null;
	ImageView adImage;
	LottieAnimationView adAnimation;
	AdVideoView adVideo;
	private TextView adTip;
	private TextView skipView;
	/**
	 * The one pending delayed jump to Main; AdObserver reads it directly to cancel the fallback
	 * jump before choosing a display.
	 */
	Timer jumpTimer;
	/**
	 * Stops the ad video when the display time is 4000 ms or less; gotoMain, ad clicks and
	 * onDestroy cancel it.
	 */
	private Timer adTimer;
	private AppUpdateManager updateManager; // 添加升级管理器

	/**
	 * 取消定时器
	 */
	final void cancelTimer(Timer timer) {
		// A null timer is allowed. purge after cancel drops the cancelled tasks from the queue. A
		// cancelled Timer cannot be scheduled again, so callers always create a new one.
		if (null != timer) {
			timer.cancel();
			timer.purge();
		}
	}

	private void addShortcuts() {

		// Dynamic shortcuts exist only from API 25 (N_MR1); older devices get none.
		if (sdkVersion >= Build.VERSION_CODES.N_MR1) {

			ShortcutManager shortcutManager =
					getSystemService(ShortcutManager.class);

			Intent searchIntent = new Intent();
			searchIntent.setClass(this, SearchActivity.class);

			ShortcutInfo shortcutSearch = new ShortcutInfo.Builder(this, "shortcut_id_search")
					.setShortLabel("快捷搜索")
					.setLongLabel("快捷搜索")
					.setRank(1)
					.setIcon(Icon.createWithResource(this, R.drawable.ic_shortcuts_search))
					.setIntent(new Intent(this, SearchActivity.class)
							.setAction(Intent.ACTION_VIEW)
							.putExtra("ex",true)
					)
					.build();

			ShortcutInfo shortcutUser = new ShortcutInfo.Builder(this, "shortcut_id_user")
					.setShortLabel("用户中心")
					.setLongLabel("用户中心")
					.setRank(0)
					.setIcon(Icon.createWithResource(this, R.drawable.ic_shortcuts_account))
					.setIntent(new Intent(this, UserCenter.class)
							.setAction(Intent.ACTION_VIEW)
							.putExtra("ex",true)
					)
					.build();

			try {
				// Replaces the app's dynamic shortcuts with these two. The user center has rank 0,
				// so it is listed before search. Both intents carry the extra "ex" set to true,
				// which the ad click path also sets.
				shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutUser, shortcutSearch));
			}
			catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}

	private void loadStartData(){

		// observeAdConfig already schedules a 4000 ms jump, and the scheduleJump below replaces
		// it. This fallback still opens Main if no ad state arrives. When AdObserver gets a state,
		// it cancels the fallback and schedules its own timing.
		observeAdConfig();
		observeSidebar();
		loadHotWords();
		scheduleJump(4000);
	}

	private void hideSystemBars() {

		// Draws content edge to edge. A swipe shows the hidden bars only for a moment, so the
		// splash stays full screen.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		WindowInsetsControllerCompat windowInsetsController =
				ViewCompat.getWindowInsetsController(findViewById(android.R.id.content));

		// If no insets controller is available, the bars stay as they are.
		if (windowInsetsController == null) {

			return;
		}

		windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
		windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}

	private void checkFirstRun(boolean isFirstRun){

		LogUtil.e("App is First Running："+isFirstRun);

		// The caller passes isFirstRunAfterUpdate. The dialog cannot be cancelled, so one of its
		// two buttons must be pressed. In both branches the bundled animation starts without its
		// own jump, because loadStartData schedules one later.
		if (isFirstRun) {

			AwesomeAlertDialog dialog = DialogUtils.showConfirmCancelDialog(
					this,
					"用户协议及隐私保护",
					Html.fromHtml(String.format(getResources().getString(R.string.user_policy), "https://www.portal.example/app_config/user_agreement.html",
							"https://www.portal.example/app_config/privacy/fy/privacy.html")),
					new AwesomeAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(AwesomeAlertDialog dialog0) {
							// On agreement, crash reporting starts and the first-run mark is
							// stored before onPolicyResult reads the agreed flag.
							appContext.initCrashReport();
							appContext.markFirstRunDone();
							appContext.setPolicyAgreed(true);
							dialog0.dismiss();

							onPolicyResult();
						}
					}
					,
					new AwesomeAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(AwesomeAlertDialog dialog) {
							dialog.dismiss();
							// On refusal, push, location, shortcuts and the update check are
							// skipped, but the splash data still loads so the screen moves on to
							// Main.
							appContext.setPolicyAgreed(false);
							loadStartData();
						}
					})
					.setConfirmText("同意并继续")
					.setCancelText("拒绝");
			dialog.setOnLinkClickListener(new AwesomeAlertDialog.OnLinkClickListener() {
				@Override
				public void onLinkClick(String url) {

					NavigationHelper.openInternalBrowser(AppStart.this, url, null, false);
				}
			});
			dialog.create();
			dialog.setCancelable(false);
			dialog.show();

			//播放动画
			showLottieAd(false);

		} else {

			onPolicyResult();

			//播放动画
			showLottieAd(false);
		}
	}

	private void showSystemBars() {

		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
		WindowInsetsControllerCompat windowInsetsController =
				ViewCompat.getWindowInsetsController(findViewById(android.R.id.content));

		if (windowInsetsController == null) {

			return;
		}

		windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
	}

	private void onPolicyResult(){

		// When the stored flag is false, this branch only logs. loadStartData is not called from
		// here, so no jump gets scheduled by this path.
		if (appContext.isPolicyAgreed()){

			LogUtil.e("User Agreed.");

			appContext.initPush();
			appContext.startLocation();
			addShortcuts();
			NotificationChannelUtils.createNotificationChannels();
			// updateManager must already exist; onCreate creates it before checkFirstRun can reach
			// this call.
			updateManager.checkUpdate(true);
			MobSDK.submitPolicyGrantResult(appContext.isPolicyAgreed());

			//载入开屏页面数据
			loadStartData();
		}else{
			LogUtil.e("User Denied.");
		}
	}

	/**
	 * This can be called from a Timer thread, so the timers are cancelled here first and the
	 * activity switch is posted to the UI thread. Restoring the system bars before finish lets
	 * Main start with normal bars.
	 */
	private void gotoMain() {

		cancelTimer(jumpTimer);
		cancelTimer(adTimer);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final Intent i = new Intent(AppStart.this, Main.class);
				startActivity(i);
				showSystemBars();
				finish();
			}
		});
	}

	/**
	 * Values below 1000 are taken as seconds and values from 1000 up as milliseconds. For example,
	 * 3 becomes 3000, so the jump is at 4000 and the video stops at 3000. 6 becomes 6000, so only
	 * the jump is scheduled, at 6000, and no stop timer is set. 4000 stays 4000, so both run at
	 * 4000.
	 */
	final void scheduleVideoStop(int playTime){

		if(playTime<1000){
			playTime = playTime * 1000;
		}

		if(playTime>4000){

			scheduleJump(playTime);
		}else{

			scheduleJump(4000);

			cancelTimer(adTimer);
			adTimer = new Timer();
			adTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					AppStart.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(null!=adVideo) {
								adVideo.stopPlayback();
							}
						}
					});
				}
			}, playTime);
		}
	}

	private void scheduleJump(int jumpTime){

		// The jump timer is replaced, never added to, so at most one jump to Main is pending at a
		// time.
		cancelTimer(jumpTimer);
		jumpTimer = new Timer();
		jumpTimer.schedule(new TimerTask(){
			public void run() {
				gotoMain();
			}
		}, jumpTime);
	}

	final void bindAdClick(View adView, FragmentConfig adInfo){

		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If adInfo is null, the click does nothing and the timers keep running.
				if (adInfo != null) {

					try {
						if (null != jumpTimer) {
							cancelTimer(jumpTimer);
						}

						if (null != adTimer) {
							cancelTimer(adTimer);
						}

						// The target activity is found by class name. Each param is copied as a
						// String extra, and "ex" is added. If the class lookup or the start fails,
						// the code falls back to Main. finish() runs in both cases.
						Class<?> clazz = Class.forName(adInfo.getClassName());
						Intent intent = new Intent(AppStart.this, clazz);

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						if (null != adInfo.getParams()) {

							Map<String, String> argumentMap = adInfo.getParams();
							Set<String> set = argumentMap.keySet();
							for (String key : set) {
								intent.putExtra(key, argumentMap.get(key));
							}
						}

						intent.putExtra("ex",true);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						gotoMain();
					}
					finish();
				}
			}
		});
	}


	final void playLottie(LottieTask<LottieComposition> lottieTask){

		// The composition loads asynchronously. On success it plays only if the view has not been
		// cleared by onDestroy; looping was set in onCreate. A failed load is only logged, so the
		// timers still decide when the screen closes.
		lottieTask.addListener(new LottieListener<LottieComposition>() {

			@Override public void onResult(LottieComposition lottieComposition) {

				try {

					if (lottieComposition != null && null != adAnimation) {

						adAnimation.setComposition(lottieComposition);
						adAnimation.playAnimation();
					} else {

						LogUtil.e("AE动画NULL，无法播放.");
					}
				}
				catch (Exception ex) {

					ex.printStackTrace();
					LogUtil.e("无效的AE动画文件，无法播放.");
				}
			}
		}).addFailureListener(new LottieListener<Throwable>() {
			@Override
			public void onResult(Throwable throwable) {

				throwable.printStackTrace();
				LogUtil.e("加载AE出错:"+throwable.getMessage());
			}
		});
	}

	final void showLottieAd(boolean setJumpTime){

		// Callers pass true when no other jump has been scheduled on their path. checkFirstRun
		// passes false because loadStartData schedules the jump.
		if(setJumpTime){
			scheduleJump(4000);
		}

		// Only the animation and the image view are toggled here; the video view keeps its current
		// visibility.
		adAnimation.setVisibility(View.VISIBLE);
		adImage.setVisibility(View.GONE);
		playLottie(LottieCompositionFactory.fromAsset(this, "lottie_animation/newyear_animation.json"));
	}

	final void showAdView(AdInfo adInfo){

		// Makes exactly one of the three ad views visible for IMAGE and VIDEO ads. An IMAGE ad
		// with isAfterEffect uses the animation view. The tip is only ever shown for VIDEO ads
		// that have isShown set; it is never hidden here.
		switch (adInfo.getMediaType()){
			case IMAGE:
				if(adInfo.isAfterEffect()){
					adAnimation.setVisibility(View.VISIBLE);
					adImage.setVisibility(View.GONE);
					adVideo.setVisibility(View.GONE);
				}else{
					adImage.setVisibility(View.VISIBLE);
					adAnimation.setVisibility(View.GONE);
					adVideo.setVisibility(View.GONE);
				}
				break;
			case VIDEO:
				adVideo.setVisibility(View.VISIBLE);
				adImage.setVisibility(View.GONE);
				adAnimation.setVisibility(View.GONE);
				if(adInfo.isShown()){
					adTip.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 加载城市区县数据缓存。
	 */
	private void loadCityData(final ChannelConfig channelConfig){

		// Only a channel with its display flag set triggers a load. The callback only logs, so a
		// failed refresh does not block the splash.
		if(channelConfig!=null && channelConfig.isDisplay()){

			XsqConfigLoader citiesDataFetcher = new XsqConfigLoader(appContext,
					channelConfig.getRemoteChannelUri(), channelConfig.getAssetsDir(), false);

			citiesDataFetcher.load(new ResponseCallback<XsqConfig>() {
				@Override
				public void onSuccess(boolean success, XsqConfig rspData) {

					if(rspData==null || CommonTextUtils.isCollectionEmpty(rspData.getItems())) {

						return;
					}

					LogUtil.e("成功刷新县市区缓存");
				}

				@Override
				public void onError(String message) {

					LogUtil.e(message);
					LogUtil.e("没有获取到县市区数据");
				}
			}, appContext.getExecutor());
		}
	}

	/**
	 * 读取广告配置
	 */
	public void observeAdConfig() {

		scheduleJump(4000);

		// The view model is scoped to this activity. AdObserver reacts to each state it publishes,
		// and loadAd starts the fetch.
		AdViewModel adViewModel = new ViewModelProvider(this).get(AdViewModel.class);
		//获取广告对应的状态
		AdObserver adObserver = new AdObserver(this);
		adViewModel.getAdState().observe(this, adObserver);
		adViewModel.loadAd();
	}

	/**
	 * 获取热词列表。后台静默读取，不作处理。
	 */
	public void loadHotWords(){

		try {
			// The result is not used here; an AppException is logged and the splash continues.
			new PostApi().fetchHotKeywords("HotKeyWordsList", 0, 20, true);
		}catch (AppException ex){
			ex.printStackTrace();
			LogUtil.e("获取热词出错了："+ex.getMessage());
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only results with request code 10088 reload the splash data; the call to super runs for
		// every result.
		if (requestCode == 10088) {

			loadStartData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//初始化更新管理器
		updateManager = new AppUpdateManager(this);

		hideSystemBars();

		enableSwipeBack();

		// The views are bound before checkFirstRun, which plays the bundled animation right away
		// through adAnimation.
		adImage = findViewById(R.id.ad_pic);
		adAnimation = findViewById(R.id.ad_ae);
		adVideo = findViewById(R.id.ad_video);
		adTip = findViewById(R.id.ad_tip);
		skipView = findViewById(R.id.ad_skip);

		adAnimation.loop(true);
		boolean agree = appContext.isFirstRunAfterUpdate();

		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gotoMain();
			}
		});

		checkFirstRun(agree);
	}

	@Override
	protected void onDestroy() {

		// Stops the video, cancels both timers, recycles the ad bitmap and detaches the Lottie
		// listeners. Any exception is printed so that super.onDestroy still runs.
		try {

			if (adVideo != null) {
				adVideo.stopPlayback();
				adVideo = null;
			}

			if (null!=jumpTimer) {

				jumpTimer.cancel();
				jumpTimer.purge();
				jumpTimer = null;
			}

			if (null!=adTimer) {

				adTimer.cancel();
				adTimer.purge();
				adTimer = null;
			}

			if (null != adBitmap) {
				adBitmap.recycle();
			}

			adBitmap = null;

			if (null != adAnimation) {
				adAnimation.cancelAnimation();
				adAnimation.removeAllAnimatorListeners();
				adAnimation.removeAllUpdateListeners();
				adAnimation.removeAllLottieOnCompositionLoadedListener();
			}

			// 释放更新管理器资源
			updateManager.release();
			adAnimation = null;
		}
		catch(Exception ignored){

			ignored.printStackTrace();
		}

		super.onDestroy();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key presses return true, so the user cannot leave the splash with back. Every other
		// key returns false without calling super.
		return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
	}

	/**
	 * 查询显示栏目及侧边栏菜单。
	 */
	public void observeSidebar() {

		MenuViewModel sideBarProvider = new ViewModelProvider(this).get(MenuViewModel.class);
		sideBarProvider.getMenuConfig().observe(this, new Observer<MenuConfig>() {

			@Override
			public void onChanged(@Nullable MenuConfig menuBeans) {

				// When no main menu arrives, the skip button is still shown, so the user can
				// always leave once this observer has fired.
				if (menuBeans == null || menuBeans.getMainMenu() == null) {

					LogUtil.e("没有获取到栏目及侧栏菜单");
					skipView.setVisibility(View.VISIBLE);
					return;
				}

				// Only the first channel with its display flag set gets its city data loaded; the
				// break skips any later ones.
				for (MenuNode navChannel : menuBeans.getMainMenu().getItems()) {

					ChannelConfig channelConfig = navChannel.getChannelConfig();

					if (channelConfig != null && channelConfig.isDisplay()) {

						loadCityData(channelConfig);
						break;
					}
				}
				skipView.setVisibility(View.VISIBLE);
			}
		});

		sideBarProvider.loadMenu();
	}

	@Override public boolean shouldApplyTheme() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.start;
	}

	/*****************************************
	 *
	 * 应用广告调用及展示部分
	 *
	 *****************************************/
	private static class AdObserver implements Observer<AdState> {

		private final AppStart owner;

		AdObserver(AppStart startActivity) {
			this.owner = startActivity;
		}


		@Override
		public void onChanged(@Nullable AdState state) {

			// The fallback jump from loadStartData is dropped here, so each branch below must
			// schedule its own. The video branch does this through its listeners instead of
			// directly.
			owner.cancelTimer(owner.jumpTimer);

			if(null!=state) {
				final AdInfo adInfo = state.getAd();

				if (null != adInfo) {
					//当前有广告,添加点击事件
					if (adInfo.isHitAction() && !CommonTextUtils.isBlank(adInfo.getUrl())) {

						switch (adInfo.getMediaType()) {
							case IMAGE:
								if (adInfo.isAfterEffect()) {
									owner.bindAdClick(owner.adAnimation, adInfo.getSource());
								}else{

									owner.bindAdClick(owner.adImage, adInfo.getSource());
								}

								break;
							case VIDEO:
								owner.bindAdClick(owner.adVideo, adInfo.getSource());
								break;
							default:
								break;
						}
					}

					ViewGroup barBottom = owner.findViewById(R.id.bottomBar);

					// Plain image ads are scaled to the screen width. For example, with a 1080 px
					// wide screen, a 1080x1920 image gives height 1920. If that is at least the
					// screen height (say 2340), the image is capped at the screen height with
					// matching width and the bottom bar is hidden. If it only exceeds the top bar
					// height, say 1700, the logos are hidden and the bottom bar shrinks by 220 px.
					if (adInfo.getMediaType() == AdInfo.MediaType.IMAGE && !adInfo.isNinePatchImage() && !adInfo.isAfterEffect()) {

						owner.showAdView(adInfo);

						int maxW = StorageUtils.getScreenWidth();

						ViewGroup barTop = owner.findViewById(R.id.topBar);

						int maxH = barTop.getHeight();

						owner.scheduleJump(4000);
						Size size = ImageUtils.getImageSize(adInfo.getLocalPath());

						if(size!=null){
							View logo = owner.findViewById(R.id.start_logo);
							View logotxt = owner.findViewById(R.id.start_logo_txt);

							float ratio = (float)size.getWidth() / size.getHeight();
							float hRevise = maxW / ratio;
							int imgW, imgH;

							imgW = maxW;
							imgH = Math.round(hRevise);

							if(imgH >= StorageUtils.getScreenHeight()) {
								imgH = StorageUtils.getScreenHeight();
								float wRevise = StorageUtils.getScreenHeight()*ratio;
								imgW = Math.round(wRevise);

								barBottom.setVisibility(View.GONE);
							}
							else if(imgH > maxH) {

								logo.setVisibility(View.GONE);
								logotxt.setVisibility(View.GONE);

								ViewGroup.LayoutParams params = barBottom.getLayoutParams();
								params.height -= (imgH - maxH);
								barBottom.setLayoutParams(params);
							}

							owner.adBitmap = ImageUtils.decodeThumbnail(adInfo.getLocalPath(), imgW, imgH, true);

							if (null != owner.adBitmap) {

								owner.adImage.setImageBitmap(owner.adBitmap);
								// The display time is used only when isShowTimesAd is false;
								// otherwise the fixed 4000 ms applies. Both go through the
								// seconds-or-milliseconds rule of scheduleVideoStop. The timers
								// start only if the bitmap decodes, so the 4000 ms jump set above
								// stays as the fallback.
								if (!adInfo.isShowTimesAd()) {

									owner.scheduleVideoStop(adInfo.getDisplayTime());
								} else {

									owner.scheduleVideoStop(4000);
								}
							}
						}

						owner.adImage.requestFocus();
					}
					else if(adInfo.isNinePatchImage()){

						owner.showAdView(adInfo);
						owner.scheduleJump(4000);

						// Nine-patch ads fill the whole screen and hide the bottom bar. The bitmap
						// is set as a stretchable background, not as the image content. A decode
						// failure is only logged and the 4000 ms jump remains.
						ViewGroup.LayoutParams imgParams =  owner.adImage.getLayoutParams();
						imgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						imgParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						owner.adImage.setLayoutParams(imgParams);

						barBottom.setVisibility(View.GONE);

						try {
							owner.adBitmap = ImageUtils.decodeBitmap(adInfo.getLocalPath(), false);
							NinePatchDrawable bgDrawable = NinePatchUtils.createDrawable(owner, owner.adBitmap, null);
							owner.adImage.setBackground(bgDrawable);
						}
						catch (Exception e){

							e.printStackTrace();
							LogUtil.e("从服务器下载广告类型.9 png 图片后，处理出错了.");
						}
					}
					else if(adInfo.isAfterEffect()) {

						owner.showAdView(adInfo);
						owner.scheduleJump(4000);

						String fileName = adInfo.getLocalPath();

						if (!CommonTextUtils.isBlank(fileName)) {
							//播放 AE 动画.
							File aeFile = new File(fileName);
							if (aeFile.isFile() && aeFile.exists()) {

								try {
									// The file extension picks the loader. JSON is read as text
									// and cached under the ad id. A zip is streamed and cached
									// under the file name joined with the cache key. If the file
									// is missing or the extension is unknown, nothing plays, but
									// the 4000 ms jump set above still runs.
									if (FileUtils.getFileExtension(fileName).equalsIgnoreCase("json")) {

										LottieTask<LottieComposition> aeTask = LottieCompositionFactory.fromJsonString(FileUtils.readAllText(new FileInputStream(aeFile)), String.valueOf(adInfo.getId()));
										owner.playLottie(aeTask);
									} else if (FileUtils.getFileExtension(fileName).equalsIgnoreCase("zip")) {

										LottieTask<LottieComposition> aeTask = LottieCompositionFactory.fromZipStream(new ZipInputStream(new FileInputStream(aeFile)), aeFile.getName() + adInfo.getCacheKey());
										owner.playLottie(aeTask);
									} else {
										LogUtil.e("无法识别的 AE 文件，请检查格式.");
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									return;
								}
							}
						} else {

							// A blank local path falls back to the bundled animation, which
							// schedules its own jump.
							owner.showLottieAd(true);
						}
					}
					else if(adInfo.getMediaType() == AdInfo.MediaType.VIDEO){

						owner.showAdView(adInfo);
						// No jump is scheduled here. The timing starts when rendering begins, in
						// VideoInfoListener, or on a playback error, in VideoErrorListener.
						owner.adVideo.setVideoPath(adInfo.getLocalPath());
						// 监听播放是否出错，出错直接发送结束消息，防止等待。
						owner.adVideo.setOnPreparedListener(new VideoPreparedListener(AdObserver.this, barBottom, adInfo));
						owner.adVideo.setOnErrorListener(new VideoErrorListener(AdObserver.this));
						owner.adVideo.start();
					}

					ItemList adList = state.getAdList();

					if(adList!=null){

						List<AdInfo> adInfoList = adList.getItems();

						List<OneTimeWorkRequest> workRequests = new ArrayList<>();

						// Each listed ad becomes one download job. Its URL, directory and file
						// name are passed as input data, and it is tagged "cacheKey_id". Video ads
						// get the Big priority and every other type gets Normal. All the jobs are
						// enqueued in one call.
						for(AdInfo prefetchAd : adInfoList){

							Data.Builder builder = new Data.Builder();

							builder.putString("prefetch_url", prefetchAd.getResourceUrl());
							builder.putString("prefetch_dirname", prefetchAd.getMediaPath());
							builder.putString("prefetch_filename", prefetchAd.getFileName());

							//给下载任务添加优先级
							PrefetchAdsMediaDownloadJob.Priority priority;

							if(prefetchAd.getMediaType() == AdInfo.MediaType.VIDEO){

								priority = PrefetchAdsMediaDownloadJob.Priority.Big;
							}else{

								priority = PrefetchAdsMediaDownloadJob.Priority.Normal;
							}

							String tag=prefetchAd.getCacheKey()+"_"+prefetchAd.getId();

							workRequests.add((OneTimeWorkRequest) PrefetchAdsMediaDownloadJob.buildRequest(builder.build(), tag, priority));
						}

						PrefetchAdsMediaDownloadJob.enqueueWork(owner,workRequests);
					}
				}
				else{

					owner.showLottieAd(true);
				}
			}
			else{

				owner.showLottieAd(true);
			}
		}

		static class VideoErrorListener implements MediaPlayer.OnErrorListener{

			final AdObserver observer;

			VideoErrorListener(AdObserver observer) {

				this.observer = observer;
			}

			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

				// A playback error falls back to the standard 4000 ms jump and stop. Returning
				// false reports that the error was not handled here.
				observer.owner.scheduleVideoStop(4000);
				LogUtil.e("视频广告播放错误:"+what+",extra:"+extra);
				return false;
			}
		}

		static class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

			final AdObserver observer;
			final ViewGroup barBottom;
			final AdInfo adInfo;

			VideoPreparedListener(AdObserver observer, ViewGroup barBottom, AdInfo adInfo) {

				this.observer = observer;
				this.barBottom = barBottom;
				this.adInfo =adInfo;
			}

			@Override
			public void onPrepared(MediaPlayer mp) {

				int videoH = observer.owner.adVideo.getHeight();
				float videoW_org = mp.getVideoWidth();
				float videoH_org = mp.getVideoHeight();
				float maxW = StorageUtils.getScreenWidth();
				// Scales the video to the screen width. For example, a 720x1280 video on a 1080 px
				// wide screen gives 1280 * 1080 / 720 = 1920. If that is taller than the video
				// view, the bottom bar is hidden to make room.
				float hRevise = videoH_org * maxW / videoW_org;

				if(hRevise>videoH){

					barBottom.setVisibility(View.GONE);
				}

				observer.owner.adVideo.setMeasuredSize(Math.round(maxW), Math.round(hRevise));

				// The info listener is attached only after prepare, so it sees the first-frame
				// event for this playback.
				mp.setOnInfoListener(new VideoInfoListener(this));
			}

			static class VideoInfoListener  implements MediaPlayer.OnInfoListener{

				final VideoPreparedListener preparedListener;

				VideoInfoListener(VideoPreparedListener preparedListener) {

					this.preparedListener = preparedListener;
				}

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {

					// When the first frame renders, the view background is cleared and the jump
					// and stop timers start from the ad's display time. Every info event returns
					// true.
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

						preparedListener.observer.owner.adVideo.setBackgroundColor(Color.TRANSPARENT);

						preparedListener.observer.owner.scheduleVideoStop(preparedListener.adInfo.getDisplayTime());
					}

					return true;
				}
			}
		}
	}
}
