// Stand-in for the app's backend server (not ours), in memory: server, store, envelope, dispatch.
// Every endpoint answers on any host, by path; the route tables live in the *Routes.kt files beside this one.
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.Executors

/** One endpoint: reads the call, answers the `data` of the envelope (or an [Ok] with its own message). */
typealias Route = (Call) -> Any?

/** A refused call: envelope `{code, message}`, sent with HTTP status [http]. */
class Fail(val code: Int, message: String, val http: Int = 200) : RuntimeException(message)

/** A success with a message of its own. */
class Ok(val data: Any?, val message: String)

/** An answer sent as it is, without the envelope (the QiNiu upload answers so). */
class Raw(val json: Any)

/** One request as the routes see it. */
class Call(val path: String, val query: Map<String, String>, val auth: String, val contentType: String, val raw: ByteArray) {
    val body: JSONObject by lazy {
        if (contentType.contains("json") && raw.isNotEmpty()) JSON.parseObject(String(raw, Charsets.UTF_8)) ?: JSONObject() else JSONObject()
    }

    /** The user the Authorization token belongs to, or null (empty or unknown token). */
    val userOrNull: JSONObject? get() = Backend.store.tokens[auth.trim().substringAfterLast(' ')]?.let { Backend.store.users[it] }

    /** The caller; an empty or unknown token is refused with HTTP 401, as the app expects. */
    val user: JSONObject get() = userOrNull ?: throw Fail(401, "登录已失效，请重新登录", 401)
    val me: String get() = user.getString("userId")

    fun str(key: String): String? = body.getString(key)
    fun int(key: String, default: Int = 0): Int = body.getString(key)?.toIntOrNull() ?: default
    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: throw Fail(400, "缺少参数$key")

    /** A JSON array field, also accepting a single string (one given caller sends `certPhotos` as a String). */
    fun list(key: String): List<String> = when (val v = body[key]) {
        null -> emptyList()
        is JSONArray -> v.map { it.toString() }
        else -> listOf(v.toString())
    }

    /** The page the body asks for (pageIndex from 1; 0 counts as 1). */
    fun <T> page(all: List<T>): List<T> {
        val size = int("pageSize", 20).coerceAtLeast(1)
        val from = (int("pageIndex", 1).coerceAtLeast(1) - 1) * size
        return if (from >= all.size) emptyList() else all.subList(from, minOf(all.size, from + size))
    }
}

/** Everything the server keeps. Public so tests can read what the app caused. */
class Store {
    val users = LinkedHashMap<String, JSONObject>()
    val tokens = HashMap<String, String>()            // token -> userId
    val passwords = HashMap<String, String>()         // userId -> md5 of the password
    val smsOutbox = HashMap<String, MutableList<String>>()   // phone -> texts sent
    val smsCodes = HashMap<String, String>()          // "$phone/$codeType" -> code not yet used
    val oneClickTokens = HashMap<String, String>()    // carrier access token -> phone
    val files = HashMap<String, ByteArray>()          // QiNiu key -> bytes
    val uploadTokens = HashSet<String>()
    val actives = ArrayList<Active>()                 // likes, invitations, WeChat downloads, views
    val likes = LinkedHashSet<Pair<String, String>>() // (from, to)
    val blacklist = LinkedHashMap<Pair<String, String>, Long>() // (owner, blocked) -> time
    val hiddenRecords = HashSet<Pair<String, String>>() // (owner, other) removed from the owner's record lists
    val letters = ArrayList<Letter>()
    val templates = HashMap<String, MutableList<JSONObject>>() // userId -> letter templates
    val giftsGiven = ArrayList<GiftRecord>()
    val coinHistory = ArrayList<CoinRecord>()
    val orders = ArrayList<Order>()
    val posts = ArrayList<Post>()
    val replies = ArrayList<Reply>()
    val postMessages = ArrayList<PostMessage>()
    val feedback = ArrayList<JSONObject>()
    val reports = ArrayList<JSONObject>()
    val deletions = ArrayList<JSONObject>()
    val msgConfig = HashMap<String, MutableMap<Int, Int>>() // userId -> type -> status
    var nextId = 1000
    fun id() = nextId++
}

class Active(val from: String, val to: String, val type: Int, val value: Int, val time: Long = now())
class Letter(val id: Int, val from: String, val to: String, val content: String, val sms: Boolean, val time: Long = now())
class GiftRecord(val from: String, val to: String, val giftId: String, val num: Int, val time: Long = now())
class CoinRecord(val userId: String, val type: String, val amount: String, val time: Long = now())
class Order(val orderSn: String, val userId: String, val productSn: String, val amount: String, var paid: Boolean = false, val time: Long = now())
class Post(val dynamicId: Int, val userId: String, val content: String, val type: Int, val photos: List<String>, val video: JSONObject?,
           val likers: MutableSet<String> = LinkedHashSet(), var lookNum: Int = 0, val time: Long = now())
