/*
 * Shows a list of multiple-choice questions, each as a RadioGroup whose buttons are rebuilt on
 * every bind with ids equal to the option ids. The user's picks are kept in selectedAnswers keyed
 * by question id, so a row scrolled out and back in shows its earlier choice. Each new pick is
 * also passed to onAnswerSelected.
 */
package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.R
import com.example.myapplication.models.QuestionModel

class QuizAdapter(
    val questions: List<QuestionModel>,
    private val onAnswerSelected: (questionId: Int, optionId: Int) -> Unit
) : RecyclerView.Adapter<QuizAdapter.QuestionViewHolder>() {

    // store selected options for each question
    private val selectedAnswers = mutableMapOf<Int, Int>()

    inner class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtQuestion: TextView = itemView.findViewById(R.id.txtQuestion)
        val radioGroup: RadioGroup = itemView.findViewById(R.id.radioGroup)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_question, parent, false)
        return QuestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val question = questions[position]

        holder.txtQuestion.text = question.question

        // Detach the previous binding's listener, then clear old options and their check
        holder.radioGroup.setOnCheckedChangeListener(null)
        holder.radioGroup.clearCheck()
        holder.radioGroup.removeAllViews()

        // Add options
        question.options.forEach { option ->
            val radioButton = RadioButton(holder.itemView.context)
            radioButton.text = option.option_text
            // Using the option id as the view id makes the checkedId delivered to the listener the
            // option id itself, with no lookup back into the options list.
            radioButton.id = option.id
            holder.radioGroup.addView(radioButton)
            // Restore the stored choice
            if (selectedAnswers[question.id] == option.id) radioButton.isChecked = true
        }

        // Listen for selection
        holder.radioGroup.setOnCheckedChangeListener { _, selectedId ->
            selectedAnswers[question.id] = selectedId
            // The listener is set only after the stored choice is restored, so restoring a check
            // neither rewrites the map nor calls the callback again.
            onAnswerSelected(question.id, selectedId)
        }
    }

    override fun getItemCount(): Int = questions.size
}
