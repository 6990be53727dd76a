/*
 * Loads one quiz, hands its questions to the adapter and scores only when Submit is pressed. The
 * activity gives QuestionAdapter the same questions list and selectedAnswers map that the Submit
 * handler reads. Nothing is graded while options are being picked.
 */
package com.example.myapplication

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.example.myapplication.adapters.QuestionAdapter
import com.example.myapplication.models.Option
import com.example.myapplication.models.Question
import com.example.myapplication.models.Quiz
import com.example.myapplication.utils.ApiConfig
import com.example.myapplication.utils.VolleySingleton

import org.json.JSONObject

/**
 * One quiz ("quiz_id"): its questions with their options; Submit shows how many were answered
 * correctly. An unanswered question counts as not correct.
 */
class QuizActivity : AppCompatActivity() {

    private val questions = mutableListOf<Question>()
    /**
     * A question with no entry counts as unanswered, so none of its options can match.
     */
    private val selectedAnswers = mutableMapOf<Int, Int>() // questionId → optionId
    private lateinit var adapter: QuestionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)

        val recycler = findViewById<RecyclerView>(R.id.recyclerViewQuiz)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = QuestionAdapter(questions, selectedAnswers)
        recycler.adapter = adapter

        val tvResult = findViewById<TextView>(R.id.tvResult)
        findViewById<Button>(R.id.btnSubmitQuiz).setOnClickListener {
            // A question scores when one of its options has isCorrect == 1 and the chosen id. For
            // example, right picks on two of three questions give "Score: 2 / 3". If several
            // options are marked correct, choosing any one of them scores.
            val score = questions.count { q ->
                q.options.any { it.isCorrect == 1 && it.id == selectedAnswers[q.id] }
            }
            tvResult.text = "Score: $score / ${questions.size}"
        }

        // A missing quiz_id is requested as id 0.
        fetchQuiz(intent.getIntExtra("quiz_id", 0))
    }

    private fun fetchQuiz(quizId: Int) {
        val req = JsonObjectRequest(Request.Method.GET, "${ApiConfig.BASE_URL}getQuiz.php?id=$quizId", null,
            { response ->
                val quiz = parseQuiz(response)
                supportActionBar?.title = quiz.title
                adapter.updateQuestions(quiz.questions)
            },
            {
                Toast.makeText(this, "Failed to load quiz", Toast.LENGTH_SHORT).show()
            }
        )
        VolleySingleton.getInstance(this).addToRequestQueue(req)
    }

    private fun parseQuiz(obj: JSONObject): Quiz {
        val questionsJson = obj.getJSONArray("questions")
        val list = mutableListOf<Question>()
        for (i in 0 until questionsJson.length()) {
            val q = questionsJson.getJSONObject(i)
            val optionsJson = q.getJSONArray("options")
            val options = (0 until optionsJson.length()).map { j ->
                val o = optionsJson.getJSONObject(j)
                // Ids, option text and question text are required, so getInt or getString throw if
                // they are absent. Only is_correct is optional, and it defaults to 0, meaning not
                // correct.
                Option(o.getInt("id"), o.getString("text"), o.optInt("is_correct", 0))
            }
            list.add(Question(q.getInt("id"), q.getString("question"), options))
        }
        return Quiz(obj.optString("title", "Quiz"), list)
    }
}
