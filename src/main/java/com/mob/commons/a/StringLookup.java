/*
 * Schedules work on one handler thread, created when the class loads, and hands each message's
 * work to an SdkThreads executor when it arrives. Fixed message codes choose the executor and
 * whether duplicates are allowed: 1003, 1004 and 1006 keep at most one pending message each, 1005
 * and 1007 never de-duplicate, and 1002 re-posts itself to repeat. PeriodicTask classes get their
 * own codes, derived from the class name, and handleMessage rebuilds each task through
 * PeriodicTask.forClass. Until SdkStatus reports ready, every message is deferred by a minute
 * instead of run.
 */
package com.mob.commons.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mob.commons.KeyedCodec;
import com.mob.commons.SdkStatus;
import com.mob.commons.SdkThreads;
import com.mob.commons.jobs.RepeatingJob;
import com.mob.tools.MobHandlerThread;
import com.mob.tools.MobLog;

public class StringLookup implements Handler.Callback {
   /**
    * An eager singleton, so the handler thread is started as soon as the class is initialised.
    */
   private static StringLookup instance = new StringLookup();
   private Handler handler;

   private StringLookup() {
      String name;
      if (!TextUtils.isEmpty("M-")) {
         // The literal checked above is non-empty, so this branch is the one taken. The thread
         // name is SdkThreads.namePrefix followed by the truncate result.
         name = SdkThreads.namePrefix + truncate("004$flhkijid");
      } else {
         name = null;
      }

      this.handler = MobHandlerThread.newHandler(name, this);
   }

   // task messages use ids offset by 10000 so they never clash with the fixed message codes
   private int messageWhatFor(Class<? extends PeriodicTask> taskClass) {
      // Moves the class-name hash away from zero. For example, a hash of 5 becomes 10005 and a
      // hash of -5 becomes -10005.
      int what = taskClass.getName().hashCode();
      if (what > 0) {
         what += 10000;
      } else {
         what -= 10000;
      }

      return what;
   }

   public static StringLookup getInstance() {
      return instance;
   }

   private void dispatch(Message message, long delayMillis) {
      // A zero or negative delay sends the message at once instead of scheduling it.
      if (delayMillis > 0L) {
         this.handler.sendMessageDelayed(message, delayMillis);
      } else {
         this.handler.sendMessage(message);
      }

   }

   public static String truncate(String text) {
      // Passes the text with the fixed key 100 to KeyedCodec.decode and returns that result
      // unchanged.
      return KeyedCodec.decode(text, 100);
   }

   public Handler getHandler() {
      return this.handler;
   }

   public Looper getLooper() {
      Handler handler = this.handler;
      // Returns null instead of throwing when no handler exists.
      return handler != null ? handler.getLooper() : null;
   }

   private boolean sendIfAbsent(int what, long delayMillis, Runnable runnable) {
      // Any pending message with this code, delayed or not, blocks the new one. The method then
      // returns false and the given runnable is not queued.
      if (this.handler.hasMessages(what)) {
         return false;
      } else {
         Message message = Message.obtain();
         message.what = what;
         message.obj = runnable;
         this.dispatch(message, delayMillis);
         return true;
      }
   }

   public boolean postDelayedMillis(long delayMillis, Runnable runnable) {
      Message message = Message.obtain();
      // No de-duplication here, so every call queues another run and returns true. The delay is
      // already in milliseconds, whereas the 1007 variant below converts seconds.
      message.what = 1005;
      message.obj = runnable;
      this.dispatch(message, delayMillis);
      return true;
   }

   public boolean postDelayedSeconds(long delaySeconds, Runnable runnable) {
      Message message = Message.obtain();
      message.what = 1007;
      message.obj = runnable;
      this.dispatch(message, delaySeconds * 1000L);
      return true;
   }

   public void scheduleRepeat(long delaySeconds, int intervalSeconds, RepeatingJob job) {
      Message message = Message.obtain();
      message.what = 1002;
      // The interval in seconds rides in arg1, so handleMessage can re-post the job with the same
      // spacing each time.
      message.arg1 = intervalSeconds;
      message.obj = job;
      this.dispatch(message, delaySeconds * 1000L);
   }

