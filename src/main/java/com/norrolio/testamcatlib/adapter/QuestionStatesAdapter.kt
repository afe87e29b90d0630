/*
 * Shows one numbered cell per question state and marks the current question with its own layout.
 * currentQuestion holds a 1-based question number that is compared with position + 1 when choosing
 * a view type, when binding and when handling taps. Non-current cells are colored from their state
 * value, while the current cell is left with the look of its own layout. Tapping any cell other
 * than the current one reports the tapped and current numbers to the listener set through
 * setOnClickListener.
 */
package com.norrolio.testamcatlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.model.QuestionState
import com.norrolio.testamcatlib.views.CustomTextView

class QuestionStatesAdapter(
    private val listQuestionStates: ArrayList<QuestionState>,
    currentQNo: Int
) : RecyclerView.Adapter<QuestionStatesAdapter.QuestionStateHolder>() {
    private val VIEW_TYPE_ITEM = 1
    private var VIEW_TYPE_ITEM_CURRENT = 0
    private lateinit var onClickListener: QuestionsNumberOnClickListener
    /**
     * One-based question number; -1 only until init copies currentQNo into it, which matches no
     * row.
     */
    private var currentQuestion = -1
    private var context: Context? = null

    fun setOnClickListener(listener: QuestionsNumberOnClickListener) {
        this.onClickListener = listener
    }

    init {
        currentQuestion = currentQNo
    }

    /**
     * Only updates the field; rows keep their old layout and colors until they are bound again,
     * and the view type is also chosen again at that point.
     */
    fun setCurrentQuestionNo(currentQno: Int) {
        currentQuestion = currentQno
    }

    interface QuestionsNumberOnClickListener {
        fun onClickOfQuestionNumber(questionNo: Int, currentQuestionNo: Int)
    }

    /**
     * With currentQuestion 3, the row at position 2 gets VIEW_TYPE_ITEM_CURRENT and every other
     * row gets VIEW_TYPE_ITEM, so the two layouts are never mixed up.
     */
    override fun getItemViewType(position: Int): Int {
        return if (currentQuestion == position + 1) VIEW_TYPE_ITEM_CURRENT else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionStateHolder {
        context = parent.context
        if (viewType == VIEW_TYPE_ITEM_CURRENT) {
            return QuestionStateHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_question_states_current, parent, false)
            )
        } else {
            return QuestionStateHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_question_states, parent, false)
            )

        }
    }

    override fun onBindViewHolder(holder: QuestionStateHolder, position: Int) {
        if (currentQuestion == position + 1) {
            holder.bindHolder(listQuestionStates.get(position), true)

        } else {
            holder.bindHolder(listQuestionStates.get(position), false)

        }
        // The lambda reads currentQuestion when the tap happens, not when the row is bound, so a
        // later setCurrentQuestionNo changes which tap is ignored even before a rebind.
        holder.itemView.setOnClickListener {
            // Tapping the current question does nothing; otherwise the 1-based tapped number and
            // the current number are passed on, for example (5, 3).
            if (onClickListener != null && currentQuestion != position + 1) {
                onClickListener.onClickOfQuestionNumber(position + 1, currentQuestion)
            }
        }
    }

    override fun getItemCount(): Int {
        return listQuestionStates.size
    }

    class QuestionStateHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bindHolder(questionState: QuestionState, isCurrentQ: Boolean) {
            view.findViewById<CustomTextView>(R.id.tvStatesQuestionNo).text =
                questionState.questionNo.toString()
            // Uses the question number stored in the state rather than the position, so only the
            // cell whose questionNo is 1 hides progressView.
            if (questionState.questionNo == 1) {
                view.findViewById<View>(R.id.progressView).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.progressView).visibility = View.VISIBLE
            }
            // The current cell gets no state coloring at all, so its colors come only from the
            // item_question_states_current layout.
            if (!isCurrentQ) {

                // Every branch sets the outer card, the inner card and the text color, so a
                // recycled cell never keeps the colors of the row it showed before. State 3 is
                // green with white text, state 2 is orange with white text, and any value without
                // its own branch is gray with white text.
                when (questionState.state) {
                    3 -> {
                        view.findViewById<CardView>(R.id.cardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_green))
                        view.findViewById<CardView>(R.id.innerCardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_green))
                        view.findViewById<CustomTextView>(R.id.tvStatesQuestionNo)
                            .setTextColor(ContextCompat.getColor(view.context, R.color.white))
                    }

                    2 -> {
                        view.findViewById<CardView>(R.id.cardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_orange))
                        view.findViewById<CardView>(R.id.innerCardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_orange))
                        view.findViewById<CustomTextView>(R.id.tvStatesQuestionNo)
                            .setTextColor(ContextCompat.getColor(view.context, R.color.white))
                    }

                    // State 5 differs from state 2 by using a white inner card with orange text
                    // inside an orange outer card.
                    5 -> {
                        view.findViewById<CardView>(R.id.cardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_orange))
                        view.findViewById<CardView>(R.id.innerCardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
                        view.findViewById<CustomTextView>(R.id.tvStatesQuestionNo).setTextColor(
                            ContextCompat.getColor(
                                view.context,
                                R.color.question_states_orange
                            )
                        )
                    }

                    else -> {
                        view.findViewById<CardView>(R.id.cardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_gray))
                        view.findViewById<CardView>(R.id.innerCardView)
                            .setCardBackgroundColor(ContextCompat.getColor(view.context, R.color.question_states_gray))
                        view.findViewById<CustomTextView>(R.id.tvStatesQuestionNo)
                            .setTextColor(ContextCompat.getColor(view.context, R.color.white))
                    }
                }
            }
        }
    }
}
