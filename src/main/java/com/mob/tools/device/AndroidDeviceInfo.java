/*
 * Reads device, network, package, location and system-property details for the host app, wrapping
 * each Android call so that failures are logged through MobLog and turned into null, -1 or an
 * empty string instead of being thrown. Several methods share a lazily fetched "phone" system
 * service and a lazily fetched PackageManager. Package info for the app's own package goes through
 * a small in-memory cache made of three maps keyed by the same string. The constructor warms that
 * cache, so later lookups of the own package with common flags are served from memory.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.mob.commons.StringDecoder;
import com.mob.commons.a.StringLookup;
import com.mob.tools.MobLog;
import com.mob.tools.utils.LocationHelper;
import com.mob.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidDeviceInfo implements DeviceInfoProvider {

	/**
	 * Application context supplied by the caller; every system service, the package manager and
	 * the own package name come from it.
	 */
	private Context context;
	private String packageName;
	private PackageManager packageManager;
	/**
	 * The three maps share keys: cache holds the loaded values, callCounts counts loads per key,
	 * and expiryTimes holds the absolute millisecond deadline for keys whose loader has a positive
	 * ttl.
	 */
	private ConcurrentHashMap<String, Object> cache;
	private ConcurrentHashMap<String, Integer> callCounts;
	private ConcurrentHashMap<String, Long> expiryTimes;
	/**
	 * Fetched on first use by whichever telephony method runs first. If the service lookup returns
	 * null, the field stays null and the next call tries again.
	 */
	private Object telephonyService;

	public AndroidDeviceInfo(Context context) {
		this.context = context;
		cache = new ConcurrentHashMap<String, Object> ();
		callCounts = new ConcurrentHashMap<String, Integer> ();
		expiryTimes = new ConcurrentHashMap<String, Long> ();
		packageName = context.getPackageName();
		try {
			// Primes the own-package cache entry under flag value 193, which is 1 + 64 + 128.
			// getPackageInfo itself logs and swallows a lookup failure for the own package, so
			// this catch mostly covers unexpected errors.
			getPackageInfo(packageName, 193);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
	}

	public Object getSystemService(final String name) {
		Object res = null;
		try {
			res = context.getSystemService(name);
		} catch (Throwable e) {
			MobLog.getInstance().w(e);
		}
		return res;
	}

	@Override
	public String getDeviceId() {
		String deviceId = null;
		try {
			// Returns null on SDK 29 and above, when the permission check fails, or when the
			// reflective call fails. invokeMethod logs the failure at debug level and yields null.
			if (Build.VERSION.SDK_INT < 29 && PermissionHelper.getInstance(context).getChecker().checkPermission(StringDecoder.decode("035fg-feflgffkfehf.lhHflfhfkhjhjfkgf$gZhfihiggnhmfjikhliegjigfjglgmgngmig"))) {
				if (telephonyService == null) {
					telephonyService = getSystemService("phone");
				}
				deviceId = invokeMethod(telephonyService, StringDecoder.decode("015?gg<hkLglfihghj?e9flfkhg.h$flgkfe"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return deviceId;
	}

	@Override
	public String getDeviceIdForSlot(int slot) {
		String deviceId = null;
		try {
			if (Build.VERSION.SDK_INT < 29 && PermissionHelper.getInstance(context).getChecker().checkPermission(StringDecoder.decode("035fgYfeflgffkfehf0lh'flfhfkhjhjfkgfRg6hfihiggnhmfjikhliegjigfjglgmgngmig"))) {
				if (telephonyService == null) {
					telephonyService = getSystemService("phone");
				}
				// The explicit int.class type selects the overload that takes a primitive int. The
				// boxed Integer in the values array alone would not identify it.
				deviceId = invokeMethod(telephonyService, StringDecoder.decode("011;gg!hk+hm_hUfffkQeh6gkfe"), new Object[]{slot}, new Class[]{int.class});
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return deviceId;
	}

	@Override
	public String getSubscriberId() {
		String subscriberId = null;
		try {
			if (Build.VERSION.SDK_INT < 29 && PermissionHelper.getInstance(context).getChecker().checkPermission(StringDecoder.decode("035fg8feflgffkfehfJlh2flfhfkhjhjfkgf0g-hfihiggnhmfjikhliegjigfjglgmgngmig"))) {
				if (telephonyService == null) {
					telephonyService = getSystemService("phone");
				}
				subscriberId = invokeMethod(telephonyService, StringDecoder.decode("011+ggKhk5hmUh3fffkWehKgkfe"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return subscriberId;
	}

	@Override
	public Enumeration<NetworkInterface> getNetworkInterfaces() {
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return interfaces;
	}

	@Override
	public Enumeration<InetAddress> getInetAddresses(NetworkInterface netIntf) {
		Enumeration<InetAddress> addresses = null;
		try {
			addresses = ReflectHelper.invokeInstanceMethod(netIntf, "getInetAddresses");
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return addresses;
	}

	@Override
	public int getPhoneType() {
		int type = -1;
		try {
			if (telephonyService == null) {
				telephonyService = getSystemService("phone");
			}
			// If the reflective call returns null, unboxing it into the int throws a
			// NullPointerException. That exception is caught below, and the method returns -1.
			type = ReflectHelper.invokeInstanceMethod(telephonyService, StringDecoder.decode("014Agg3hkOgjVhk-hhgfflfngmfm:lh"));
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return type;
	}

	@Override
	public int getSubscriptionId() {
		int subscriptionId = -1;
		try {
			// Only runs on SDK 24 or later with the permission granted; otherwise the method
			// returns -1.
			if (Build.VERSION.SDK_INT >= 24 && PermissionHelper.getInstance(context).getChecker().checkPermission(StringDecoder.decode("035fgYfeflgffkfehfOlhRflfhfkhjhjfkgfLgRhfihiggnhmfjikhliegjigfjglgmgngmig"))) {
				if (telephonyService == null) {
					telephonyService = getSystemService("phone");
				}
				subscriptionId = ReflectHelper.invokeInstanceMethod(telephonyService, StringDecoder.decode("018-gg6hk<hm%fkf_gj1hk2hhgfflfngmfmSlh"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return subscriptionId;
	}

	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		// Lazily stores the PackageManager in the field that getPackageInfo also uses. Unlike most
		// methods here, NameNotFoundException propagates to the caller.
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		return packageManager.getApplicationInfo(packageName, flags);
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return context.getApplicationInfo();
	}

	@Override
	public ResolveInfo resolveActivity(Intent intent, int flags) {
		ResolveInfo info = null;
		try {
			// Fetched fresh on every call, so the method does not use the shared packageManager
			// field.
			PackageManager packageManager = context.getPackageManager();
			info = ReflectHelper.invokeInstanceMethod(packageManager,
					StringDecoder.decode("015Cfl_h_hjgf%iRffVhHgnCekMfkfffk%kGfm"),
					new Object[] {
							intent,
							flags
					}, new Class[] {
							Intent.class, int.class
					});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return info;
	}

	@Override
	public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
		List<ResolveInfo> list = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			list = ReflectHelper.invokeInstanceMethod(packageManager,
					StringDecoder.decode("019?fgfiLhAflfmgkEgkhgk=gl=h@flfffkFehAhj"),
					new Object[] {
							intent,
							flags
					}, new Class[] {
							Intent.class, int.class
					});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return list;
	}

	@Override
	public PackageInfo getPackageInfo(final String packageName,
			final int flags) throws PackageManager.NameNotFoundException {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		// Only the app's own package is cached. Other packages go straight to the PackageManager,
		// and their NameNotFoundException propagates.
		if (packageName.equals(this.packageName)) {
			// Flags 0, 1, 64 and 128 are widened to 193 so they share one cache entry. For
			// example, flags 64 becomes key "gpisys-<pkg>-193", and other values such as 4096 keep
			// their own key.
			final int fl = (flags == 0 || flags == 1 || flags == 128 || flags == 64) ? 193 : flags;
			// Uses a loader with null default, threshold 1 and ttl 0. A successful load is kept
			// with no expiry. A load that returns null is not retried on later calls, and a thrown
			// exception leaves the count unchanged, so the next call retries.
			PackageInfo packageInfo = getCached("gpisys-" + packageName + "-" + fl, new CacheLoader<PackageInfo>(null) {
				protected PackageInfo load() throws Throwable {
					return packageManager.getPackageInfo(packageName, fl);
				}
			});
			// Fallback for when the widened query gave nothing: it retries with the caller's own
			// flags under that flags' key. For example, with flags 64 it loads "gpisys-<pkg>-64"
			// using 64.
			if (packageInfo == null && fl == 193) {
				packageInfo = getCached("gpisys-" + packageName + "-" + flags, new CacheLoader<PackageInfo>(null) {
					protected PackageInfo load() throws Throwable {
						return packageManager.getPackageInfo(packageName, flags);
					}
				});
			}
			return packageInfo;
		} else {
			return packageManager.getPackageInfo(packageName, flags);
		}
	}

	@Override
	public Location getLastKnownLocation(String locationProvider) {
		Location loc = null;
		try {
			// Returns null without touching LocationManager when LocationHelper does not allow the
			// provider.
			if (LocationHelper.getInstance().isProviderAllowed(locationProvider)) {
				LocationManager locationManager = (LocationManager) getSystemService("location");
				if (locationManager != null) {
					loc = ReflectHelper.invokeInstanceMethod(locationManager,
							StringDecoder.decode("0202gg(hk?he%fBhjSk6jm<g0gfhh)gBhegf*efk6fkgfLg"), locationProvider);
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return loc;
	}

	@Override
	public void requestLocationUpdates(String locationProvider, long minTime, float minDistance, LocationListener locationListener) {
		try {
			if (LocationHelper.getInstance().isProviderAllowed(locationProvider)) {
				LocationManager locationManager = (LocationManager) getSystemService("location");
				if (locationManager != null) {
					// The five declared types pin the exact overload. The Looper comes from
					// StringLookup.
					ReflectHelper.invokeInstanceMethod(locationManager,
							StringDecoder.decode("022Cfl4h.fgfi=h;hj0kShegf?efk1fkgfGg]giAl'fe*fkhChj"),
							new Object[]{locationProvider, minTime, minDistance, locationListener, StringLookup.getInstance().getLooper()},
							new Class<?>[]{String.class, long.class, float.class, LocationListener.class, Looper.class});
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	@Override
	public String getSystemProperty(String key) {
		// Starts as an empty string, so a missing property, a null result or any failure all
		// return "".
		String value = "";
		try {
			Class<?> cltnCls = ReflectHelper.importClass(StringDecoder.decode("027fgQfeflgffkfehfgfhjhfglfmhjAkh:fhikflgfKlh:flSkGfkAh0hj"));
			Object obj = ReflectHelper.invokeStaticMethod(cltnCls, StringDecoder.decode("003SggLhk"), key);
			if (obj != null) {
				value = String.valueOf(obj);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return value;
	}

	@Override
	public String getSystemPropertyOrDefault(String key, String def) {
		// Failures return null rather than def. def only reaches the caller if the invoked method
		// returns it.
		String value = null;
		try {
			Class<?> cltnCls = ReflectHelper.importClass(StringDecoder.decode("027fgRfeflgffkfehfgfhjhfglfmhjLkh$fhikflgf-lh fl9k5fk+hRhj"));
			Object obj = ReflectHelper.invokeStaticMethod(cltnCls, StringDecoder.decode("003Lgg+hk"), key, def);
			if (obj != null) {
				value = String.valueOf(obj);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return value;
	}

	/**
	 * Varargs form: the parameter types are left for ReflectHelper to match from the values.
	 * Failures are logged at debug level and give null.
	 */
	public <T> T invokeMethod(Object obj, String method, Object... values) {
		T res = null;
		try {
			res = ReflectHelper.invokeInstanceMethod(obj, method, values);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return res;
	}

	/**
	 * Use this form when a value is a primitive, such as int, so the declared types can state the
	 * exact signature.
	 */
	public <T> T invokeMethod(Object obj, String method, Object[] values, Class<?>[] declaredTypes) {
		T res = null;
		try {
			res = ReflectHelper.invokeInstanceMethod(obj, method, values, declaredTypes);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return res;
	}

	/**
	 * Describes how to load one cache key. threshold is how many loads may run before an absent
	 * value is answered with defaultValue. ttl is a lifetime in milliseconds, where 0 or less
	 * means the value never expires.
	 */
	private abstract static class CacheLoader<T> {
		public int threshold;
		private long ttl;
		private T defaultValue;

		public CacheLoader(T defaultValue) {
			// Equivalent to a threshold of 1 and a ttl of 0, which is the form getPackageInfo
			// uses.
			this(defaultValue, 0);
		}

		public CacheLoader(T defaultValue, long ttl) {
			this(defaultValue, 1, ttl);
		}

		public CacheLoader(T defaultValue, int threshold, long ttl) {
			this.defaultValue = defaultValue;
			this.threshold = threshold;
			this.ttl = ttl;
		}

		protected abstract T load() throws Throwable;
	}

	/**
	 * Never forces a refresh, so a value that is present and not expired is returned from the
	 * cache.
	 */
	private <T> T getCached(String type, CacheLoader<T> loader) {
		return getCachedOrRefresh(type, loader, false);
	}

	// Loads the value again when it is missing, expired or a refresh is requested;
	// after "threshold" loads without a value the default is returned directly.
	@SuppressWarnings("unchecked")
	private <T> T getCachedOrRefresh(String type, CacheLoader<T> loader, boolean refresh) {
		T res = null;
		try {
			// A null key bypasses all three maps: it loads every time and stores nothing.
			if (type == null) {
				res = loader.load();
			} else {
				Integer countInteger = callCounts.get(type);
				if (countInteger != null) {
					res = (T) cache.get(type);
					// With threshold 1, the second call for a key whose first load returned null
					// ends here with the default value and runs no load.
					if (res == null && countInteger >= loader.threshold && !refresh) {
						return loader.defaultValue;
					}
				}
				boolean expired = false;
				Long expiredTime = expiryTimes.get(type);
				if (expiredTime != null) {
					long now = System.currentTimeMillis();
					expired = (now >= expiredTime);
				}
				if (res == null || expired || refresh) {
					res = loader.load();
					if (res != null) {
						cache.put(type, res);
						if (loader.ttl > 0) {
							expiryTimes.put(type, System.currentTimeMillis() + loader.ttl);
						}
					}
					// The count rises only on loads that return normally, whether or not they
					// produced a value. A thrown exception skips this step, so the key keeps its
					// old count.
					if (countInteger == null) {
						callCounts.put(type, 1);
					} else {
						callCounts.put(type, countInteger + 1);
					}
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		// A null result, whether from a load or a caught exception, is replaced by the loader's
		// default value.
		return res == null ? loader.defaultValue : res;
	}

}
