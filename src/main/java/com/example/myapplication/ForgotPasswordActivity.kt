/*
 * Sends a password reset request for a typed email, tagged with a per-install identifier. The
 * click handler rejects a blank email. requestPasswordReset then posts the email and the
 * identifier from getDeviceUUID as form fields. It shows the server's message field as a toast.
 */
package com.example.myapplication

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.VolleySingleton

import java.util.UUID

import org.json.JSONObject

class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var edtEmail: EditText
    private lateinit var btnSendReset: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        edtEmail = findViewById(R.id.edtEmail)
        btnSendReset = findViewById(R.id.btnSendReset)

        btnSendReset.setOnClickListener {
            val email = edtEmail.text.toString().trim()

            // Whitespace is trimmed first, so an email of only spaces counts as empty and sends
            // nothing.
            if (email.isEmpty()) {
                Toast.makeText(this, "Enter your email", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            requestPasswordReset(email)
        }
    }

    /**
     * Creates a random UUID on the first call and stores it in app_prefs. Every later call returns
     * that same value until the app's data is cleared.
     */
    private fun getDeviceUUID(): String {
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        var uuid = prefs.getString("device_uuid", null)

        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so an immediate second call reads the same UUID.
            prefs.edit().putString("device_uuid", uuid).apply()
        }
        return uuid
    }

    private fun requestPasswordReset(email: String) {
        val url = "${ApiConfig.BASE_URL}request_password_reset.php"
        // Read once before the request is built, so getParams sends this fixed value.
        val deviceUUID = getDeviceUUID()

        val request = object : StringRequest(
            Request.Method.POST,
            url,
            Response.Listener { response ->
                try {
                    val json = JSONObject(response)
                    // A body that is not JSON, or has no message key, throws here and is reported
                    // as an unexpected server response.
                    val msg = json.getString("message")
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "Unexpected server response", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                Toast.makeText(this, "Network error. Try again.", Toast.LENGTH_LONG).show()
            }
        ) {
            // Volley sends these as form-encoded body fields of the POST, not as JSON.
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf(
                    "email" to email,
                    "device_uuid" to deviceUUID
                )
            }
        }

        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
