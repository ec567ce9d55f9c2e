/*
 * Gathers emulator-related device signals, folds them into an MD5 fingerprint and submits them as
 * a "SIMUMT" report only when that fingerprint has changed. report() asks collectDeviceInfo for a
 * two-element array holding a concatenated signal string and a map of raw values. It then appends
 * eight integer signals from EmulatorDetector before hashing. The last hash is kept in
 * KeyValueStore under EMULATOR_HASH_KEY, and that is the only state carried between runs.
 * collectDeviceInfo issues one chained DH request, builds its result inside the responder and
 * calls isPackageInstalled for each listed package.
 */
package com.mob.commons.a;

import com.mob.MobSDK;
import com.mob.commons.KeyValueStore;
import com.mob.commons.StringCodec;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.EmulatorDetector;
import com.mob.tools.utils.HashonHelper;
import com.mob.tools.utils.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备信息汇报
 */
public class DeviceInfoReporter extends PeriodicTask {
   /**
    * Passes the same decoded string twice and zero for both numeric arguments to PeriodicTask;
    * what they control is decided by the superclass.
    */
   public DeviceInfoReporter() {
      super(StringCodec.decode("002Shjfe"), 0L, StringCodec.decode("002Shjfe"), 0L);
   }

   @Override
   protected void report() {
      // All hashing and submitting happens inside this callback, so nothing is compared or sent
      // until collectDeviceInfo delivers its result.
      this.collectDeviceInfo(new ResultCallback<Object[]>() {
         @Override
         public void onResult(Object[] result) {
            StringBuilder fingerprint = new StringBuilder();
            // The length check matches the two-element array built by collectDeviceInfo. With a
            // null or differently shaped result, the fingerprint starts with the detector numbers
            // only, and the report below carries only the eight detector entries.
            if (result != null && result.length == 2) {
               fingerprint.append(result[0]);
            }

            EmulatorDetector detector = new EmulatorDetector();
            int first = detector.firstSignal(MobSDK.getContext());
            int second = detector.secondSignal(MobSDK.getContext());
            int third = detector.thirdSignal(MobSDK.getContext());
            int fourth = detector.fourthSignal(MobSDK.getContext());
            int fifth = detector.fifthSignal(MobSDK.getContext());
            int sixth = detector.sixthSignal(MobSDK.getContext());
            int seventh = detector.seventhSignal(MobSDK.getContext());
            int base = detector.baseSignal();
            // Values are joined with no separator. For example, result[0] "x" with signals
            // 0,1,0,0,0,0,0 and base 2 gives "x01000002", which is the MD5 input.
            fingerprint.append(first).append(second).append(third).append(fourth).append(fifth).append(sixth).append(seventh).append(base);
            String hash = Data.MD5(fingerprint.toString());
            String storedHash = KeyValueStore.getInstance().getString(KeyValueStore.EMULATOR_HASH_KEY, null);
            // only report when the fingerprint differs from the last stored one
            if (hash == null || !hash.equals(storedHash)) {
               // The hash is saved before submit is called, so a later run with the same
               // fingerprint skips submission whatever submit does. A null hash always counts as
               // changed.
               KeyValueStore.getInstance().putString(KeyValueStore.EMULATOR_HASH_KEY, hash);
               HashMap data = new HashMap();
               if (result != null && result.length == 2 && result[1] instanceof HashMap) {
                  // The collected raw values go in first, so any detector entry below that uses
                  // the same key overwrites them.
                  data.putAll((HashMap)result[1]);
               }

               data.put(StringCodec.decode("010e7fnhkFfIhjLh_hgJfgKfe"), first);
               data.put(StringCodec.decode("007e^fnhkgfEf<flfe"), second);
               data.put(StringCodec.decode("010eXfnik_ifkCghgfflfh"), third);
               data.put(StringCodec.decode("008eDfnhn4if?ffgffl"), fourth);
               data.put(StringCodec.decode("008eAfnijggflgffi$l"), fifth);
               data.put("ckiemt", sixth);
               data.put(StringCodec.decode("011e)fnijgffhfhgfRgfll"), seventh);
               data.put(StringCodec.decode("009e?fnij6l<fifkCg<ghgf"), base);
               DeviceInfoReporter.this.submit("SIMUMT", data);
            }
         }
      });
   }

