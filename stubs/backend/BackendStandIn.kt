/*
 * Stand-in for the app's PHP backend, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on localhost that serves every endpoint the app calls, in the shapes its
 * callers read. Its state (courses, chapters, media, users, payments) is loaded from seed.json
 * beside this file and every answer is computed from it. Payments stay pending: approval is the
 * backend owner's act, so only a test's own call (setPaymentStatus) approves or expires one.
 * The tests and the start point the app's ApiConfig.BASE_URL at url.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONObject

object BackendStandIn {

    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val url: String = "http://localhost:${server.address.port}/app/backend/"
    private lateinit var state: JSONObject

    init {
        reset()
        server.createContext("/app/backend/") { exchange ->
            val (code, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.message).toString()
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/app/backend/media/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/')
            val bytes = javaClass.getResourceAsStream("/backend/media/$name")?.use { it.readBytes() }
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
        server.start()
    }

    /** Back to the seed data, for a test that needs a known state. */
    @Synchronized
    fun reset() {
        val seed = javaClass.getResourceAsStream("/backend/seed.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
        state = JSONObject(seed.replace("{base}", url))
    }

    /**
     * The backend owner's act, for tests: sets the status of the user's latest payment for a course,
     * recording a payment at the course's price when there is none.
     */
    @Synchronized
    fun setPaymentStatus(userId: Int, courseId: Int, status: String) {
        val payment = latestPayment(userId, courseId) ?: JSONObject().put("user_id", userId).put("course_id", courseId)
            .put("amount", course(courseId.toString())!!.getString("price")).also { state.getJSONArray("payments").put(it) }
        payment.put("status", status)
    }

    @Synchronized
    fun payments(): JSONArray = JSONArray(state.getJSONArray("payments").toString())

    @Synchronized
    private fun answer(exchange: HttpExchange): Pair<Int, String> {
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val form = if (body.startsWith("{")) emptyMap() else params(body)
        fun arg(name: String) = query[name] ?: form[name]

        return when (exchange.requestURI.path.substringAfterLast('/')) {
            "getCoursesWithOutline.php" -> 200 to JSONArray(list("courses").map { course ->
                JSONObject(course.toString()).put("outline", JSONArray(chaptersOf(course.getInt("id")).map { it.getString("title") }))
            }).toString()

            "getDailyTip.php" -> 200 to state.getJSONArray("tips").toString()

            "getCourseDetails.php" -> {
                val course = course(arg("id")) ?: return 404 to JSONObject().put("error", "No such course").toString()
                200 to JSONObject(course.toString()).put("chapters", JSONArray(chaptersOf(course.getInt("id")).map { chapter ->
                    JSONObject().put("title", chapter.getString("title"))
                        .put("lessons", JSONArray(chapter.getJSONArray("lessons").let { lessons ->
                            (0 until lessons.length()).map { JSONObject().put("title", lessons.getString(it)) }
                        }))
                })).toString()
            }

            "fetch_content.php" -> {
                val chapterId = arg("chapter_id")
                if (chapterId != null) {
                    200 to JSONArray(mediaOf(chapterId.toInt())).toString()
                } else {
                    val course = course(arg("id")) ?: return 404 to JSONObject().put("error", "No such course").toString()
                    200 to JSONObject(course.toString()).put("chapters", JSONArray(chaptersOf(course.getInt("id")).map { chapter ->
                        JSONObject().put("id", chapter.getInt("id")).put("title", chapter.getString("title"))
                            .put("image", chapter.getString("image"))
                            .put("media", mediaItems(chapter.getInt("id")))
                    })).toString()
                }
            }

            // Stored order, not chapter_order: the app sorts.
            "fetch_chapters.php" -> 200 to JSONArray(list("chapters").filter { it.getInt("course_id") == arg("course_id")?.toInt() }.map { chapter ->
                JSONObject().put("id", chapter.getInt("id")).put("title", chapter.getString("title"))
                    .put("media", mediaItems(chapter.getInt("id")).toString())
                    .put("chapter_order", chapter.getInt("chapter_order"))
            }).toString()

            "checkPaymentStatus.php" -> 200 to JSONObject()
                .put("status", latestPayment(arg("user_id")!!.toInt(), arg("course_id")!!.toInt())?.getString("status") ?: "none").toString()

            "createPaymentPending.php" -> {
                val request = JSONObject(body)
                val userId = request.getInt("user_id")
                val courseId = request.getInt("course_id")
                if (userId == 0 || user { it.getInt("id") == userId } == null || course(courseId.toString()) == null) {
                    return 400 to JSONObject().put("status", "error").put("message", "Unknown user or course").toString()
                }
                val latest = latestPayment(userId, courseId)
                if (latest != null && latest.getString("status") != "expired") {
                    return 200 to JSONObject().put("status", latest.getString("status")).toString()
                }
                state.getJSONArray("payments").put(JSONObject().put("user_id", userId).put("course_id", courseId)
                    .put("amount", request.optString("amount")).put("status", "pending"))
                200 to JSONObject().put("status", "pending").toString()
            }

            // Latest payment per course, with the progress recorded on it.
            "getUserCourses.php" -> 200 to JSONArray(paymentsOf(arg("user_id")!!.toInt()).associateBy { it.getInt("course_id") }.values.map { payment ->
                val course = course(payment.getInt("course_id").toString())!!
                JSONObject().put("id", course.getInt("id").toString()).put("title", course.getString("title"))
                    .put("image", course.getString("image")).put("progress", payment.optInt("progress", 0))
                    .put("status", payment.getString("status"))
            }).toString()

            "getQuiz.php" -> list("quizzes").firstOrNull { it.getInt("id").toString() == arg("id") }
                ?.let { 200 to it.toString() } ?: (404 to JSONObject().put("error", "No such quiz").toString())

            "getUserSubscriptions.php" -> 200 to JSONArray(paymentsOf(arg("user_id")!!.toInt()).map { payment ->
                JSONObject().put("title", course(payment.getInt("course_id").toString())!!.getString("title"))
                    .put("status", payment.getString("status"))
            }).toString()

            "request_password_reset.php" -> {
                val email = arg("email").orEmpty()
                val message = if (user { it.getString("email").equals(email, ignoreCase = true) } != null) {
                    "A reset link has been sent to $email"
                } else {
                    "No account found for $email"
                }
                200 to JSONObject().put("message", message).toString()
            }

            "login.php" -> {
                val user = user { it.getString("email").equals(arg("email"), ignoreCase = true) && it.getString("password") == arg("password") }
                if (user == null) {
                    200 to JSONObject().put("success", false).put("message", "Wrong email or password").toString()
                } else {
                    200 to JSONObject().put("success", true).put("user", JSONObject().put("id", user.getInt("id"))
                        .put("name", user.getString("name")).put("email", user.getString("email"))).toString()
                }
            }

            "register.php" -> {
                val email = arg("email").orEmpty()
                if (arg("name").isNullOrBlank() || email.isBlank() || arg("password").isNullOrEmpty()) {
                    200 to JSONObject().put("success", false).put("message", "Name, email and password are required").toString()
                } else if (user { it.getString("email").equals(email, ignoreCase = true) } != null) {
                    200 to JSONObject().put("success", false).put("message", "This email is already registered").toString()
                } else {
                    val id = (list("users").maxOfOrNull { it.getInt("id") } ?: 0) + 1
                    state.getJSONArray("users").put(JSONObject().put("id", id).put("name", arg("name"))
                        .put("email", email).put("password", arg("password")))
                    200 to JSONObject().put("success", true).put("message", "Account created. Please log in.").toString()
                }
            }

            else -> 404 to JSONObject().put("error", "Unknown endpoint").toString()
        }
    }

    private fun params(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun list(name: String): List<JSONObject> = state.getJSONArray(name).let { array ->
        (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun course(id: String?) = list("courses").firstOrNull { it.getInt("id").toString() == id }

    private fun user(match: (JSONObject) -> Boolean) = list("users").firstOrNull(match)

    private fun chaptersOf(courseId: Int) =
        list("chapters").filter { it.getInt("course_id") == courseId }.sortedBy { it.getInt("chapter_order") }

    private fun mediaOf(chapterId: Int) =
        list("media").filter { it.getInt("chapter_id") == chapterId }.sortedBy { it.getInt("media_order") }

    private fun mediaItems(chapterId: Int) = JSONArray(mediaOf(chapterId).map {
        JSONObject().put("type", it.getString("type")).put("content", it.getString("content"))
    })

    private fun paymentsOf(userId: Int) = list("payments").filter { it.getInt("user_id") == userId }

    private fun latestPayment(userId: Int, courseId: Int) =
        paymentsOf(userId).lastOrNull { it.getInt("course_id") == courseId }
}
