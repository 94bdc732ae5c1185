package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The phone's part in the tests: lets the app's threads and looper run, and starts what it asks for. */
final class Host {
    private Host() {
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline, because the app's worker threads run in real time, not on the
        // paused looper.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs all work due on the main looper, including what worker threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                // A short real sleep lets worker threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the app did not get there in 20 s");
    }

    /** Waits until the AsyncTasks started so far have run, then runs what they posted. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time and in order, so this marker runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /**
     * Signs in through RegistrationActivity as the sign-in screen would answer it, lets its tasks run
     * and opens MainAcrivity, where the sign-in leads.
     */
    static MainAcrivity signIn(String id, String name) {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.registration).performClick();
        // The sign-in screen itself never runs; its answer is faked with the id and displayName
        // extras.
        Intent request = shadowOf(registration).getNextStartedActivityForResult().intent;
        shadowOf(registration).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("displayName", name));
        settle();
        assertTrue(registration.isFinishing());
        Intent main = null;
        // Registration may start several activities; the last MainAcrivity among them is opened.
        for (Intent started; (started = shadowOf(registration).getNextStartedActivity()) != null; )
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainAcrivity.class.getName()))
                main = started;
        assertNotNull("MainAcrivity did not open", main);
        return Robolectric.buildActivity(MainAcrivity.class, main).setup().get();
    }

    /** Calls the backend through the app's JSONParser: name=value pairs. */
    static JSONObject backend(String url, String method, String... pairs) {
        List<NameValuePair> params = new ArrayList<>();
        // Arguments alternate name, value; an odd number of them throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2)
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return new JSONParser().makeHttpRequest(url, method, params);
    }

    /** Starts, as Android would, the activity that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        // Takes the next intent not yet read, so two calls read two different starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Downloads the backend's files the way SplashScreen does. */
    static void download() {
        Context context = RuntimeEnvironment.getApplication();
        Parcer parcer = new Parcer();
        parcer.downloadFile("https://app-server.example/test.json", context, "test.json");
        parcer.downloadFile("https://app-server.example/quests.json", context, "quests.json");
        parcer.downloadFile("https://app-server.example/info/default.json", context, "info.json");
    }

    /** A new process after an earlier launch: the files downloaded and the info notice confirmed. */
    static void launch() throws ReflectiveOperationException {
        newProcess();
        download();
        // The notice is marked confirmed, so a start does not stop at Info.
        RuntimeEnvironment.getApplication().getSharedPreferences(Info.INFO_CHECK, 0).edit().putBoolean(Info.INFO_CHECK, true).commit();
    }

    /** Forgets what the app's process kept in static fields, as a new process would. */
    static void newProcess() throws ReflectiveOperationException {
        // Each class keeps its single object in a static field named instance; clearing it makes
        // getInstance build it again.
        for (Class<?> holder : new Class<?>[]{Config.class, CheckInfo.class, ArrayA.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        User.setAccount(null);
        User.setCurrentNumber(0);
        // Statics reset so that counts and service state from one test never reach the next.
        User.countAD = 0;
        Simulation2.inc = 0;
        ForegroundServiceA.isRunning = false;
    }
}