class Reply(val replyId: Int, val dynamicId: Int, val from: String, val to: String?, val content: String, val time: Long = now())
class PostMessage(val owner: String, val type: Int, val from: String, val to: String?, val dynamicId: Int, val replyId: Int, val content: String, val time: Long = now())

/** Start command: `backend.BackendKt` (or `backend.Backend`); see [Backend.main]. */
fun main(args: Array<String>) = Backend.main(args)

fun now() = System.currentTimeMillis()
fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
private val random = SecureRandom()
fun randomDigits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }
fun randomHex(n: Int) = (1..n).joinToString("") { "%x".format(random.nextInt(16)) }

object Backend {
    private var server: HttpServer? = null
    var store = Store()
        private set
    /** Settings read by the config routes; tests may change them. */
    val config: JSONObject get() = ConfigRoutes.config
    var port = 0
        private set
    /** When set (running on its own), every SMS sent is also printed, as the outbox to read codes from. */
    var printSms = false
    /** Where this server is reached, e.g. `http://127.0.0.1:18080`. */
    val url get() = "http://127.0.0.1:$port"

    private val routes: Map<String, Route> by lazy {
        LoginRoutes.routes + ProfileRoutes.routes + VerifyRoutes.routes + SocialRoutes.routes + LetterRoutes.routes +
            PostRoutes.routes + MoneyRoutes.routes + ConfigRoutes.routes + HomeRoutes.routes + ChatRoutes.routes
    }

    /** The port setting: `galridor.backend.port`, else the port of `galridor.backend`, else null. */
    private fun portSetting(): Int? = (System.getProperty("galridor.backend.port")
        ?: System.getProperty("galridor.backend")?.let { URI(it).port.toString() })?.toIntOrNull()?.takeIf { it >= 0 }

