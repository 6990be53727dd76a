/*
 * Shows a profile screen that switches between a login prompt and the signed-in user's details,
 * based on values stored in the "user_session" preferences. onViewCreated binds the language
 * switch and creates a Volley queue. onResume re-reads the session each time the fragment is
 * shown, picks which layout is visible and, when signed in, fetches the user's subscriptions into
 * a list of coloured rows. Logging out clears the preferences and the locally stored courses, then
 * runs the same refresh. The queue is cancelled and stopped in onDestroyView.
 */
package com.example.myapplication

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.SQLiteHandler

import java.util.Locale

class ProfileFragment : Fragment() {

    private lateinit var sharedPref: SharedPreferences
    private lateinit var switchLang: SwitchCompat
    private lateinit var langLabel: TextView
    private lateinit var rootView: View
    /**
     * Copied from preferences on each signed-in refresh. loadSubscriptions sends no request while
     * it is 0, which is also the default when "user_id" is missing.
     */
    private var userId: Int = 0
    private lateinit var requestQueue: RequestQueue

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // Kept so the other methods can look up views. It must be set before onViewCreated reads
        // from it.
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedPref = requireContext().getSharedPreferences("user_session", Context.MODE_PRIVATE)
        switchLang = rootView.findViewById(R.id.langSwitch)
        langLabel = rootView.findViewById(R.id.langLabel)
        // One queue per view, cancelled and stopped in onDestroyView.
        requestQueue = Volley.newRequestQueue(requireContext())

