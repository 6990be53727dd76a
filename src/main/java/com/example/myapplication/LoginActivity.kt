/*
 * Runs the login screen: the click handler checks the two fields locally, then login() posts them
 * and acts on the JSON reply. A true "success" writes the session preferences and closes the
 * screen. Any other reply shows the backend's message, and a transport error shows a fixed toast.
 * The button stays disabled while a request is in flight, so repeated taps cannot send a second
 * one.
 */
package com.example.myapplication

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.VolleySingleton

import org.json.JSONObject

/**
 * Checks the email and password with the backend and, on success, stores the "user_session" keys
 * that the other screens read.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var edtLoginEmail: EditText
    private lateinit var edtLoginPassword: EditText
    private lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        edtLoginEmail = findViewById(R.id.edtLoginEmail)
        edtLoginPassword = findViewById(R.id.edtLoginPassword)
        btnLogin = findViewById(R.id.btnLogin)

        findViewById<TextView>(R.id.txtRegisterLink).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        findViewById<TextView>(R.id.txtForgotPassword).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        btnLogin.setOnClickListener {
            // Only the email is trimmed; the password is sent exactly as typed, so leading or
            // trailing spaces are part of it.
            val email = edtLoginEmail.text.toString().trim()
            val password = edtLoginPassword.text.toString()

            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Enter your email and password", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            login(email, password)
        }
    }

    private fun login(email: String, password: String) {
        btnLogin.isEnabled = false

        val request = object : StringRequest(
            Request.Method.POST,
            "${ApiConfig.BASE_URL}login.php",
            Response.Listener { response ->
                btnLogin.isEnabled = true
                // The button is re-enabled before the reply is inspected, so both branches below
                // leave it usable. A missing "success" reads as false through optBoolean, so the
                // reply counts as a failure.
                val json = JSONObject(response)
                if (json.optBoolean("success")) {
                    val user = json.getJSONObject("user")
                    // Only this branch writes the session. For example, UserCoursesFragment
                    // fetches from the backend only when logged_in is true and user_id is
                    // non-zero.
                    getSharedPreferences("user_session", MODE_PRIVATE).edit()
                        .putBoolean("logged_in", true)
                        .putInt("user_id", user.getInt("id"))
                        .putString("user_name", user.optString("name"))
                        .putString("user_email", user.optString("email"))
                        .apply()
                    Toast.makeText(this, "Welcome, ${user.optString("name")}", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // Shows the backend's text when present, for example "Wrong email or
                    // password"; otherwise it shows the fixed fallback.
                    Toast.makeText(this, json.optString("message", "Login failed"), Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                btnLogin.isEnabled = true
                Toast.makeText(this, "Network error. Try again.", Toast.LENGTH_LONG).show()
            }
        ) {
            // Volley calls this while building the POST body, so the values captured at click time
            // are sent as form fields.
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf(
                    "email" to email,
                    "password" to password
                )
            }
        }

        // The shared queue runs the request off the main thread and delivers both listeners on it,
        // which is why they can touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
