/*
 * Validates the registration form locally, then posts the name, email and password. The backend's
 * message is shown whatever the outcome. A success flag moves on to login and replaces this
 * screen; otherwise the form stays open for another try. The button is disabled while a request is
 * pending.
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
 * Creates an account on the backend, then hands over to LoginActivity.
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var edtName: EditText
    private lateinit var edtEmail: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtConfirmPassword: EditText
    private lateinit var btnRegister: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        edtName = findViewById(R.id.edtName)
        edtEmail = findViewById(R.id.edtEmail)
        edtPassword = findViewById(R.id.edtPassword)
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword)
        btnRegister = findViewById(R.id.btnRegister)

        findViewById<TextView>(R.id.txtLoginLink).setOnClickListener { openLogin() }

        btnRegister.setOnClickListener {
            val name = edtName.text.toString().trim()
            val email = edtEmail.text.toString().trim()
            val password = edtPassword.text.toString()

            // Name and email are checked after trimming, so values of only spaces count as empty;
            // the password is checked as typed.
            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Fill in all fields", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // This check runs after the emptiness check, so an incomplete form reports missing
            // fields before any mismatch. The confirmation is compared untrimmed.
            if (password != edtConfirmPassword.text.toString()) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            register(name, email, password)
        }
    }

    private fun register(name: String, email: String, password: String) {
        btnRegister.isEnabled = false

        val request = object : StringRequest(
            Request.Method.POST,
            "${ApiConfig.BASE_URL}register.php",
            Response.Listener { response ->
                btnRegister.isEnabled = true
                val json = JSONObject(response)
                // The toast appears on both success and failure. For example, a taken email shows
                // "This email is already registered" and the screen stays open.
                Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show()
                if (json.optBoolean("success")) openLogin()
            },
            Response.ErrorListener {
                btnRegister.isEnabled = true
                Toast.makeText(this, "Network error. Try again.", Toast.LENGTH_LONG).show()
            }
        ) {
            // Only these three fields go into the body; the confirmation is never sent.
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf(
                    "name" to name,
                    "email" to email,
                    "password" to password
                )
            }
        }

        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from login does not return to
        // the filled form.
        finish()
    }
}
