package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import callback.ResponseCallback;

/**
 * Waits for an answer that arrives on the main thread (xUtils posts its callbacks there), running
 * the main looper meanwhile.
 */
public final class Async {
    private Async() {
    }

    public static void await(BooleanSupplier done) {
        // Wall-clock deadline of 15 s. Each round runs the main looper, then sleeps 10 ms so other
        // threads can post their work.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a call with a callback, waits for its answer and returns it; an error fails the test. */
    public static <T> T answer(Consumer<ResponseCallback<T>> call) {
        List<T> answers = new ArrayList<>();
        call.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(boolean fromCache, T data) {
                answers.add(data);
            }

            @Override
            public void onError(String message) {
                // Thrown inside the callback, this surfaces from idle() in await and fails the
                // test there.
                throw new AssertionError(message);
            }
        });
        await(() -> !answers.isEmpty());
        // Only the first answer is returned. Any later ones are ignored.
        return answers.get(0);
    }
}