    /** Starts on 127.0.0.1 (port 0 = any free one); returns the bound port. Starting again returns the running port. */
    @Synchronized
    fun start(port: Int = portSetting() ?: 0): Int {
        server?.let { return this.port }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets everything stored (config and version go back to their start values too). */
    @Synchronized
    fun reset() {
        store = Store()
        ConfigRoutes.reset()
    }

    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        val query = uri.rawQuery?.split('&')?.filter { it.contains('=') }
            ?.associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") } ?: emptyMap()
        val call = Call(uri.path, query, ex.requestHeaders.getFirst("Authorization") ?: "",
            ex.requestHeaders.getFirst("Content-Type") ?: "", ex.requestBody.readBytes())
        val (status, type, reply) = respond(call, ex.requestMethod == "GET")
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, reply.size.toLong())
        ex.responseBody.use { it.write(reply) }
    }

    /** HTTP status, content type and body for one call. */
    private fun respond(call: Call, get: Boolean = false): Triple<Int, String, ByteArray> = try {
        if (get) Triple(200, "application/octet-stream",
            synchronized(this) { store.files[call.path.removePrefix("/files/")] } ?: throw Fail(404, "no such file", 404))
        else {
            val route = routes[call.path] ?: throw Fail(404, "no such endpoint: ${call.path}", 404)
            Triple(200, "application/json; charset=utf-8", when (val answer = synchronized(this) { route(call) }) {
                is Raw -> JSON.toJSONBytes(answer.json)
                is Ok -> envelope(200, answer.message, answer.data)
                null -> envelope(200, "操作成功", null)
                else -> envelope(200, "success", answer)
            })
        }
    } catch (e: Throwable) {
        val fail = e as? Fail ?: Fail(500, "服务器错误: $e", 500)
        if (e !is Fail) e.printStackTrace()
        Triple(fail.http, "application/json; charset=utf-8", if (call.path == "/" || call.path.startsWith("/qiniu/"))
            JSON.toJSONBytes(mapOf("error" to fail.message)) else envelope(fail.code, fail.message, null))
    }

    /** The answer every endpoint gives: `{code, message, data}` (data left out when null). */
    private fun envelope(code: Int, message: String?, data: Any?): ByteArray =
        JSON.toJSONBytes(JSONObject(true).fluentPut("code", code).fluentPut("message", message).fluentPut("data", data))

    // ---- helpers for tests and the start command (they run the same logic as the endpoints) ----

    /** Sends an SMS: kept in the outbox of [phone]. */
    fun sms(phone: String, text: String) {
        store.smsOutbox.getOrPut(phone) { ArrayList() } += text
        if (printSms) println("SMS to $phone: $text")
    }

    /**
     * Calls an endpoint in-process as [user] would (null = no Authorization), e.g. another member liking or
     * writing to the user under test; answers the envelope `{code, message, data}` (code 401 for a bad token).
     */
    fun post(path: String, user: JSONObject?, vararg fields: Pair<String, Any?>): JSONObject {
        val body = JSON.toJSONBytes(JSONObject(true).apply { fields.forEach { (k, v) -> put(k, v) } })
        val call = Call(path, emptyMap(), user?.let { "Bearer " + it.getString("token") } ?: "", "application/json", body)
        return JSON.parseObject(String(respond(call).third, Charsets.UTF_8))
    }

    /** Texts sent by SMS to [phone], oldest first. */
    @Synchronized
    fun smsOutbox(phone: String): List<String> = store.smsOutbox[phone]?.toList() ?: emptyList()

    /** The last code sent to [phone] by SMS, or null. */
    fun lastSmsCode(phone: String): String? = smsOutbox(phone).lastOrNull { it.contains("验证码") }
        ?.let { Regex("\\d{6}").find(it)?.value }

    /** Registers [phone] as login/registration does (new user, fresh token), then sets [fields]; answers the user as login does. */
    @Synchronized
    fun createUser(phone: String, vararg fields: Pair<String, Any?>): JSONObject {
        val user = LoginRoutes.loginOrRegister(phone)
        fields.forEach { (k, v) -> user[k] = v }
        return ProfileRoutes.selfView(user)
    }

    /** The stored user (a copy), or null. */
    @Synchronized
    fun user(userId: String): JSONObject? = store.users[userId]?.let { JSONObject(LinkedHashMap(it)) }

    @Synchronized
    fun userByPhone(phone: String): JSONObject? = store.users.values.firstOrNull { it["phoneNumber"] == phone }?.let { user(it.getString("userId")) }

    /** Sets stored fields of a user, e.g. an auditor approving: `setUser(id, "occuStatus" to 1)`. */
    @Synchronized
    fun setUser(userId: String, vararg fields: Pair<String, Any?>) {
        val user = store.users[userId] ?: error("no user $userId")
        fields.forEach { (k, v) -> user[k] = v }
    }

    /** Bytes uploaded to the QiNiu stand-in under [key], or null. */
    @Synchronized
    fun uploaded(key: String): ByteArray? = store.files[key]

    /** A one-click (carrier) access token that logs in as [phone]. */
    @Synchronized
    fun issueOneClickToken(phone: String): String = randomHex(24).also { store.oneClickTokens[it] = phone }

    /** Marks an order paid, as the payment provider's notice would, and grants what it bought. Only tests call this. */
    @Synchronized
    fun markPaid(orderSn: String) = MoneyRoutes.markPaid(store.orders.first { it.orderSn == orderSn })

    /** Publishes a new app version for `/member/checkVersion`. */
    @Synchronized
    fun publishVersion(versionName: String, forced: Boolean = false, content: String = "新版本", downloadUrl: String = "$url/files/app.apk") =
        ConfigRoutes.publishVersion(versionName, forced, content, downloadUrl)

    /** Starts on its own and blocks: port from `galridor.backend.port` or `galridor.backend`, default 18080. */
    @JvmStatic
    fun main(args: Array<String>) {
        printSms = true
        val p = start(portSetting() ?: 18080)
        println("backend stand-in listening on http://127.0.0.1:$p")
        Thread.currentThread().join()
    }

    /**
     * A QiNiu key as the URL the app loads (served by this stand-in at GET /files/<key>), as are URLs on the upload
     * service's media host (whose stand-in this is); other full URLs stay.
     */
    fun fileUrl(key: String) = when {
        key.startsWith(MEDIA_HOST) -> "$url/files/" + key.removePrefix(MEDIA_HOST)
        key.startsWith("http://") || key.startsWith("https://") -> key
        else -> "$url/files/$key"
    }
    private const val MEDIA_HOST = "http://images.media-host.example/"

    /** Region names from the app's region table (assets/province.json) when it is at hand; else the id itself. */
    val regions: Map<String, String> by lazy {
        val file = File("src/main/assets/province.json")
        if (!file.exists()) emptyMap() else {
            val all = JSON.parseObject(file.readText())
            all.values.filterIsInstance<JSONObject>().flatMap { o -> o.entries.map { it.key to it.value.toString() } }.toMap()
        }
    }
    fun regionName(id: String?) = id?.let { regions[it] ?: it }
}
