/*
 * Shows a list of open-response items, each either as read-only text (isOutput items) or as an
 * editable answer field, and reports typed answers to the OnGetResponseListener passed in.
 * getItemViewType and onBindViewHolder both branch on isOutput, so the text layout is inflated and
 * bound only for output items and the edit-text layout only for the rest. Each edit field reports
 * its answer by calling onSaveResponse with the adapter position it was bound at.
 */
package com.norrolio.testamcatlib.adapter

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.model.QuestionArrayInfo
import com.norrolio.testamcatlib.utils.CommonUtils
import com.norrolio.testamcatlib.views.CustomTextView
import com.norrolio.testamcatlib.views.WritexEditorEditText

class OpenResponseQuestionAdapter(
    private val questionItems: ArrayList<QuestionArrayInfo>,
    val onGetResponseListener: OnGetResponseListener
) :
    RecyclerView.Adapter<OpenResponseQuestionAdapter.OpenResponseDataHolder>() {

    private var VIEW_TYPE_EDIT_TEXT = 0
    private val VIEW_TYPE_TEXT = 1

    interface OnGetResponseListener {
        fun onSaveResponse(position: Int, answer: String)
    }

    /**
     * Output items get the text-view row and every other item gets the edit-text row;
     * onBindViewHolder repeats the same isOutput test so a holder is never bound with the wrong
     * method for its layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (questionItems[position].isOutput) {
            VIEW_TYPE_TEXT
        } else
            VIEW_TYPE_EDIT_TEXT
    }

    inner class OpenResponseDataHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var etOpenResponse: WritexEditorEditText
        lateinit var tvOpenResponse: CustomTextView
        private var responseWatcher: TextWatcher? = null

        fun onBindTextView(position: Int) {
            tvOpenResponse = itemView.findViewById(R.id.tvOpenResponse)
            tvOpenResponse.text = questionItems[position].outputText

        }

        fun onBindEditTextView(position: Int) {
            etOpenResponse = itemView.findViewById(R.id.etOpenResponse)
            etOpenResponse.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

            // The number input type replaces the visible-password variation set just above; any
            // other type string keeps that variation.
            if (questionItems[position].type == "number") {
                etOpenResponse.inputType = InputType.TYPE_CLASS_NUMBER
            }

            etOpenResponse.hint = CommonUtils.findString("enter_response_here",R.string.enter_response_here)

            // Caps the answer at the item's length, for example a length of 4 stops input after
            // four characters.
            etOpenResponse.filters = arrayOf(InputFilter.LengthFilter(questionItems[position].length))
            // Holders are recycled, so the watcher from an earlier bind is removed first;
            // otherwise edits here would also call onSaveResponse with the earlier row's position.
            responseWatcher?.let { etOpenResponse.removeTextChangedListener(it) }
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Typing one character (count 1) or deleting (count 0) saves the whole trimmed
                // text for the position captured at bind time.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    // Inserting more than one character at once (e.g. a paste) clears the field
                    if (count > 1) {
                        // setText("") fires onTextChanged again with count 0, so a paste of "abc"
                        // (count 3) ends with the field emptied and onSaveResponse(position, "")
                        // reported.
                        etOpenResponse.setText("")
                    } else
                        onGetResponseListener.onSaveResponse(position, s.toString().trim())

                }
            }
            responseWatcher = watcher
            etOpenResponse.addTextChangedListener(watcher)
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenResponseDataHolder {
        if (viewType == VIEW_TYPE_EDIT_TEXT) {
            return OpenResponseDataHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.open_response_edittext_layout, parent, false)
            )
        } else {
            return OpenResponseDataHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.open_response_textview_layout, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: OpenResponseDataHolder, position: Int) {

        if (questionItems[position].isOutput)
            holder.onBindTextView(position)
        else
            holder.onBindEditTextView(position)
    }

    override fun getItemCount(): Int {
        return questionItems.size
    }
}
