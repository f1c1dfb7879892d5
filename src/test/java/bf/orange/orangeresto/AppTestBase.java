/*
 * Prepares every Robolectric test in the suite with a fresh app and a local HTTP server. Before
 * each test it clears by reflection the static singletons of the employee, token and subscription
 * managers, EventBus and Picasso, so no state carries over between tests. It also starts a
 * MockWebServer on port 18080, whose dispatcher answers from a path-keyed map that answer() fills,
 * and returns 404 for any path not registered. A test registers answers and drives the UI, then
 * uses waitFor() to pump the main looper while replies arrive on other threads, and request() to
 * read what the app sent. signIn() writes a session into the same "prefs" file the tests read
 * back, and offMainThread() runs Room work on one shared worker thread.
 */
package bf.orange.orangeresto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import bf.orange.orangeresto.entities.AccessToken;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;
import bf.orange.orangeresto.utils.TokenManager;

import butterknife.internal.DebouncingOnClickListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a MockWebServer at the address that the oresto.url setting gives (see
 * the pom), answering by path, with the app's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and single-threaded, so it is shared by every test in the JVM and runs offMainThread
     * jobs one at a time, in the order they are submitted.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * JUnit builds a new test instance per test, so each test gets its own server, started in
     * startServer and shut down in stopServer.
     */
    protected final MockWebServer server = new MockWebServer();
    /**
     * Keys are encoded paths without the query, so "/api/restaurants" answers a call to
     * "/api/restaurants?telephone=70000000". The map is concurrent because MockWebServer's threads
     * read it while the test thread writes new answers mid-test.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    @Before
    public void resetApp() throws Exception {
        // Nulls the static field that caches each manager, so the next getInstance call does not
        // hand back an object from an earlier test.
        for (Class<?> singleton : new Class<?>[]{EmployeeManager.class, TokenManager.class, SubscriptionConfigManager.class}) {
            reset(singleton, "INSTANCE", null);
        }
        reset(EventBus.class, "defaultInstance", null);
        // After Picasso's singleton is nulled, its content provider is set up again, so Picasso
        // can build a new instance against this test's application.
        reset(Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A click leaves ButterKnife's buttons off until the looper runs, which a test may end before.
        reset(DebouncingOnClickListener.class, "enabled", true);
        // RECEIVE_SMS is granted by default. A test that needs the permission request denies it
        // again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath() drops the query string, which is why the map keys hold only paths.
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        // The fixed port has to match the base URL the app calls. start() throws if the port is
        // still bound.
        server.start(18080);
    }

    @After
    public void stopServer() throws Exception {
        // Shutting down after each test frees port 18080 for the next test's server.
        server.shutdown();
    }

    /**
     * Writes a static field, private or not. The null target only works for static fields, and a
     * misspelled name makes getDeclaredField throw NoSuchFieldException.
     */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, value);
    }

    /**
     * Replaces any earlier answer for the same path. A test can therefore switch the reply between
     * two clicks, and later requests get the new one.
     */
    protected void answer(String path, int code, String body) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    /** The next request made to the given path. */
    protected RecordedRequest request(String path) throws InterruptedException {
        // Takes recorded requests oldest first and drops those to other paths, so each matching
        // request can be read only once. Three calls in a row for "/api/purchase" return the
        // first, second and third purchase in order. Each wait is bounded at 5 seconds.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /** Runs the main looper until the condition holds, while calls are answered on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms of looper time plus 10 ms of real sleep, which is roughly
        // five seconds of each before it fails.
        for (int i = 0; i < 500; i++) {
            // idleFor moves Robolectric's clock 10 ms ahead and runs the main-looper tasks due by
            // then. The sleep below lets real network and database threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /** Room refuses the main thread: database work of a test runs on another one. */
    protected static <T> T offMainThread(Callable<T> work) throws Exception {
        // get throws TimeoutException after 5 seconds, and wraps an exception thrown by the work
        // in ExecutionException.
        return WORKER.submit(work).get(5, TimeUnit.SECONDS);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a session as a confirmed login leaves it. */
    protected static Employee signIn(int tickets) {
        // The stored token "token-1" is what authenticated requests later carry as "Bearer
        // token-1".
        AccessToken token = new AccessToken();
        token.setAccessToken("token-1");
        TokenManager.getInstance(context().getSharedPreferences("prefs", Context.MODE_PRIVATE)).saveToken(token);
        Employee employee = new Employee();
        // Tests expect this number as the telephone field in request bodies and queries.
        employee.setTelephone("70000000");
        employee.setTickets(tickets);
        employee.setLastupdate("2026-12-17 10:00:00");
        EmployeeManager.getInstance(context().getSharedPreferences("prefs", Context.MODE_PRIVATE)).saveEmployee(employee);
        return employee;
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
