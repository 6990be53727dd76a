package com.example.myapplication.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.R
import com.example.myapplication.models.Question

/**
 * selectedAnswers belongs to the caller, so answers recorded here are visible there and survive
 * rebinding and recycling.
 */
class QuestionAdapter(
    private var questions: MutableList<Question>,
    private val selectedAnswers: MutableMap<Int, Int>   // questionId → optionId
) : RecyclerView.Adapter<QuestionAdapter.QVH>() {

    inner class QVH(val v: View) : RecyclerView.ViewHolder(v) {
        val questionText: TextView = v.findViewById(R.id.txtQuestion)
        val radioGroup: RadioGroup = v.findViewById(R.id.radioGroup)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QVH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_question, parent, false)
        return QVH(v)
    }

    override fun onBindViewHolder(holder: QVH, position: Int) {
        val q = questions[position]
        holder.questionText.text = q.question

        // Detach the listener of a recycled binding so restoring the check below can't record it for another question
        holder.radioGroup.setOnCheckedChangeListener(null)
        // Options are rebuilt on every bind because a recycled holder may still carry another
        // question's buttons; the old check goes too, or restoring the same id below would undo it.
        holder.radioGroup.clearCheck()
        holder.radioGroup.removeAllViews()

        // Create radio buttons
        q.options.forEach { opt ->
            val rb = RadioButton(holder.itemView.context)
            // Option ids double as view ids, so checkedId in the listener is the option id stored
            // in selectedAnswers.
            rb.id = opt.id
            rb.text = opt.text
            holder.radioGroup.addView(rb)

            // Auto-check selected answer
            if (selectedAnswers[q.id] == opt.id) {
                rb.isChecked = true
            }
        }

        // Attached only after the saved answer is restored, so restoring it is not recorded again
        // as a new choice.
        holder.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedAnswers[q.id] = checkedId
        }
    }

    override fun getItemCount() = questions.size

    /**
     * Edits the list passed to the constructor in place, so the caller's list changes too.
     * selectedAnswers is left untouched.
     */
    fun updateQuestions(newQ: List<Question>) {
        questions.clear()
        questions.addAll(newQ)
        notifyDataSetChanged()
    }
}
