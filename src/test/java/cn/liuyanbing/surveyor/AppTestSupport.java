package cn.liuyanbing.surveyor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import standin.CloudServer;

/** What the tests share: waiting for the pool, and resetting what a library keeps across tests. */
public class AppTestSupport {

    private static CloudServer server;

    /**
     * The stand-in cloud server, started once for the whole run: storage-core keeps the first
     * server address it was given, so every test class shares this one.
     */
    public static synchronized CloudServer cloudServer() throws Exception {
        if (server == null) {
            server = CloudServer.start(0);
            System.setProperty("rxhttp.server", server.url());
            System.setProperty("leancloud.serverUrl", server.url());
        }
        return server;
    }

    /** Waits for work handed to the pool, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Room refuses the main thread: runs the call on another one. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * SPUtils keeps its preferences objects in a static map, and FileProvider its folders, which
     * outlive Robolectric's per-test application (and its folders): empty them after each test
     * that starts the app.
     */
    public static void resetLibraryState() throws Exception {
        Field map = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }
}
