package testsupport

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import backend.Backend
import backend.Store
import com.alibaba.fastjson.JSONObject
import io.reactivex.Scheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Robolectric runner that starts the backend stand-in (once per sandbox, i.e. once per JVM with the default
 * config) and sets `galridor.backend` to it before the application is created, so the app's HTTP client and
 * QiNiu uploads reach it.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val backend = sandbox.bootstrappedClass<Any>(Backend::class.java)
        val port = backend.getMethod("start", Int::class.javaPrimitiveType).invoke(backend.getField("INSTANCE").get(null), 0) as Int
        System.setProperty("galridor.backend", "http://127.0.0.1:$port")
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * Base of the tests: the running backend stand-in, waiting for async work, a logged-in user, the screens a test
 * opens (closed after it, once the app's requests in flight have been answered).
 */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Static state that outlives a test: ARouter keeps the first test's application, the default EventBus posts to
     * the main looper of the test that made it, the tap guard keeps its last tap. RxJava's io scheduler is [io].
     */
    @org.junit.Before
    fun resetStaticState() {
        for (name in listOf("launcher._ARouter", "core.LogisticsCenter"))
            Class.forName("com.alibaba.android.arouter.$name").getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The double-tap guard keeps the last tap of the previous test, whose clock ran further.
        passTapGuard()
        RxJavaPlugins.setIoSchedulerHandler { io }
    }

    /** Screens the running test opened. */
    private val screens = ArrayList<ActivityController<*>>()

    /** Opens [cls]'s screen with [intent] as the system would ([prepare] runs before its start-up); closed after the test. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(), prepare: T.() -> Unit = {}): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).also { screens += it; it.get().prepare() }.setup().get()

    /** Recreates [screen] as a rotation does, its state saved and restored; returns the new screen. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> rotate(screen: T): T = screens.first { it.get() === screen }.recreate().get() as T

    /** Opens the screen [intent] names (by class name, as ARouter and the app start them), as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    /**
     * Ends the test when the app's requests in flight have been answered and their answers have run on the main
     * looper, then closes the screens it opened: later answers would reach closed screens or the next test.
     */
    @org.junit.After
    fun closeScreens() {
        waitFor { ioTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
        screens.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
    }

    /** Taps [view] as a user would, past the double-tap guard, and runs what it started. */
    fun tap(view: View) {
        passTapGuard()
        view.performClick()
        waitFor { true }
    }

    fun tap(activity: Activity, id: Int) = tap(activity.findViewById<View>(id))

    /** Forgets the double-tap guard's last tap, so the next tap counts. */
    fun passTapGuard() = com.galridor.module_base.util.FastClickUtil::class.java.getDeclaredField("lastClickTime")
        .apply { isAccessible = true }.setLong(null, 0L)

    /**
     * Runs the main looper's work and waits (the backend answers on other threads) until [cond] holds; [cond] runs
     * under the stand-in's lock, so it may read [Backend.store] while requests change it.
     */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (synchronized(Backend) { cond() }) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out after $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Reads or changes the stand-in's store under its lock, as its request threads do. */
    fun <T> inStore(use: Store.() -> T): T = synchronized(Backend) { Backend.store.use() }

    /**
     * Registers (or logs in again) [phone] through the stand-in, sets the given stored [fields] (statuses ...)
     * and caches the user under "currentUser" as the app does after login. Returns the user as the server sent it.
     */
    fun loginAs(phone: String = newPhone(), vararg fields: Pair<String, Any?>): JSONObject {
        val user = Backend.createUser(phone, *fields)
        app.getSharedPreferences("cache", 0).edit().putString("currentUser", user.toJSONString()).commit()
        return user
    }

    /** A user past every gate of the app (basic info, deposit, identity, avatar), logged in. */
    fun loginReady(phone: String = newPhone(), vararg fields: Pair<String, Any?>): JSONObject = loginAs(phone, *READY, *fields)

    /** A user registered on the server but not logged in here (another member to look at, like, write to). */
    fun otherUser(vararg fields: Pair<String, Any?>): JSONObject = Backend.createUser(newPhone(), *READY, "gender" to 2, *fields)

    /** The text of the latest toast, plain or with the app's own toast layout (centerShow...). */
    fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.let { toast ->
        toast.view?.findViewById<android.widget.TextView>(com.galridor.love.vip.R.id.tv_msg)?.text?.toString()
            ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
    }

    /** The cached current user as the app reads it, or null. */
    fun cachedUser(): JSONObject? = app.getSharedPreferences("cache", 0).getString("currentUser", null)
        ?.takeIf { it.isNotEmpty() && it != "null" }?.let { JSONObject.parseObject(it) }

    companion object {
        private val phones = AtomicInteger(0)

        /** Tasks on RxJava's io scheduler (the app's requests, up to posting their answers) not finished yet. */
        private val ioTasks = AtomicInteger(0)
        private val ioThreads = Executors.newCachedThreadPool { r -> Thread(r, "rx-io").apply { isDaemon = true } }
        /** RxJava's io scheduler as the tests run it: a pool of threads like the default one that counts [ioTasks]. */
        private val io: Scheduler = Schedulers.from { task ->
            ioTasks.incrementAndGet()
            ioThreads.execute { try { task.run() } finally { ioTasks.decrementAndGet() } }
        }

        /** A phone number not used before in this JVM. */
        fun newPhone() = "139%08d".format(phones.incrementAndGet())

        /** Stored fields of a user past every gate. */
        val READY get() = arrayOf<Pair<String, Any?>>("baseInfoStatus" to 1, "depositStatus" to 1, "identityStatus" to 1,
            "avatarStatus" to 1, "gender" to 1, "age" to 28, "height" to 175, "uinfoFlag" to true,
            "avatarUrl" to Backend.fileUrl("avatar.jpg"))
    }
}