   private void collectDeviceInfo(final ResultCallback<Object[]> callback) {
      // The three items are requested in one chain. Every check runs inside onResponse, and the
      // callback is invoked once there with the signal string and the value map.
      DH.requester(MobSDK.getContext()).getQemuKernel().getTTYDriversInfo().getCPUInfo().request(new DH.DHResponder() {
         @Override
         public void onResponse(DH.DHResponse response) {
            StringBuilder builder = new StringBuilder();
            // A null kernel value is appended as the text "null", so it still contributes to the
            // fingerprint.
            String qemuKernel = response.getQemuKernel();
            builder.append(qemuKernel);

            boolean firstFilesExist;
            // Any one of the three paths existing sets the flag. An exception is logged and counts
            // as not found, so the string always gets a boolean here.
            try {
               File file = new File(StringCodec.decode("037n3hjfmhj_khOfh?ni8fkhg9niBfkhg0eTfjfhRfiiSgfXe'fjfeThWhgfiggfjfgFhIfhfihfhjgf"));
               File file1 = new File(StringCodec.decode("015nShjfmhjIn:fgMh*fhfifj1kVflSfeh"));
               File file2 = new File(StringCodec.decode("022n hjfmhjCkhMfhKnHhgfkAgn'fgMh*fhfijkBl>flgfZl9hj"));
               if (file.exists() || file1.exists() || file2.exists()) {
                  firstFilesExist = true;
               } else {
                  firstFilesExist = false;
               }
            } catch (Throwable t) {
               MobLog.getInstance().d(t);
               firstFilesExist = false;
            }

            builder.append(firstFilesExist);
            // Starts false, so an exception thrown before the assignment leaves it false.
            boolean secondFilesExist = false;

            try {
               File file = new File(StringCodec.decode("014nFfe_h;ffUn3fg0hEfhfifj3lLfk(lh"));
               File file1 = new File(StringCodec.decode("017n_feDhLff2nWhjgfMePfn%hknJfgVhMfhfife"));
               if (file.exists() || file1.exists()) {
                  secondFilesExist = true;
               }
            } catch (Throwable t) {
               MobLog.getInstance().d(t);
            }

            builder.append(secondFilesExist);
            boolean filesOrPackagesFound = false;
            // Files are checked first. The package loop then stops at the first true value, so
            // when a file was already found it breaks after a single package query. An exception
            // partway through keeps whatever was found up to that point.
            try {
               filesOrPackagesFound = new File(StringCodec.decode("021n+feWfkfn8hgKiRfi;h@hjGkfe fnhjhfBl9flgfAl")).exists();
               if (!filesOrPackagesFound && !new File(StringCodec.decode("040n,fhHgknlIfl@h?hgfi=gJfe?ihWfeGfll'hj+n,hg9i]fi$hShjCkfeLfnhjhf[l-flgfSlXhfgfflfkgg")).exists()) {
                  filesOrPackagesFound = false;
               } else {
                  filesOrPackagesFound = true;
               }

               String[] packages = new String[]{
                     StringCodec.decode("022e gffhhfhg[iPfiCh?hj)kfe[fnhjhf+fll:fh1fMfl-k"),
                     StringCodec.decode("034e?gffhhfhgTiZfi[hAhj-kfeSfnhjhfhkhj9kMijgffhfhNfgHfeikflgf1eh4hjhjgffl"),
                     StringCodec.decode("019eAgffhhfhg7i1fiDhDhj$kfe'fnhjhfKjhil"),
                     StringCodec.decode("019eSgffhhfhg3iLfiYhJhjGkfe*fnhjhf3j=gffh(h"),
                     StringCodec.decode("018e(gffhhfhg5iXfi<hOhjGkfe(fnhjhfhjin+l"),
                     StringCodec.decode("024eNgffhhfhgFiPfiKhFhjSkfeSfnhjhfhj(hf?fl,ejfll"),
                     StringCodec.decode("030eCgffhhfhg+i=fiAhVhj4kfe(fnhjhf8feehih]flgffh-hkh%flfifk"),
                     StringCodec.decode("024e(gffhhfhg4i%fiEhChj(kfe^fnhjhfBfll5ghfk'gQfeFh_fl"),
                     StringCodec.decode("022eEgffhhfhgKi'fi-hThj6kfeJfnhjhfQfllDfh fZflLk"),
                     StringCodec.decode("026eKgffhhfhg,i8fi>h-hj?kfe%fnhjhf5fll(hj0hkk-fkEgPgghj"),
                     StringCodec.decode("034eTgffhhfhgViHfi@h:hjNkfe8fnhjhfhkhjUkBijgffhfh%fg8feikflgfWehOhjhjgffl"),
                     StringCodec.decode("024eQgffhhfhg$iGfi2hPhj4kfeCfnhjhfhghj<k*ghgfSi fe%h,fl"),
                     StringCodec.decode("020e9gffhhfhgWiTfi=h3hjUkfeKfnhjhfhjMhk3fi[l"),
                     StringCodec.decode("024e^gffhhfhgFi5fi]h;hj!kfe=fnhjhfhj0l9gf]ki.fkgg4jk"),
                     StringCodec.decode("020e7gffhhfJfg]feflgfiiilhffffh6eYgf5gTghfkgg")};

               for(int i = 0; i < packages.length; ++i) {
                  filesOrPackagesFound |= DeviceInfoReporter.this.isPackageInstalled(packages[i]);
                  if (filesOrPackagesFound) {
                     break;
                  }
               }
            } catch (Throwable t) {
               MobLog.getInstance().d(t);
            }

            builder.append(filesOrPackagesFound);
            // Each driver string of each non-empty inner list is appended in order. Null or empty
            // lists add nothing to the string, but the full list still goes into the map.
            ArrayList<ArrayList<String>> ttyDriversInfo = response.getTTYDriversInfo();
            if (ttyDriversInfo != null && !ttyDriversInfo.isEmpty()) {
               for (ArrayList<String> drivers : ttyDriversInfo) {
                  if (drivers != null && !drivers.isEmpty()) {
                     for (String driver : drivers) {
                        builder.append(driver);
                     }
                  }
               }
            }

            HashMap<String, Object> cpuInfo = response.getCPUInfo();
            // The CPU map is serialized with HashonHelper so that its contents take part in the
            // fingerprint string.
            builder.append(HashonHelper.fromHashMap(cpuInfo));
            HashMap data = new HashMap();
            data.put(StringCodec.decode("010$fg2hTfhfijm6h4flQghi"), qemuKernel);
            data.put(StringCodec.decode("013>fg2hMfhfihnfk5ih+iggefkhj@k"), firstFilesExist);
            data.put(StringCodec.decode("012*fg*hBfhfihmAh3ffiggefkhjRk"), secondFilesExist);
            data.put(StringCodec.decode("0193hg1i+fiJh2gl:kfe(fnhjhnfk ihDiggefkhjHk"), filesOrPackagesFound);
            data.put(StringCodec.decode("010kk_fmhmflfkffJhEflhj"), ttyDriversInfo);
            data.put(StringCodec.decode("007el_figk<g[ghgf"), cpuInfo);
            // The two-element shape, string first and map second, is exactly what report() checks
            // for before using either part.
            callback.onResult(new Object[]{builder.toString(), data});
         }
      });
   }

   private boolean isPackageInstalled(String packageName) {
      // A one-element array lets the anonymous responder write a value that the enclosing method
      // can read.
      final boolean[] installed = new boolean[1];
      DH.requester(MobSDK.getContext()).isPackageInstalled(packageName).request(new DH.DHResponder() {
         @Override
         public void onResponse(DH.DHResponse response) {
            installed[0] = response.isPackageInstalled();
         }
      });
      // This reflects the response only if onResponse has run by the time request returns;
      // otherwise it is the array's default, false.
      return installed[0];
   }
}