        setupLanguageSwitch()
    }

    override fun onResume() {
        super.onResume()
        // Runs on first show and on coming back from LoginActivity, so a new session shows at once.
        refreshProfileUI()
    }

    private fun setupLanguageSwitch() {
        // Any stored value other than "am", including a missing key, is treated as English.
        val isAmharic = sharedPref.getString("app_lang", "en") == "am"
        switchLang.isChecked = isAmharic
        langLabel.text = if (isAmharic) "AM" else "EN"

        var isInitializing = true
        switchLang.setOnCheckedChangeListener { _, isChecked ->
            if (isInitializing) return@setOnCheckedChangeListener

            val lang = if (isChecked) "am" else "en"
            saveLanguage(lang)
            setLanguage(lang)
            langLabel.text = if (isChecked) "AM" else "EN"
            // Recreating the activity makes its views reload resources under the new locale. This
            // fragment's views are destroyed and inflated again, which creates a new request
            // queue.
            requireActivity().recreate()
        }

        isInitializing = false
    }

    private fun saveLanguage(lang: String) {
        sharedPref.edit().putString("app_lang", lang).apply()
    }

    /**
     * Sets the default locale and writes it into the context's resource configuration, so later
     * resource lookups use that language.
     */
    private fun setLanguage(lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = resources.configuration
        config.setLocale(locale)
        requireContext().resources.updateConfiguration(config, requireContext().resources.displayMetrics)
    }

    private fun refreshProfileUI() {
        // Any session without logged_in set to true gets the login prompt, whatever user values
        // are stored.
        val isLoggedIn = sharedPref.getBoolean("logged_in", false)

        if (isLoggedIn) {
            userId = sharedPref.getInt("user_id", 0)
            showProfileUI()
        } else {
            showLoginPromptUI()
        }
    }

    private fun showLoginPromptUI() {
        rootView.findViewById<LinearLayout>(R.id.loginLayout).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.profileLayout).visibility = View.GONE

        // Setting a click listener replaces the previous one, so repeated refreshes never stack
        // handlers.
        rootView.findViewById<Button>(R.id.btnLogin).setOnClickListener {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
        }

        rootView.findViewById<Button>(R.id.btnRegister).setOnClickListener {
            startActivity(Intent(requireContext(), RegisterActivity::class.java))
        }
    }

    private fun showProfileUI() {
        rootView.findViewById<LinearLayout>(R.id.loginLayout).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.profileLayout).visibility = View.VISIBLE

        // If the key is missing, the placeholder text shown here is used instead.
        rootView.findViewById<TextView>(R.id.txtName).text =
            sharedPref.getString("user_name", "User")
        rootView.findViewById<TextView>(R.id.txtEmail).text =
            sharedPref.getString("user_email", "example@mail.com")

        loadSubscriptions()

        rootView.findViewById<Button>(R.id.btnLogout).setOnClickListener {
            val dialogView = layoutInflater.inflate(R.layout.dialog_logout, null)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .create()

            val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
            val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)

            btnCancel.setOnClickListener { dialog.dismiss() }
            btnConfirm.setOnClickListener {
                // Clearing removes every key, including "app_lang", so the next setup reads the
                // default "en".
                sharedPref.edit().clear().apply()
                val dbHandler = SQLiteHandler(requireContext())
                dbHandler.clearUserCourses()
                Toast.makeText(requireContext(), "Logged out", Toast.LENGTH_SHORT).show()

                // Remove subscriptions from UI
                rootView.findViewById<LinearLayout>(R.id.subscriptionContainer).removeAllViews()

                // After the clear, logged_in reads false, so this swaps the screen to the login
                // prompt.
                refreshProfileUI()
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    private fun loadSubscriptions() {
        val container = rootView.findViewById<LinearLayout>(R.id.subscriptionContainer)
        // The container is emptied before the early return, so an earlier user's rows never stay
        // on screen. Each call rebuilds the list from the new response.
        container.removeAllViews()

        if (!sharedPref.getBoolean("logged_in", false) || userId == 0) return

        // For example, userId 42 gives ApiConfig.BASE_URL followed by
        // "getUserSubscriptions.php?user_id=42".
        val url = "${ApiConfig.BASE_URL}getUserSubscriptions.php?user_id=$userId"

        // If the fragment is no longer attached when the response arrives, the success handler
        // finds no context and returns without touching any views.
        val request = JsonArrayRequest(url,
            { response ->
                val ctx = context ?: return@JsonArrayRequest
                // An empty array shows a single placeholder row instead of subscription rows.
                if (response.length() == 0) {
                    val noSub = TextView(ctx)
                    noSub.text = "No subscriptions yet"
                    noSub.setPadding(16, 16, 16, 16)
                    container.addView(noSub)
                } else {
                    for (i in 0 until response.length()) {
                        val sub = response.getJSONObject(i)
                        val title = sub.getString("title")
                        // Lowercasing with Locale.ROOT keeps the match independent of the device
                        // locale, which this screen can change. For example, "APPROVED" becomes
                        // "approved".
                        val status = sub.getString("status").lowercase(Locale.ROOT)

                        // A status not listed here gets no icon and a grey background.
                        val (icon, color) = when (status) {
                            "approved" -> "✅" to Color.parseColor("#4CAF50")
                            "pending" -> "⏳" to Color.parseColor("#FF9800")
                            "expired" -> "❌" to Color.parseColor("#F44336")
                            else -> "" to Color.GRAY
                        }

                        val subTextView = TextView(ctx)
                        // For example, title "Math" with status "pending" shows "⏳  Math -
                        // Pending".
                        subTextView.text = "$icon  $title - ${status.replaceFirstChar { it.uppercase() }}"
                        subTextView.setPadding(24, 24, 24, 24)
                        subTextView.textSize = 16f
                        subTextView.setTextColor(Color.WHITE)

                        // Set rounded background with color
                        val bg = GradientDrawable()
                        bg.setColor(color)
                        bg.cornerRadius = 20f
                        subTextView.background = bg

                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // These margins, and the padding above, are raw pixel values, not
                        // density-scaled units.
                        layoutParams.setMargins(0, 8, 0, 8)
                        subTextView.layoutParams = layoutParams

                        container.addView(subTextView)
                    }
                }
            },
            {
                // The error toast is shown only while the fragment still has a context.
                context?.let {
                    Toast.makeText(it, "Failed to load subscriptions", Toast.LENGTH_SHORT).show()
                }
            }
        )

        requestQueue.add(request)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every pending request on this fragment's queue so no response arrives after its
        // views are gone, and stops its dispatcher threads.
        requestQueue.cancelAll { true }
        // A stopped queue is not reused. onViewCreated creates a fresh one when the view is
        // rebuilt.
        requestQueue.stop()
    }
}
