/*
 * A question-number header that shows the current and total question numbers and, when tapped,
 * opens a dimmed panel listing each question's state. The constructor stores the starting values
 * and calls initView, which inflates the layout, finds its child views and wires the open and
 * close taps. updateQuestionNumbers is the refresh path: it closes the panel, shows the root,
 * keeps any new values, rewrites the labels and rebuilds or refreshes the list. Taps on list rows
 * arrive through onClickOfQuestionNumber and are passed on to the listener.
 */
package com.norrolio.testamcatlib.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.adapter.QuestionStatesAdapter
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener
import com.norrolio.testamcatlib.model.QuestionState

import java.util.ArrayList

class QuestionStatesView(
    context: Context,
    questionStates : ArrayList<QuestionState>,
    totalNoOfQues : String,
    currentQNo : String,
    private var questionStatesListener: QuestionStatesClickListener?
) : ConstraintLayout(context),QuestionStatesAdapter.QuestionsNumberOnClickListener {
    private var questionStates : ArrayList<QuestionState>? = null
    private var currentQNo : String
    private var totalQNo : String? = null
    private var recyclerAdapter : QuestionStatesAdapter? = null
    private var ivDimQuestionStates : ImageView? = null
    private var cardViewAllQuestionStates : CardView? = null
    private var constraintLayoutAllQuesHeader : ConstraintLayout? = null
    private var cardViewQuesNo : CardView? = null
    private var tvStatesCQNo : CustomTextView? = null
    private var tvStatesCQNoStates : CustomTextView? = null
    private var tvStatesTQNo : CustomTextView? = null
    private var tvStatesTQNoStates : CustomTextView? = null
    /**
     * Root of the inflated layout; hideView and showView change only its visibility.
     */
    var questionStatesView : ViewGroup? = null
        private set
    private var recyclerForQuestionStatesView: RecyclerView? = null
    private var imgDownArrow : ImageView? = null


    init {
        this.questionStates =  questionStates
        this.currentQNo = currentQNo
        this.totalQNo = totalNoOfQues
        initView()
    }
    private fun initView(){
        // With a null root, inflate returns the tree without attaching it to this layout, so it is
        // reached through questionStatesView.
        val infructureConstraintLayout = inflate(context, R.layout.layout_question_states,null)
        questionStatesView = infructureConstraintLayout.findViewById(R.id.mainViewGroup)
        recyclerForQuestionStatesView = infructureConstraintLayout.findViewById(R.id.recycler_question_states)
        recyclerForQuestionStatesView?.layoutManager = LinearLayoutManager(context)
        cardViewQuesNo = infructureConstraintLayout.findViewById(R.id.cardViewQuesNo)
        ivDimQuestionStates = infructureConstraintLayout.findViewById(R.id.ivDimQuestionStates)
        cardViewAllQuestionStates = infructureConstraintLayout.findViewById(R.id.cardViewAllQuestionStates)
        constraintLayoutAllQuesHeader = infructureConstraintLayout.findViewById(R.id.constraintLayoutAllQuesHeader)
        tvStatesCQNo = infructureConstraintLayout.findViewById(R.id.tvStatesCQNo)
        tvStatesCQNoStates = infructureConstraintLayout.findViewById(R.id.tvStatesCQNoStates)
        tvStatesTQNo = infructureConstraintLayout.findViewById(R.id.tvStatesTQNo)
        tvStatesTQNoStates = infructureConstraintLayout.findViewById(R.id.tvStatesTQNoStates)
        // The listener is checked only here. Without one, the collapsed card gets no tap handler
        // and its down arrow is hidden, so the panel cannot open. A listener set later through
        // setQuestionStatesListener does not add that handler.
        if(questionStatesListener != null ) {
            cardViewQuesNo?.setOnClickListener {
                ivDimQuestionStates?.visibility = View.VISIBLE
                cardViewAllQuestionStates?.visibility = View.VISIBLE
                cardViewQuesNo?.visibility = View.INVISIBLE
                // Receives false when the panel opens; resetView sends true when it closes.
                questionStatesListener?.onToggleOfQuestionNoView(false)
                setupRecyclerView()
            }
        } else {
            imgDownArrow = infructureConstraintLayout.findViewById(R.id.imgDownArrow)
            imgDownArrow?.visibility = View.GONE
        }
        constraintLayoutAllQuesHeader?.setOnClickListener {
            resetView()
        }
        ivDimQuestionStates?.setOnClickListener {
            resetView()
        }
        // Passing null numbers keeps the values the constructor stored. This call also builds the
        // first adapter.
        updateQuestionNumbers(null,null,questionStates)
    }

    private fun resetView(){
        ivDimQuestionStates?.visibility = View.INVISIBLE
        cardViewQuesNo?.visibility = View.VISIBLE
        cardViewAllQuestionStates?.visibility = View.INVISIBLE
        questionStatesListener?.onToggleOfQuestionNoView(true)
    }

    /**
     * A non-null argument replaces the stored value; a null one keeps it. A new states list drops
     * the adapter, so setupRecyclerView builds a fresh one. The panel is always closed first.
     */
    fun updateQuestionNumbers(currentQuesNo: String?, totalNoQues: String?, questionStates: ArrayList<QuestionState>? = null){
        resetView()
        showView()
        questionStates?.let {
            this.questionStates = it
            recyclerAdapter = null
        }
        currentQuesNo?.let {
            this.currentQNo = it
        }
        totalNoQues?.let {
            this.totalQNo = it
        }
        // A current number of "5" shows as "Q5" on both labels.
        tvStatesCQNo?.text = "Q${currentQNo}"
        tvStatesCQNoStates?.text = "Q${currentQNo}"
        tvStatesTQNoStates?.text = totalQNo
        tvStatesTQNo?.text = totalQNo
        setupRecyclerView()
    }

    fun hideView() {
        questionStatesView?.visibility = View.GONE
    }

    fun showView() {
        questionStatesView?.visibility = View.VISIBLE
    }

    /**
     * currentQNo must parse as an Int, or toInt throws NumberFormatException.
     */
    private fun setupRecyclerView(){
        if(recyclerAdapter == null){
            recyclerForQuestionStatesView?.layoutManager = LinearLayoutManager(context)
            // If there is no states list, the adapter stays null and the next call tries again.
            recyclerAdapter = questionStates?.let {
                QuestionStatesAdapter(it,currentQNo.toInt())
            }
            recyclerAdapter?.setOnClickListener(this)
            recyclerForQuestionStatesView?.adapter = recyclerAdapter
        } else {
            // The existing adapter only gets the new current number and redraws with the same
            // list.
            recyclerAdapter?.setCurrentQuestionNo(currentQNo.toInt())
            recyclerForQuestionStatesView?.adapter?.notifyDataSetChanged()
        }
        // Question numbers start at 1 and list positions at 0, so Q5 scrolls to position 4.
        recyclerForQuestionStatesView?.layoutManager?.scrollToPosition(currentQNo.toInt() - 1)
    }

    /**
     * The numbers are passed on unchanged; nothing happens when no listener is set.
     */
    override fun onClickOfQuestionNumber(questionNo: Int, currentQuestionNo: Int) {
        questionStatesListener?.onClickOfQuestionNumber(questionNo, currentQuestionNo)
    }

    fun setQuestionStatesListener(questionStatesListener: QuestionStatesClickListener?){
        this.questionStatesListener = questionStatesListener
    }
}