   public void cancelRepeating() {
      // Removing the pending 1002 messages ends the cycle, because the next run is only queued
      // from handleMessage. A job already handed to the executor still runs.
      this.handler.removeMessages(1002);
   }

   public boolean postSerialDelayed(long delaySeconds, Runnable runnable) {
      return this.sendIfAbsent(1003, delaySeconds * 1000L, runnable);
   }

   public boolean postUrgentDelayed(long delaySeconds, Runnable runnable) {
      return this.sendIfAbsent(1006, delaySeconds * 1000L, runnable);
   }

   public boolean postParallelDelayed(long delaySeconds, Runnable runnable) {
      return this.sendIfAbsent(1004, delaySeconds * 1000L, runnable);
   }

   public void scheduleTask(long delaySeconds, Class<? extends PeriodicTask> taskClass, Object[] args, int mode) {
      int what = this.messageWhatFor(taskClass);
      // Mode 1 replaces any pending message for this class, and mode 2 keeps the existing one and
      // drops the new request. Any other mode queues the new message alongside existing ones.
      if (mode == 1) {
         this.handler.removeMessages(what);
      } else if (mode == 2 && this.handler.hasMessages(what)) {
         return;
      }

      Message message = Message.obtain();
      message.what = what;
      // handleMessage expects args to be a non-null array with an Integer at index 0 and a payload
      // at index 1.
      message.obj = new Object[]{taskClass, args};
      this.dispatch(message, delaySeconds * 1000L);
   }

   @Override
   public boolean handleMessage(Message message) {
      try {
         // not ready yet: retry the same message in a minute
         if (!SdkStatus.isReady()) {
            Message retry = Message.obtain();
            // copyFrom carries over what, arg1 and obj, so the retried message is handled exactly
            // like the original one minute later.
            retry.copyFrom(message);
            this.handler.sendMessageDelayed(retry, 60000L);
            return false;
         }

         int what = message.what;
         // Codes 1003, 1004 and 1006 differ only in their de-duplication slot; all three fall to
         // the else branch and run on taskExecutor.
         if (what != 1003 && what != 1004 && what != 1006) {
            if (what == 1002) {
               RepeatingJob job = (RepeatingJob)message.obj;
               if (job != null) {
                  if (!job.started) {
                     job.started = true;
                  }

                  // The job is started on the executor, and then its next run is queued. For
                  // example, arg1 of 30 queues the next run 30000 ms after this handling, not
                  // after the job finishes.
                  SdkThreads.taskExecutor.execute(job);
                  int intervalSeconds = message.arg1;
                  Message next = Message.obtain();
                  next.what = 1002;
                  next.obj = job;
                  next.arg1 = intervalSeconds;
                  this.dispatch(next, (long)(intervalSeconds * 1000));
               }
            } else if (what == 1005) {
               Runnable runnable = (Runnable)message.obj;
               if (runnable != null) {
                  // Codes 1005 and 1007 differ only in how their delay was given; both run on
                  // delayedExecutor.
                  SdkThreads.delayedExecutor.execute(runnable);
               }
            } else if (what == 1007) {
               Runnable runnable = (Runnable)message.obj;
               if (runnable != null) {
                  SdkThreads.delayedExecutor.execute(runnable);
               }
            } else if (what >= 10000 || what < -10000) {
               // Any other code at or beyond the offset is treated as a task message. A malformed
               // payload throws, the exception is logged below, and the task is skipped.
               Object[] payload = (Object[])message.obj;
               Class taskClass = (Class)payload[0];
               if (taskClass != null) {
                  // If forClass returns null, nothing runs and the message is simply consumed.
                  PeriodicTask task = PeriodicTask.forClass(taskClass);
                  if (task != null) {
                     Object[] args = (Object[])payload[1];
                     task.code = (Integer)args[0];
                     task.payload = args[1];
                     task.execute();
                  }
               }
            }
         } else {
            Runnable runnable = (Runnable)message.obj;
            if (runnable != null) {
               SdkThreads.taskExecutor.execute(runnable);
            }
         }
      } catch (Throwable t) {
         // Every exception is caught and logged, so one bad message cannot stop the handler
         // thread. The method returns false in every case.
         MobLog.getInstance().d(t);
      }

      return false;
   }
}
