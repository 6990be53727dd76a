/*
 * Asks the backend once, on creation, for the payment status of this user and course. It turns the
 * returned status word into a heading and an explanation. Nothing is retried or refreshed while
 * the screen stays open.
 */
package com.example.myapplication

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.VolleySingleton

/**
 * Shows the payment state of one course ("course_id") for the logged-in user, as the backend has
 * it; approval happens on the backend's side.
 */
class PendingActivity : AppCompatActivity() {

    private lateinit var txtStatus: TextView
    private lateinit var txtInfo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending)

        txtStatus = findViewById(R.id.txtStatus)
        txtInfo = findViewById(R.id.txtInfo)

        // A missing extra or session value falls back to 0, and the query is still sent with that
        // id.
        val courseId = intent.getIntExtra("course_id", 0)
        val userId = getSharedPreferences("user_session", MODE_PRIVATE).getInt("user_id", 0)
        val url = "${ApiConfig.BASE_URL}checkPaymentStatus.php?user_id=$userId&course_id=$courseId"

        val request = JsonObjectRequest(Request.Method.GET, url, null,
            { response ->
                val status = response.optString("status", "none")
                // Only the first letter is capitalised: "pending" becomes "Pending", and an absent
                // status reads "None".
                txtStatus.text = "Payment status: ${status.replaceFirstChar { it.uppercase() }}"
                txtInfo.text = when (status) {
                    "pending" -> "Your payment for this course is waiting for approval."
                    "approved" -> "Your payment is approved. You are enrolled."
                    "expired" -> "Your payment has expired. Please enroll again."
                    else -> "No payment found for this course."
                }
            },
            {
                // On error the heading stays as it was and only the info line changes.
                txtInfo.text = "Cannot check the payment status. Try again later."
            }
        )
        VolleySingleton.getInstance(this).addToRequestQueue(request)
    }
}
